/*
 * Gives each kind of changed field a one-character code from "1" to "4"; change rows store it as
 * infotype and code compares it through getVal.
 */
package kd.scm.malcore.util.prodinfochange.enums;

/**
 * 商品信息变更类型
 */
public enum ProdInfoChangeTypeEnum {
    /**
     * 普通字段
     */
    CHAR("1"),
    /**
     * 基础资料
     */
    BASEDATA("2"),
    /**
     * 图片
     */
    PICTURE("3"),
    /**
     * 分录
     */
    ENTRY("4");

    private final String val;

    ProdInfoChangeTypeEnum(String val) {
        this.val = val;
    }

    public String getVal() {
        return val;
    }
}
