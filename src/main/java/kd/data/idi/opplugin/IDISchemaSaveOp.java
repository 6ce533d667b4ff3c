/*
 * Registers IDISchemaSaveValidator and, at the end of the save transaction, rebuilds the data that
 * depends on each saved scheme. For each package it parses the rule_tag JSON into a Schema to
 * build task reference objects. It also collects check-item numbers that the caller passes as an
 * operation option named after the scheme number. Old links and old task references are deleted
 * before the new ones are saved, so a re-save replaces them rather than adding to them.
 */
package kd.data.idi.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.data.idi.data.Schema;
import kd.data.idi.decision.model.SchemaDecisionRelation;
import kd.data.idi.decision.service.SchemaDecisionService;
import kd.data.idi.util.FGPTASRefrenceHelper;
import kd.data.idi.util.IDIJSONUtils;

/**
 * 方案保存后，增加或者同步任务场景的引用
 */
public class IDISchemaSaveOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new IDISchemaSaveValidator());
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        // Every scheme with a number has its links deleted even when no new check items are
        // supplied, so saving without the option clears that scheme's links.
        List<String> deleteSchemaNums = new ArrayList<>(e.getDataEntities().length);
        List<SchemaDecisionRelation> saveRelations = new ArrayList<>(8);

        //方案引用
        List<DynamicObject> refList = new ArrayList<>(10);
        List<Long> schemaIdList = new ArrayList<>(10);
        for(DynamicObject schema : e.getDataEntities()) {
            Object schemaId = schema.get("id");
            String schemaConfigStr = schema.getString("rule_tag");
            Schema schemaConfig = IDIJSONUtils.cast(schemaConfigStr, Schema.class);
            // References are rebuilt only when the scheme has an id and its rule JSON parses to a
            // non-null Schema; otherwise its old task references are left in place.
            if (schemaId != null && schemaConfig != null) {
                List<DynamicObject> subRefList = FGPTASRefrenceHelper.createRefrence((Long) schemaId,schemaConfig);
                if (CollectionUtils.isNotEmpty(subRefList)) {
                    refList.addAll(subRefList);
                }
                schemaIdList.add((Long) schemaId);
            }
            String schemaNum = schema.getString("number");
            if (!StringUtils.isEmpty(schemaNum)) {
                deleteSchemaNums.add(schemaNum);

                // For a scheme numbered S001 the key is S001.decisionTypeNums, and a value of
                // ["D01","D02"] yields two relations.
                String decisionTypeKey = schemaNum + ".decisionTypeNums";
                if(this.getOption().containsVariable(decisionTypeKey)) {
                    String decisionTypeNums = this.getOption().getVariableValue(decisionTypeKey);
                    if(!StringUtils.isEmpty(decisionTypeNums)) {
                        List<String> decisionTypeNumList = SerializationUtils.fromJsonString(decisionTypeNums, List.class);
                        for (String decisionTypeNum : decisionTypeNumList) {
                            SchemaDecisionRelation relation = new SchemaDecisionRelation();
                            relation.setSchemaNum(schemaNum);
                            relation.setDecisionNum(decisionTypeNum);
                            saveRelations.add(relation);
                        }
                    }
                }
            }
        }
        //方案子表更新
        SchemaDecisionService schemaDecisionService = new SchemaDecisionService();
        // Delete runs before save, so the relations for the same scheme number are replaced, not
        // duplicated.
        schemaDecisionService.deleteBySchemaNum(deleteSchemaNums.toArray(new String[0]));
        schemaDecisionService.save(saveRelations);

        //任务引用
        FGPTASRefrenceHelper.deleteRefrence(schemaIdList);
        if (CollectionUtils.isNotEmpty(refList)) {
            SaveServiceHelper.save(refList.toArray(new DynamicObject[0]));
        }
    }
}
