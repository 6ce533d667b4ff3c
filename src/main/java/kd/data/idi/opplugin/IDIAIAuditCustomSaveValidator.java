/*
 * Refuses a row whose number is already used, either by an earlier row of the same batch or by a
 * stored idi_aiauditcustom row with a different id. All numbers are looked up in one query, and
 * then the rows are checked in order.
 */
package kd.data.idi.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * AI审核自定义配置保存校验：编号唯一
 */
public class IDIAIAuditCustomSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        List<String> numberList = new ArrayList<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            numberList.add(dataEntity.getDataEntity().getString("number"));
        }
        // Only id and number are fetched; the id lets a row that is already stored be saved again
        // without clashing with itself.
        DynamicObjectCollection storedList = QueryServiceHelper.query("idi_aiauditcustom", "id,number",
                new QFilter[]{new QFilter("number", "in", numberList)});
        Set<String> numberSet = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            String number = dynamicObject.getString("number");
            // The set flags only later copies: with A01 stored and a batch of new rows A01, A02,
            // A02, the A01 clashes with the store, the first A02 passes and the second fails.
            boolean repeated = !numberSet.add(number) || storedList.stream().anyMatch(stored ->
                    Objects.equals(number, stored.getString("number"))
                            && stored.getLong("id") != dynamicObject.getLong("id"));
            if (repeated) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString("“编号”重复。",
                        "IDIAIAuditCustomSaveValidator_0",
                        "data-idi-opplugin"));
            }
        }
    }
}
