// Stands in for the host platform: a filter on property paths, joined with and/or from left to right.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.TRUE);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(Boolean.FALSE);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** The property paths that this filter and its nested filters read. */
    public void collectProperties(Collection<String> paths) {
        paths.add(property);
        for (QFilter nest : nests) {
            nest.collectProperties(paths);
        }
    }

    /** Tests a row whose values the function gives by property path. */
    public boolean test(Function<String, Object> valueOf) {
        boolean result = compare(valueOf.apply(property));
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(valueOf) : result || nests.get(i).test(valueOf);
        }
        return result;
    }

    private boolean compare(Object actual) {
        if (actual == null) {
            return false;
        }
        String key = key(actual);
        switch (cp) {
            case "=":
                return key.equals(key(value));
            case "!=":
            case "<>":
                return !key.equals(key(value));
            case "in":
                return keys(value).contains(key);
            case "not in":
                return !keys(value).contains(key);
            case "like":
                return key.matches(("\\Q" + value + "\\E").replace("%", "\\E.*\\Q"));
            default:
                // Any other compare, such as > or <=, throws in this stub, while the platform's
                // QFilter also supports ordering compares like these.
                throw new IllegalArgumentException("unsupported compare " + cp);
        }
    }

    private static List<String> keys(Object values) {
        Collection<?> items = values instanceof Collection ? (Collection<?>) values : Arrays.asList((Object[]) values);
        List<String> keys = new ArrayList<>(items.size());
        for (Object item : items) {
            keys.add(key(item));
        }
        return keys;
    }

    private static String key(Object value) {
        if (value instanceof DynamicObject) {
            return key(((DynamicObject) value).getPkValue());
        } else if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return String.valueOf(value);
    }
}
