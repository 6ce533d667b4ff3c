// Stands in for the host platform's API.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Objects;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;
    private final String compare;
    private final Object value;

    public QFilter(String property, String compare, Object value) {
        this.property = property;
        this.compare = compare;
        this.value = value;
    }

    public boolean test(DynamicObject row) {
        Object field = row.get(property);
        switch (compare) {
            case "=":
                return same(field, value);
            case "in":
                return values().anyMatch(item -> same(field, item));
            case "not in":
                return values().noneMatch(item -> same(field, item));
            case "<=":
                return field != null && number(field).compareTo(number(value)) <= 0;
            // Only these four operators work here and any other throws, while the platform's
            // QFilter also takes operators such as ">" and "like".
            default:
                throw new UnsupportedOperationException(compare);
        }
    }

    private Stream<?> values() {
        return value instanceof Collection ? ((Collection<?>) value).stream() : Arrays.stream((Object[]) value);
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return number(left).compareTo(number(right)) == 0;
        }
        return Objects.equals(left, right);
    }

    private static BigDecimal number(Object value) {
        return new BigDecimal(value.toString());
    }
}
