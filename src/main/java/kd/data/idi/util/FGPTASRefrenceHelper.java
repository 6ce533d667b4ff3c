/*
 * Links a schema id to each of its task scenes as idi_fgptas_ref rows, built from a Schema's scene
 * ids and removed per schema id.
 */
package kd.data.idi.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.data.idi.data.Schema;

/**
 * 任务场景对方案的引用
 */
public class FGPTASRefrenceHelper {

    private static final String ENTITY_REF = "idi_fgptas_ref";

    /**
     * Returns new, unsaved references, one for each distinct task scene of the schema.
     */
    public static List<DynamicObject> createRefrence(Long schemaId, Schema schema) {
        List<DynamicObject> refList = new ArrayList<>(10);
        // A schema without a scene list gets no references rather than an error.
        if (schema.getTaskSceneIds() == null) {
            return refList;
        }
        // The LinkedHashSet drops repeats and keeps the order of first appearance: [11, 12, 11]
        // gives rows for 11 and 12.
        for (Long taskSceneId : new LinkedHashSet<>(schema.getTaskSceneIds())) {
            DynamicObject ref = BusinessDataServiceHelper.newDynamicObject(ENTITY_REF);
            ref.set("schemaid", schemaId);
            ref.set("taskscene", taskSceneId);
            refList.add(ref);
        }
        return refList;
    }

    public static void deleteRefrence(List<Long> schemaIds) {
        DeleteServiceHelper.delete(ENTITY_REF, new QFilter[]{new QFilter("schemaid", "in", schemaIds)});
    }
}
