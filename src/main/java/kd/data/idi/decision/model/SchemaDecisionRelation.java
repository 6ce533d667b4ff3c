/*
 * One schema number paired with one decision number, the two columns SchemaDecisionService maps
 * each idi_schema_decision row to and from.
 */
package kd.data.idi.decision.model;

/**
 * 方案与检查项的关联
 */
public class SchemaDecisionRelation {

    private String schemaNum;
    private String decisionNum;

    public String getSchemaNum() {
        return schemaNum;
    }

    public void setSchemaNum(String schemaNum) {
        this.schemaNum = schemaNum;
    }

    public String getDecisionNum() {
        return decisionNum;
    }

    public void setDecisionNum(String decisionNum) {
        this.decisionNum = decisionNum;
    }
}
