/*
 * Checks schemes before save. Each package must have a source entity, and its rule_tag JSON, when
 * present, must deserialize into a Schema. A scheme number must also be unique among schemes whose
 * executeversion is zero or less. Uniqueness is checked first within the batch through a
 * number-to-package map, then against the stored idi_schema rows, leaving out the ids being saved.
 */
package kd.data.idi.opplugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.data.idi.data.Schema;
import kd.data.idi.util.IDIJSONUtils;

public class IDISchemaSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        ExtendedDataEntity[] dataEntities = this.getDataEntities();
        Map<String, ExtendedDataEntity> numberToDataMap = new HashMap<>(dataEntities.length);
        List<String> numberSet = new ArrayList<>(dataEntities.length);
        Set<Long> idSet = new HashSet<>(dataEntities.length);
        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject dynamicObject = dataEntity.getDataEntity();
            DynamicObject sourceentitynumber = dynamicObject.getDynamicObject("sourceentitynumber");
            if (sourceentitynumber == null) {
                this.addErrorMessage(dataEntity, ResManager.loadKDString(
                        "请录入源单",
                        "IDISchemaSaveValidate_0",
                        "data-idi-opplugin"));
            }
            String ruleJson = dynamicObject.getString("rule_tag");
            if (StringUtils.isNotEmpty(ruleJson)) {
                try {
                    // The parsed result is discarded, because only whether parsing throws matters;
                    // catching Throwable turns any parse failure into a message instead of
                    // aborting validation.
                    IDIJSONUtils.cast(ruleJson, Schema.class);
                } catch (Throwable throwable) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("反序列化出错，请检查评分模型及检查项配置。",
                                    "IDISchemaSaveValidate_1",
                                    "data-idi-opplugin"));
                }

            }
            //方案编号重复校验
            int executeVersion = dynamicObject.getInt("executeversion");
            // Only packages with executeversion zero or less take part in the number check; the
            // others skip it and are never added to the map.
            if(executeVersion <= 0) {
                String number = dynamicObject.getString("number");
                // The first package with a given number is kept, and later packages in the same
                // batch with that number get the duplicate error and are left out of the query.
                if(numberToDataMap.containsKey(number)) {
                    this.addErrorMessage(dataEntity,
                            ResManager.loadKDString("“方案编号”重复。",
                                    "IDISchemaFormPlugin_6",
                                    "data-idi-formplugin"));
                } else {
                    numberToDataMap.put(number, dataEntity);
                    numberSet.add(number);
                    Long id = dynamicObject.getLong("id");
                    // Only non-null ids go into the exclusion set of the database query.
                    if (id != null) {
                        idSet.add(id);
                    }
                }
            }
        }
        if(!numberToDataMap.isEmpty()) {
            // Finds stored schemes that share a collected number, are in the same zero-or-less
            // version range and are not among the ids being saved.
            DynamicObjectCollection repeatData = QueryServiceHelper.query("idi_schema","id,number",
                    new QFilter[]{
                            new QFilter("number", "in", numberSet.toArray(new String[0])),
                            new QFilter("executeversion","<=", 0),
                            new QFilter("id", "not in", idSet.toArray(new Long[0]))});

            if(CollectionUtils.isNotEmpty(repeatData)) {
                for(DynamicObject repeatDatum : repeatData) {
                    String number = repeatDatum.getString("number");
                    ExtendedDataEntity dataEntity = numberToDataMap.get(number);
                    DynamicObject dynamicObject = dataEntity.getDataEntity();
                    // The id comparison is a second guard against reporting a package as a
                    // duplicate of its own stored row.
                    if(dynamicObject != null &&
                            !dynamicObject.get("id").equals(repeatDatum.get("id"))) {
                        this.addErrorMessage(dataEntity,
                                ResManager.loadKDString("“方案编号”重复。",
                                        "IDISchemaFormPlugin_6",
                                        "data-idi-formplugin"));
                    }
                }
            }
        }
    }

}
