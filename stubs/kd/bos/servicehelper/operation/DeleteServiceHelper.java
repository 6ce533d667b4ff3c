// Stands in for the host platform's API.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.Arrays;

import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class DeleteServiceHelper {

    /**
     * Removes rows from the in-memory STORE, not the database.
     */
    public static void delete(String entityName, QFilter[] filters) {
        QueryServiceHelper.STORE.getOrDefault(entityName, new ArrayList<>())
                .removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
    }
}
