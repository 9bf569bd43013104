// Stands in for the host platform: the data model of an open form, which tells the form's plug-ins of its changes.
package kd.bos.entity.datamodel;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntryType;
import kd.bos.entity.datamodel.events.AfterAddRowEventArgs;
import kd.bos.entity.datamodel.events.AfterDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.EntryProp;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * getDataEntity ignores includeEntry and always answers the same record with all its entry rows,
 * unlike the host platform, where includeEntry chooses whether entry data comes with the record.
 */
public abstract class AbstractFormDataModel implements IEntryOperate {
    private final DynamicObject dataEntity;
    private final List<AbstractFormPlugin> plugins;
    private final Map<String, EntryProp> entries = new HashMap<>();
    private final Map<String, String> parentEntries = new HashMap<>();
    private final Map<String, String> fieldEntries = new HashMap<>();
    private final Map<String, Integer> currentRows = new HashMap<>();
    private boolean initializing;

    protected AbstractFormDataModel(DynamicObjectType type, List<AbstractFormPlugin> plugins) {
        this.dataEntity = new DynamicObject(type);
        this.plugins = plugins;
        indexEntries(type, null);
    }

    private void indexEntries(DynamicObjectType type, String entryKey) {
        for (IDataEntityProperty property : type.getProperties()) {
            String name = property.getName();
            if (property instanceof EntryProp) {
                entries.put(name, (EntryProp) property);
                parentEntries.put(name, entryKey);
                indexEntries(((EntryProp) property).getItemType(), name);
            } else if (entryKey != null && !"id".equals(name) && !"seq".equals(name)) {
                fieldEntries.put(name, entryKey);
            }
        }
    }

    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    public EntryType getEntityEntity(String entryKey) {
        return (EntryType) entries.get(entryKey).getItemType();
    }

    public void beginInit() {
        initializing = true;
    }

    public void endInit() {
        initializing = false;
    }

    public Object getValue(String name) {
        return getValue(name, currentRow(fieldEntries.get(name)));
    }

    public Object getValue(String name, int rowIndex) {
        return target(name, rowIndex).get(name);
    }

    public void setValue(String name, Object value) {
        setValue(name, value, currentRow(fieldEntries.get(name)));
    }

    /** Sets a value on a sub-entry row under the given row of the parent entry. */
    public void setValue(String name, Object value, int rowIndex, int parentRowIndex) {
        setEntryCurrentRowIndex(parentEntries.get(fieldEntries.get(name)), parentRowIndex);
        setValue(name, value, rowIndex);
    }

    public void setValue(String name, Object value, int rowIndex) {
        DynamicObject target = target(name, rowIndex);
        Object oldValue = target.get(name);
        target.set(name, value);
        Object newValue = target.get(name);
        if (!initializing && !same(oldValue, newValue)) {
            PropertyChangedArgs args = new PropertyChangedArgs(target.getDataEntityType().getProperty(name),
                    new ChangeData[] {new ChangeData(rowIndex, target, oldValue, newValue)});
            for (AbstractFormPlugin plugin : plugins) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        return addRows(entryKey, new TableValueSetter(), 1)[0];
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        return addRows(entryKey, valueSetter, valueSetter.getCount());
    }

    private int[] addRows(String entryKey, TableValueSetter valueSetter, int count) {
        DynamicObjectCollection rows = rows(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            DynamicObject row = rows.addNew();
            if (i < valueSetter.getCount()) {
                for (Map.Entry<String, Object> value : valueSetter.getRow(i).entrySet()) {
                    row.set(value.getKey(), value.getValue());
                }
            }
            indexes[i] = rows.size() - 1;
        }
        renumber(rows);
        for (int i = 0; i < count && !initializing; i++) {
            for (AbstractFormPlugin plugin : plugins) {
                plugin.afterAddRow(new AfterAddRowEventArgs());
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        rows(entryKey).clear();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rowIndexs) {
        EntryProp entryProp = entries.get(entryKey);
        if (!initializing) {
            BeforeDeleteRowEventArgs before = new BeforeDeleteRowEventArgs(entryProp, rowIndexs);
            for (AbstractFormPlugin plugin : plugins) {
                plugin.beforeDeleteRow(before);
            }
            if (before.isCancel()) {
                return;
            }
        }
        DynamicObjectCollection rows = rows(entryKey);
        int[] sorted = rowIndexs.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            rows.remove(sorted[i]);
        }
        renumber(rows);
        if (!initializing) {
            for (AbstractFormPlugin plugin : plugins) {
                plugin.afterDeleteRow(new AfterDeleteRowEventArgs(entryProp));
            }
        }
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int rowIndex) {
        currentRows.put(entryKey, rowIndex);
    }

    /** The rows of an entry; a sub-entry's rows lie under its parent's current row. */
    private DynamicObjectCollection rows(String entryKey) {
        String parent = parentEntries.get(entryKey);
        DynamicObject owner = parent == null ? dataEntity : rows(parent).get(currentRow(parent));
        return owner.getDynamicObjectCollection(entryKey);
    }

    private DynamicObject target(String name, int rowIndex) {
        String entryKey = fieldEntries.get(name);
        return entryKey == null ? dataEntity : rows(entryKey).get(rowIndex);
    }

    private int currentRow(String entryKey) {
        return entryKey == null ? 0 : currentRows.getOrDefault(entryKey, 0);
    }

    private static void renumber(DynamicObjectCollection rows) {
        for (int i = 0; i < rows.size(); i++) {
            rows.get(i).set("seq", i + 1);
        }
    }

    private static boolean same(Object oldValue, Object newValue) {
        if (oldValue instanceof DynamicObject && newValue instanceof DynamicObject) {
            return ((DynamicObject) oldValue).getLong("id") == ((DynamicObject) newValue).getLong("id");
        } else if (oldValue instanceof BigDecimal && newValue instanceof BigDecimal) {
            return ((BigDecimal) oldValue).compareTo((BigDecimal) newValue) == 0;
        }
        return Objects.equals(oldValue, newValue);
    }
}
