// Stands in for the host platform: a record or entry row whose properties come from its type.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.MemoryStore;

public class DynamicObject {
    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
        for (IDataEntityProperty property : type.getProperties()) {
            values.put(property.getName(), property instanceof EntryProp
                    ? new DynamicObjectCollection(((EntryProp) property).getItemType())
                    : ((DynamicProperty) property).getDefaultValue());
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public Object getPkValue() {
        return get("id");
    }

    public Object get(IDataEntityProperty property) {
        return get(property.getName());
    }

    /**
     * A basedata property gives the referenced record; "name_id" and "name.id" give its id; any
     * other dotted name walks the reference.
     */
    public Object get(String name) {
        DynamicProperty property = type.getProperty(name);
        if (property instanceof BasedataProp) {
            Object value = values.get(name);
            if (value instanceof Number) {
                return MemoryStore.find(((BasedataProp) property).getBaseEntityId(), ((Number) value).longValue());
            }
            return value;
        } else if (property != null) {
            return values.get(name);
        }
        BasedataProp reference = idReference(name);
        if (reference != null) {
            return idOf(values.get(reference.getName()));
        }
        int dot = name.indexOf('.');
        if (dot > 0 && type.getProperty(name.substring(0, dot)) instanceof BasedataProp) {
            String rest = name.substring(dot + 1);
            if ("id".equals(rest)) {
                return idOf(values.get(name.substring(0, dot)));
            }
            DynamicObject referenced = getDynamicObject(name.substring(0, dot));
            return referenced == null ? null : referenced.get(rest);
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + name);
    }

    public void set(String name, Object value) {
        DynamicProperty property = type.getProperty(name);
        BasedataProp reference = idReference(name);
        if (property instanceof EntryProp) {
            DynamicObjectCollection rows = new DynamicObjectCollection(((EntryProp) property).getItemType());
            rows.addAll((DynamicObjectCollection) value);
            values.put(name, rows);
        } else if (property != null) {
            values.put(name, property.convert(value));
        } else if (reference != null) {
            values.put(reference.getName(), reference.convert(value));
        } else {
            throw new IllegalArgumentException(type.getName() + " has no property " + name);
        }
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        return toDecimal(get(name)).longValue();
    }

    public int getInt(String name) {
        return toDecimal(get(name)).intValue();
    }

    public BigDecimal getBigDecimal(String name) {
        return toDecimal(get(name));
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        return value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    /** A deep copy whose references are kept as ids, as the store keeps records. */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(type);
        for (IDataEntityProperty property : type.getProperties()) {
            Object value = values.get(property.getName());
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    rows.add(row.copy());
                }
            } else {
                copy.values.put(property.getName(), property instanceof BasedataProp && value != null ? idOf(value) : value);
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return type.getName() + values;
    }

    /** The basedata property that a "name_id" names. */
    private BasedataProp idReference(String name) {
        if (name.endsWith("_id")) {
            DynamicProperty property = type.getProperty(name.substring(0, name.length() - 3));
            if (property instanceof BasedataProp) {
                return (BasedataProp) property;
            }
        }
        return null;
    }

    private static Long idOf(Object reference) {
        if (reference instanceof DynamicObject) {
            return ((DynamicObject) reference).getLong("id");
        }
        return reference == null ? 0L : ((Number) reference).longValue();
    }

    private static BigDecimal toDecimal(Object value) {
        if (value == null || "".equals(value)) {
            return BigDecimal.ZERO;
        } else if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        } else if (value instanceof DynamicObject) {
            return BigDecimal.valueOf(((DynamicObject) value).getLong("id"));
        }
        return new BigDecimal(value.toString());
    }
}
