package kd.scm.malcore.cache;

/**
 * 可序列化为JSON并放入缓存的对象
 **/

public interface MalSimpleObject {

}
