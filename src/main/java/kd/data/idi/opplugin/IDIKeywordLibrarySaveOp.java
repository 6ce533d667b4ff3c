/*
 * Before the save transaction, each valid data package has its keyword and whitelist fields
 * rewritten with the result of KeywordUtils.dedup, using a hyphen as the separator.
 */
package kd.data.idi.opplugin;

import java.util.List;

import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.data.idi.util.KeywordUtils;

/**
 * 关键词库保存时去重处理。
 * <p>
 * 关键词/白名单字段以"-"分隔多个值，保存前使用
 * {@link KeywordUtils#dedup(String, String)} 去掉重复关键词。
 * </p>
 */
public class IDIKeywordLibrarySaveOp extends AbstractOperationServicePlugIn {

    private static final String DELIMITER = "-";

    @Override
    public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
        List<ExtendedDataEntity> dataEntities = e.getValidExtDataEntities();
        // When no valid packages reach this step, nothing is rewritten.
        if (dataEntities == null || dataEntities.isEmpty()) {
            return;
        }
        for (ExtendedDataEntity dataEntity : dataEntities) {
            dedupField(dataEntity, "keyword");
            dedupField(dataEntity, "whitelist");
        }
    }

    private void dedupField(ExtendedDataEntity dataEntity, String fieldKey) {
        Object value = dataEntity.getValue(fieldKey);
        // A null field is passed on as null rather than the text "null", so dedup decides how an
        // empty field is handled; whatever it returns is written back, even when nothing changed.
        String text = value == null ? null : value.toString();
        String deduped = KeywordUtils.dedup(text, DELIMITER);
        dataEntity.setValue(fieldKey, deduped);
    }
}
