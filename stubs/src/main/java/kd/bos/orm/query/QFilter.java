/*
 * Stand-in for the platform (kd.bos): a filter on a stored field, "=" or "in" (a collection or an
 * array); a boolean matches "1" and "0".
 */
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        ands.add(filter);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    /** Whether a stored record passes this filter and those joined to it. */
    public boolean test(Map<String, Object> record) {
        String actual = text(record.get(property));
        boolean matches;
        if ("in".equals(cp)) {
            Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
            matches = values.stream().anyMatch(v -> actual.equals(text(v)));
        } else {
            matches = actual.equals(text(value));
        }
        return matches && ands.stream().allMatch(f -> f.test(record));
    }

    private static String text(Object value) {
        return value instanceof Boolean ? ((Boolean) value ? "1" : "0") : String.valueOf(value);
    }
}
