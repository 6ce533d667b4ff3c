/*
 * Reads and writes idi_schema_decision rows, each pairing one schema number with one decision
 * number, by way of SchemaDecisionRelation. Lookups go by decision number and deletes by schema
 * number. save only adds rows, so replacing a schema's pairs takes deleteBySchemaNum first.
 */
package kd.data.idi.decision.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.decision.model.SchemaDecisionRelation;

/**
 * 方案检查项关联的查询与维护
 */
public class SchemaDecisionService {

    private static final String ENTITY_SCHEMA_DECISION = "idi_schema_decision";

    /**
     * Returns one relation per stored row whose decisionnum is in the array, in the order the
     * query gives them; when nothing matches, the list is empty.
     */
    public List<SchemaDecisionRelation> querySchemaByDecision(String[] decisionNums) {
        List<SchemaDecisionRelation> relationList = new ArrayList<>(8);
        for (DynamicObject row : QueryServiceHelper.query(ENTITY_SCHEMA_DECISION, "schemanum,decisionnum",
                new QFilter[]{new QFilter("decisionnum", "in", decisionNums)})) {
            SchemaDecisionRelation relation = new SchemaDecisionRelation();
            relation.setSchemaNum(row.getString("schemanum"));
            relation.setDecisionNum(row.getString("decisionnum"));
            relationList.add(relation);
        }
        return relationList;
    }

    /**
     * Removes every relation of the given schemas, whatever their decision numbers.
     */
    public void deleteBySchemaNum(String[] schemaNums) {
        DeleteServiceHelper.delete(ENTITY_SCHEMA_DECISION, new QFilter[]{new QFilter("schemanum", "in", schemaNums)});
    }

    public void save(List<SchemaDecisionRelation> relations) {
        DynamicObject[] rows = new DynamicObject[relations.size()];
        for (int i = 0; i < rows.length; i++) {
            // Each relation becomes a new row, so saving a pair that is already stored adds a
            // second copy.
            rows[i] = BusinessDataServiceHelper.newDynamicObject(ENTITY_SCHEMA_DECISION);
            rows[i].set("schemanum", relations.get(i).getSchemaNum());
            rows[i].set("decisionnum", relations.get(i).getDecisionNum());
        }
        SaveServiceHelper.save(rows);
    }
}
