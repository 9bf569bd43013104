/*
 * Carries one field's snapshot through change detection. initPropertyInfoVO fills the key and
 * names, getFieldInfo sets the value and info type and files the snapshot in a map by key, and
 * propValueCompare and insertValueToDyn read the old and new snapshots.
 */
package kd.scm.malcore.util.prodinfochange.domain;

/**
 * 字段信息：标识、名称、显示名称、值和变更类型
 */
public class PropertyInfoVO {
    private String key;
    private String propName;
    private String propDisplayName;
    private Object propValue;
    /**
     * Holds a ProdInfoChangeTypeEnum code, "1" to "4", which decides how the value is compared and
     * written.
     */
    private String infoType;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropDisplayName() {
        return propDisplayName;
    }

    public void setPropDisplayName(String propDisplayName) {
        this.propDisplayName = propDisplayName;
    }

    public Object getPropValue() {
        return propValue;
    }

    public void setPropValue(Object propValue) {
        this.propValue = propValue;
    }

    public String getInfoType() {
        return infoType;
    }

    public void setInfoType(String infoType) {
        this.infoType = infoType;
    }
}
