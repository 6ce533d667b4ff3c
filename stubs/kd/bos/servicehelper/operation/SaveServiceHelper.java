// Stands in for the host platform's API.
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.QueryServiceHelper;

public class SaveServiceHelper {

    private static long nextId = 1;

    public static void save(DynamicObject[] dataEntities) {
        for (DynamicObject row : dataEntities) {
            if (row.getLong("id") == 0) {
                // Ids come from a counter starting at 1, not the platform's generator.
                row.set("id", nextId++);
            }
            Object id = row.get("id");
            List<DynamicObject> rows = QueryServiceHelper.STORE.computeIfAbsent(row.getEntityName(), k -> new ArrayList<>());
            rows.removeIf(stored -> id.equals(stored.get("id")));
            rows.add(row);
        }
    }
}
