/*
 * At the end of a delete operation's transaction, removes the data that points at the deleted
 * schemes. It removes the scheme-to-check-item links by scheme number, the task references by
 * scheme id through FGPTASRefrenceHelper, and the idi_schema rows whose masterid is one of the
 * deleted ids. Other operation keys do nothing.
 */
package kd.data.idi.opplugin;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.data.idi.decision.service.SchemaDecisionService;
import kd.data.idi.util.FGPTASRefrenceHelper;

/**
 * 方案删除后，删除使用方案的任务场景的引用
 */
public class IDISchemaDeleteOp extends AbstractOperationServicePlugIn {

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        String operationKey = e.getOperationKey();
        if("delete".equals(operationKey)) {
            if (e.getDataEntities() == null){
                return;
            }
            //删除方案检查项关联
            SchemaDecisionService schemaDecisionService = new SchemaDecisionService();
            // Links are keyed by scheme number, while task references and versions are keyed by
            // id, so both values are read from every deleted package.
            schemaDecisionService.deleteBySchemaNum(Arrays.stream(e.getDataEntities())
                    .map(dObject-> dObject.getString("number"))
                    .toArray(String[] ::new));
            //删除任务引用
            List<Long> idList = Arrays.stream(e.getDataEntities()).map(dObject-> dObject.getLong("id"))
                    .collect(Collectors.toList());
            FGPTASRefrenceHelper.deleteRefrence(idList);
            //删除方案版本
            DeleteServiceHelper.delete("idi_schema", new QFilter[]{new QFilter("masterid", "in", idList)});
        }
    }
}
