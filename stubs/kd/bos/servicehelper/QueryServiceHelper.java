// Stands in for the host platform's API.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /** The one in-memory store: the rows of each entity by its name. */
    public static final Map<String, List<DynamicObject>> STORE = new LinkedHashMap<>();

    /**
     * Reads the in-memory STORE, not a database, and copies only the selected fields of each
     * matching row.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject row : STORE.getOrDefault(entityName, List.of())) {
            if (Arrays.stream(filters).allMatch(filter -> filter.test(row))) {
                DynamicObject copy = new DynamicObject(entityName);
                for (String field : selectFields.split(",")) {
                    copy.set(field.trim(), row.get(field.trim()));
                }
                result.add(copy);
            }
        }
        return result;
    }
}
