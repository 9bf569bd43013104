// Stands in for the host platform's database: one in-memory table per entity or shared table, and flat queries over it.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {
    private static final Map<String, Map<Long, DynamicObject>> TABLES = new HashMap<>();
    private static final Map<String, String> TABLE_NAMES = new HashMap<>();
    private static long lastId = 100000L;

    private MemoryStore() {
    }

    /** Host side: empties every table. */
    public static synchronized void clear() {
        TABLES.clear();
    }

    /** Gives ids to the record and its rows where they have none, and keeps a copy. */
    public static synchronized void save(DynamicObject record) {
        assignIds(record);
        table(record.getDataEntityType().getName()).put(record.getLong("id"), record.copy());
    }

    public static synchronized DynamicObject find(String entity, long id) {
        DynamicObject record = table(entity).get(id);
        return record == null ? null : record.copy();
    }

    /** Copies of the records of which any flat row passes the filters. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        List<DynamicObject> records = new ArrayList<>();
        List<String> entries = entries(EntityMetadataCache.getDataEntityType(entity), new ArrayList<String>(), filters);
        for (DynamicObject record : records(entity, orderBy)) {
            if (!rows(record, entries, filters).isEmpty()) {
                records.add(record.copy());
            }
        }
        return records;
    }

    public static synchronized int delete(String entity, QFilter[] filters) {
        List<DynamicObject> matches = load(entity, filters, null);
        for (DynamicObject record : matches) {
            table(entity).remove(record.getLong("id"));
        }
        return matches.size();
    }

    /**
     * One flat row per record and combination of the rows of the entries that the selectors and
     * filters name, keeping those that pass the filters; each value is named by its selector's
     * alias or text, and a basedata gives its id.
     */
    public static synchronized DynamicObjectCollection query(String entity, String selectors, QFilter[] filters,
            String orderBy) {
        DynamicObjectType rootType = EntityMetadataCache.getDataEntityType(entity);
        Map<String, String> columns = new LinkedHashMap<>();
        DynamicObjectType rowType = new DynamicObjectType(entity);
        for (String selector : selectors.split(",")) {
            String[] parts = selector.trim().split("\\s+");
            String alias = parts.length > 1 ? parts[1] : parts[0];
            columns.put(alias, parts[0]);
            rowType.addProperty(new DynamicProperty(alias, null, leafType(rootType, parts[0])));
        }
        DynamicObjectCollection answer = new DynamicObjectCollection(rowType);
        List<String> entries = entries(rootType, columns.values(), filters);
        for (DynamicObject record : records(entity, orderBy)) {
            for (Map<String, DynamicObject> rows : rows(record, entries, filters)) {
                DynamicObject flat = new DynamicObject(rowType);
                for (Map.Entry<String, String> column : columns.entrySet()) {
                    flat.set(column.getKey(), valueOf(record, rows, column.getValue()));
                }
                answer.add(flat);
            }
        }
        return answer;
    }

    /** An entity's schema may name the table that it shares with another entity; one with no schema keeps its own. */
    private static Map<Long, DynamicObject> table(String entity) {
        String table = TABLE_NAMES.computeIfAbsent(entity, e -> MemoryStore.class.getResource("/metadata/" + e + ".json")
                == null ? e : EntityMetadataCache.getSchema(e).path("table").asText(e));
        return TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    private static List<DynamicObject> records(String entity, String orderBy) {
        List<DynamicObject> records = new ArrayList<>(table(entity).values());
        if (orderBy != null && !orderBy.trim().isEmpty()) {
            String[] parts = orderBy.trim().split("\\s+");
            Comparator<DynamicObject> order = Comparator.comparing(record -> (Comparable) record.get(parts[0]),
                    Comparator.nullsFirst(Comparator.naturalOrder()));
            records.sort(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? order.reversed() : order);
        }
        return records;
    }

    private static void assignIds(DynamicObject object) {
        if (object.getLong("id") == 0L) {
            object.set("id", ++lastId);
        }
        for (IDataEntityProperty property : object.getDataEntityType().getProperties()) {
            if (property instanceof EntryProp) {
                for (DynamicObject row : object.getDynamicObjectCollection(property.getName())) {
                    assignIds(row);
                }
            }
        }
    }

    /** The entries that the selectors and filters name, parents before their sub-entries. */
    private static List<String> entries(DynamicObjectType rootType, Collection<String> selected, QFilter[] filters) {
        List<String> paths = new ArrayList<>(selected);
        if (filters != null) {
            for (QFilter filter : filters) {
                if (filter != null) {
                    filter.collectProperties(paths);
                }
            }
        }
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            DynamicObjectType type = rootType;
            String prefix = "";
            for (String segment : path.split("\\.")) {
                DynamicProperty property = type.getProperty(segment);
                if (!(property instanceof EntryProp)) {
                    break;
                }
                prefix = prefix + segment;
                entries.add(prefix);
                prefix = prefix + ".";
                type = ((EntryProp) property).getItemType();
            }
        }
        List<String> ordered = new ArrayList<>(entries);
        ordered.sort(Comparator.comparing(path -> path.split("\\.").length));
        return ordered;
    }

    /** The combinations of entry rows (entry path to row, null for an entry without rows) that pass. */
    private static List<Map<String, DynamicObject>> rows(DynamicObject record, List<String> ordered,
            QFilter[] filters) {
        List<Map<String, DynamicObject>> combinations = new ArrayList<>();
        combinations.add(new HashMap<String, DynamicObject>());
        for (String entry : ordered) {
            int dot = entry.lastIndexOf('.');
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combination : combinations) {
                DynamicObject parent = dot < 0 ? record : combination.get(entry.substring(0, dot));
                List<DynamicObject> entryRows = new ArrayList<>();
                if (parent != null) {
                    entryRows.addAll(parent.getDynamicObjectCollection(entry.substring(dot + 1)));
                }
                if (entryRows.isEmpty()) {
                    entryRows.add(null);
                }
                for (DynamicObject row : entryRows) {
                    Map<String, DynamicObject> extended = new HashMap<>(combination);
                    extended.put(entry, row);
                    next.add(extended);
                }
            }
            combinations = next;
        }
        Iterator<Map<String, DynamicObject>> iterator = combinations.iterator();
        while (iterator.hasNext()) {
            Map<String, DynamicObject> combination = iterator.next();
            if (filters != null) {
                for (QFilter filter : filters) {
                    if (filter != null && !filter.test(path -> valueOf(record, combination, path))) {
                        iterator.remove();
                        break;
                    }
                }
            }
        }
        return combinations;
    }

    private static Object valueOf(DynamicObject record, Map<String, DynamicObject> rows, String path) {
        String[] segments = path.split("\\.");
        DynamicObject current = record;
        String prefix = "";
        for (int i = 0; i < segments.length && current != null; i++) {
            DynamicProperty property = current.getDataEntityType().getProperty(segments[i]);
            boolean last = i == segments.length - 1;
            if (property instanceof EntryProp) {
                prefix = prefix + segments[i];
                current = rows.get(prefix);
                prefix = prefix + ".";
                if (last) {
                    return current == null ? null : current.get("id");
                }
            } else if (property instanceof BasedataProp && (last || (i == segments.length - 2 && "id".equals(segments[i + 1])))) {
                return current.getLong(segments[i] + "_id");
            } else if (property instanceof BasedataProp) {
                current = current.getDynamicObject(segments[i]);
            } else if (last && property != null) {
                return current.get(segments[i]);
            } else {
                throw new IllegalArgumentException(current.getDataEntityType().getName() + " has no property " + path);
            }
        }
        return null;
    }

    private static Class<?> leafType(DynamicObjectType type, String path) {
        String[] segments = path.split("\\.");
        for (int i = 0; i < segments.length; i++) {
            DynamicProperty property = type.getProperty(segments[i]);
            if (property instanceof EntryProp) {
                type = ((EntryProp) property).getItemType();
                if (i == segments.length - 1) {
                    return Long.class;
                }
            } else if (property instanceof BasedataProp) {
                if (i == segments.length - 1 || "id".equals(segments[i + 1])) {
                    return Long.class;
                }
                type = EntityMetadataCache.getDataEntityType(((BasedataProp) property).getBaseEntityId());
            } else if (property != null && i == segments.length - 1) {
                return property.getPropertyType();
            } else {
                break;
            }
        }
        throw new IllegalArgumentException(type.getName() + " has no property " + path);
    }
}
