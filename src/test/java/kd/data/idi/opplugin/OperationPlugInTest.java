/*
 * Runs the operation plug-ins through OperationHost.run on the in-memory store, then checks the
 * error messages returned and the rows left in each entity. The store is emptied before each test
 * but the save helper's id counter is not, so the tests take ids from saved rows instead of using
 * fixed numbers.
 */
package kd.data.idi.opplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.data.idi.example.OperationHost;

/** Runs each plug-in through the host's part in example/, on a fresh store. */
class OperationPlugInTest {

    @BeforeEach
    void clearStore() {
        QueryServiceHelper.STORE.clear();
    }

    /**
     * Fields come as name/value pairs; id 0 marks the row as new, so saving sets the assigned id
     * on this same object, which later steps read.
     */
    private static DynamicObject row(String entityName, Object... fieldsAndValues) {
        DynamicObject row = new DynamicObject(entityName);
        row.set("id", 0L);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set((String) fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        return row;
    }

    /**
     * Carries a nested source row so that the missing-source check passes; removing it triggers
     * that check.
     */
    private static DynamicObject schema(String number, long executeVersion, String ruleTag) {
        return row("idi_schema", "number", number, "executeversion", executeVersion, "rule_tag", ruleTag,
                "sourceentitynumber", row("bos_entityobject"));
    }

    private static List<String> run(AbstractOperationServicePlugIn plugIn, String operationKey, String entityName,
                                    Map<String, String> option, DynamicObject... rows) {
        return OperationHost.run(plugIn, operationKey, entityName, List.of(rows), option);
    }

    private static List<String> saveSchemas(Map<String, String> option, DynamicObject... rows) {
        return run(new IDISchemaSaveOp(), "save", "idi_schema", option, rows);
    }

    /**
     * Values of one field across the stored rows, in store order; an entity never saved gives an
     * empty list, and a missing field gives null.
     */
    private static List<Object> stored(String entityName, String field) {
        return QueryServiceHelper.STORE.getOrDefault(entityName, List.of()).stream()
                .map(row -> row.get(field)).collect(Collectors.toList());
    }

    @Test
    void schemaSaveWritesRelationsAndReferences() {
        // The unknown "other" property is ignored, and the repeated scene 11 yields one reference.
        DynamicObject schema = schema("S01", 0, "{\"taskSceneIds\":[11,12,11],\"other\":1}");
        assertEquals(List.of(), saveSchemas(Map.of("S01.decisionTypeNums", "[\"D01\",\"D02\"]"), schema));
        assertEquals(List.of("D01", "D02"), stored("idi_schema_decision", "decisionnum"));
        assertEquals(List.of(11L, 12L), stored("idi_fgptas_ref", "taskscene"));

        // Saving the same object again, now with its id, replaces its decision relations instead
        // of adding to them, and still leaves one reference per scene.
        assertEquals(List.of(), saveSchemas(Map.of("S01.decisionTypeNums", "[\"D02\"]"), schema));
        assertEquals(List.of("D02"), stored("idi_schema_decision", "decisionnum"));
        assertEquals(List.of(11L, 12L), stored("idi_fgptas_ref", "taskscene"));
    }

    @Test
    void schemaSaveRefusesMissingSourceAndBadRuleTag() {
        DynamicObject noSource = schema("S01", 0, null);
        noSource.remove("sourceentitynumber");
        // Both rows are refused, one for lacking a source and one for its unparsable rule_tag, so
        // neither is stored.
        assertEquals(List.of("请录入源单", "反序列化出错，请检查评分模型及检查项配置。"),
                saveSchemas(Map.of(), noSource, schema("S02", 0, "{bad")));
        assertEquals(List.of(), stored("idi_schema", "id"));
    }

    @Test
    void schemaSaveRefusesDuplicateNumbers() {
        saveSchemas(Map.of(), schema("S01", 0, null));
        // S01 at version 0 is already stored, so the same number and version is refused.
        assertEquals(List.of("“方案编号”重复。"), saveSchemas(Map.of(), schema("S01", 0, null)));
        // Within one batch only the second S02 is refused; the first is saved, as the final store
        // shows.
        assertEquals(List.of("“方案编号”重复。"), saveSchemas(Map.of(), schema("S02", 0, null), schema("S02", 0, null)));
        // The same number at version 1 is accepted.
        assertEquals(List.of(), saveSchemas(Map.of(), schema("S01", 1, null)));
        assertEquals(List.of("S01", "S02", "S01"), stored("idi_schema", "number"));
    }

    @Test
    void schemaDeleteRemovesItsRelationsReferencesAndVersions() {
        DynamicObject kept = schema("S01", 0, "{\"taskSceneIds\":[11]}");
        DynamicObject deleted = schema("S02", 0, "{\"taskSceneIds\":[12]}");
        saveSchemas(Map.of("S01.decisionTypeNums", "[\"D01\"]", "S02.decisionTypeNums", "[\"D02\"]"), kept, deleted);
        // A later version row that points at the saved S02 through masterid.
        DynamicObject version = schema("S02", 1, null);
        version.set("masterid", deleted.get("id"));
        saveSchemas(Map.of(), version);

        // Deleting S02 by id alone also removes that version row, its relation and its scene
        // reference, while S01 keeps all of its own.
        assertEquals(List.of(), run(new IDISchemaDeleteOp(), "delete", "idi_schema", Map.of(),
                row("idi_schema", "id", deleted.get("id"))));
        assertEquals(List.of(kept.get("id")), stored("idi_schema", "id"));
        assertEquals(List.of("S01"), stored("idi_schema_decision", "schemanum"));
        assertEquals(List.of(11L), stored("idi_fgptas_ref", "taskscene"));
    }

    @Test
    void decisionDeleteRefusesUsedAndPresetItems() {
        DynamicObject used = row("idi_decision_extinfo", "number", "D01");
        DynamicObject preset = row("idi_decision_extinfo", "number", "D02", "issysset", true);
        DynamicObject unused = row("idi_decision_extinfo", "number", "D03");
        assertEquals(List.of(), run(new IDIDecisionExtinfoOp(), "save", "idi_decision_extinfo", Map.of(),
                used, preset, unused));
        saveSchemas(Map.of("S01.decisionTypeNums", "[\"D01\"]", "S02.decisionTypeNums", "[\"D01\"]"),
                schema("S01", 0, null), schema("S02", 0, null));

        // The delete rows carry only ids because the host loads the stored rows; these come back
        // in store order D01, D02, D03, so the messages for D01 come first, one for each schema
        // that uses it. Only the unused D03 is deleted.
        assertEquals(List.of("检查项“D01”已被方案“S01”引用，不能删除。", "检查项“D01”已被方案“S02”引用，不能删除。",
                "“D02”为系统预置的检查项，不能删除。"), run(new IDIDecisionExtinfoOp(), "delete", "idi_decision_extinfo",
                Map.of(), row("", "id", unused.get("id")), row("", "id", preset.get("id")), row("", "id", used.get("id"))));
        assertEquals(List.of("D01", "D02"), stored("idi_decision_extinfo", "number"));
    }

    @Test
    void keywordSaveRemovesRepeatedKeywords() {
        // Repeats are removed from both fields ("a-b-a" becomes "a-b", "x-x" becomes "x"), while
        // the row with neither field set is saved with both still null.
        assertEquals(List.of(), run(new IDIKeywordLibrarySaveOp(), "save", "idi_keywordlibrary", Map.of(),
                row("idi_keywordlibrary", "keyword", "a-b-a", "whitelist", "x-x"), row("idi_keywordlibrary")));
        assertEquals(Arrays.asList("a-b", null), stored("idi_keywordlibrary", "keyword"));
        assertEquals(Arrays.asList("x", null), stored("idi_keywordlibrary", "whitelist"));
    }

    private static List<String> saveAuditCustom(String... numbers) {
        return run(new IDIAIAuditCustomSaveOp(), "save", "idi_aiauditcustom", Map.of(), Arrays.stream(numbers)
                .map(number -> row("idi_aiauditcustom", "number", number)).toArray(DynamicObject[]::new));
    }

    @Test
    void aiAuditCustomSaveRefusesRepeatedNumbers() {
        assertEquals(List.of(), saveAuditCustom("A01"));
        // The stored row itself, with the same id, is saved again and does not clash with its own
        // number.
        DynamicObject first = QueryServiceHelper.STORE.get("idi_aiauditcustom").get(0);
        assertEquals(List.of(), run(new IDIAIAuditCustomSaveOp(), "save", "idi_aiauditcustom", Map.of(), first));
        // A01 clashes with the stored row, and the second A02 clashes with the first A02, which is
        // saved.
        assertEquals(List.of("“编号”重复。", "“编号”重复。"), saveAuditCustom("A01", "A02", "A02"));
        assertEquals(List.of("A01", "A02"), stored("idi_aiauditcustom", "number"));
    }
}
