// Stands in for the host platform: a typed property; values set on it are converted to its type.
package kd.bos.dataentity.metadata.dynamicobject;

import java.math.BigDecimal;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DynamicProperty implements IDataEntityProperty {
    private final String name;
    private final String displayName;
    private final Class<?> propertyType;
    private Object defaultValue;

    public DynamicProperty(String name, String displayName, Class<?> propertyType) {
        this.name = name;
        this.displayName = displayName;
        this.propertyType = propertyType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    public Class<?> getPropertyType() {
        return propertyType;
    }

    /** Host side: the value that a new record or row starts with, from its schema. */
    public void setDefaultValue(Object defaultValue) {
        this.defaultValue = convert(defaultValue);
    }

    public Object getDefaultValue() {
        if (defaultValue != null) {
            return defaultValue;
        } else if (propertyType == String.class) {
            return "";
        } else if (propertyType == Long.class) {
            return 0L;
        } else if (propertyType == Integer.class) {
            return 0;
        } else if (propertyType == BigDecimal.class) {
            return BigDecimal.ZERO;
        } else if (propertyType == Boolean.class) {
            return Boolean.FALSE;
        }
        return null;
    }

    public Object convert(Object value) {
        if (value == null || propertyType.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (propertyType == String.class) {
            return value.toString();
        } else if (propertyType == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        } else if (propertyType == BigDecimal.class) {
            return text.isEmpty() ? BigDecimal.ZERO : new BigDecimal(text);
        } else if (propertyType == Long.class) {
            return text.isEmpty() ? 0L : new BigDecimal(text).longValue();
        } else if (propertyType == Integer.class) {
            return text.isEmpty() ? 0 : new BigDecimal(text).intValue();
        }
        return value;
    }
}
