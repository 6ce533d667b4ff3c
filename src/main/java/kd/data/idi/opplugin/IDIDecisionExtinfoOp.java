/*
 * Blocks deletion of check items that schemes still reference or that are marked as system
 * presets. When validators are added, a private validator is registered. On a delete it collects
 * the ids of the records being deleted, reloads their number and preset flag, and asks
 * SchemaDecisionService which schemes use each number. It then attaches error messages to the
 * matching data package.
 */
package kd.data.idi.opplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.idi.decision.model.SchemaDecisionRelation;
import kd.data.idi.decision.service.SchemaDecisionService;

/**
 * 检查项扩展数据删除操作插件
 */
public class IDIDecisionExtinfoOp extends AbstractOperationServicePlugIn {


    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The validator is added for every operation bound to this plugin and filters on the
        // operation type itself.
        e.addValidator(new IDIDecisionExtinfoValidator());
    }

    private static class IDIDecisionExtinfoValidator extends AbstractValidator {

        @Override
        public void validate() {
            String operateType = this.getOperateType();
            // Only delete is checked, so any other operation bound to this plugin passes with no
            // errors.
            if ("delete".equals(operateType)) {
                this.validateDeleteEntry();
            }
        }

        private void validateDeleteEntry() {
            // With no data packages there is nothing to check, so no query is made.
            if(dataEntities == null) {
                return;
            }
            Object[] pkIds = new Object[dataEntities.length];
            for(int i=0; i<dataEntities.length; i++) {
                pkIds[i] = dataEntities[i].getValue("id");
            }
            // One query loads all selected records at once; an id with no stored row produces no
            // row here and therefore no error.
            DynamicObjectCollection decisionList = QueryServiceHelper.query("idi_decision_extinfo",
                    "id,number,issysset",
                    new QFilter[]{new QFilter("id","in", pkIds)});
            SchemaDecisionService schemaDecisionService = new SchemaDecisionService();
            for(int i=0; i<decisionList.size(); i++) {
                DynamicObject decision = decisionList.get(i);
                String decisionNum = decision.getString("number");
                // The row index is only a fallback for when the id cannot be matched to a data
                // package.
                ExtendedDataEntity decisionEntity = findDataEntity(decision.get("id"), i);

                //检查项已被方案引用
                List<SchemaDecisionRelation> relationList = schemaDecisionService.querySchemaByDecision(new String[]{decisionNum});
                // Each referencing scheme adds its own message, so an item used by three schemes
                // gets three errors, and it can also get the preset error below.
                relationList.forEach(relation->{
                    String errorMsgTemplate = ResManager.loadKDString("检查项“%1$s”已被方案“%2$s”引用，不能删除。",
                            "IDIDecisionExtinfoOp_0",
                            "data-idi-opplugin");
                    this.addErrorMessage(decisionEntity, String.format(errorMsgTemplate, relation.getDecisionNum(), relation.getSchemaNum()));
                });
                //系统预置检查项
                if(decision.getBoolean("issysset")) {
                    String errorMsgTemplate = ResManager.loadKDString("“%s”为系统预置的检查项，不能删除。",
                            "IDIDecisionExtinfoOp_1",
                            "data-idi-opplugin");
                    this.addErrorMessage(decisionEntity, String.format(errorMsgTemplate, decisionNum));
                }

            }
        }

        // 查询结果的顺序不一定与待删除数据一致，按主键找到对应的数据包
        private ExtendedDataEntity findDataEntity(Object decisionId, int index) {
            if (decisionId != null) {
                for (ExtendedDataEntity dataEntity : dataEntities) {
                    if (decisionId.equals(dataEntity.getValue("id"))) {
                        return dataEntity;
                    }
                }
            }
            // When the id is null or matches no package, the package at the same position as the
            // query row is used, which relies on both lists sharing one order.
            return dataEntities[index];
        }
    }
}
