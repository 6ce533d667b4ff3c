/*
 * Runs one operation as the host would: the options go to the plug-in, its validators check every
 * row, the rows without errors reach beforeExecuteOperationTransaction, are then saved or deleted,
 * and reach endOperationTransaction. main reads operations as JSON lines, turns their rows into
 * DynamicObjects with toRow and prints each outcome. All operations share the static
 * QueryServiceHelper.STORE, so a later line sees what earlier lines saved or deleted.
 */
package kd.data.idi.example;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.OperateOption;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Plays the host platform's part: runs an operation through a plug-in as the host does.
 */
public class OperationHost {

    /**
     * Validates the rows, saves or deletes those that passed, and returns the error messages. A
     * delete loads the stored rows of the ids given.
     */
    public static List<String> run(AbstractOperationServicePlugIn plugIn, String operationKey, String entityName,
                                   List<DynamicObject> rows, Map<String, String> option) {
        // For a delete only the ids of the given rows matter: the rows are swapped for the stored
        // ones, in store order, and an id with no stored row is dropped.
        if ("delete".equals(operationKey)) {
            List<Object> ids = rows.stream().map(row -> row.get("id")).toList();
            rows = QueryServiceHelper.STORE.getOrDefault(entityName, List.of()).stream()
                    .filter(row -> ids.contains(row.get("id"))).toList();
        }
        // Set first, so every later callback can read the option through getOption.
        plugIn.setOption(new OperateOption(option));
        AddValidatorsEventArgs addValidatorsArgs = new AddValidatorsEventArgs();
        plugIn.onAddValidators(addValidatorsArgs);
        // Each row is wrapped once and the same wrappers go to every validator, so each error can
        // be traced back to its row.
        ExtendedDataEntity[] dataEntities = rows.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new);
        List<String> errors = new ArrayList<>();
        List<AbstractValidator> validators = addValidatorsArgs.getValidators();
        // Messages are gathered validator by validator in the order the validators were added, so
        // the result need not follow row order.
        for (AbstractValidator validator : validators) {
            validator.initialize(dataEntities, operationKey);
            validator.validate();
            validator.getErrors().values().forEach(errors::addAll);
        }
        // A row passes only when no validator recorded an error for it; a row refused by any
        // validator is neither saved nor deleted.
        List<ExtendedDataEntity> validEntities = Arrays.stream(dataEntities).filter(dataEntity -> validators.stream()
                .noneMatch(validator -> validator.getErrors().containsKey(dataEntity))).toList();
        // The passing rows are the same objects that are stored next, so any change the plug-in
        // makes to them here is what gets saved.
        plugIn.beforeExecuteOperationTransaction(new BeforeOperationArgs(validEntities));
        DynamicObject[] validRows = validEntities.stream().map(ExtendedDataEntity::getDataEntity).toArray(DynamicObject[]::new);
        // Any other operation key runs the validators and both events but stores nothing.
        if ("save".equals(operationKey)) {
            SaveServiceHelper.save(validRows);
        } else if ("delete".equals(operationKey)) {
            Object[] ids = Arrays.stream(validRows).map(row -> row.get("id")).toArray();
            DeleteServiceHelper.delete(entityName, new QFilter[]{new QFilter("id", "in", ids)});
        }
        // Runs after the store has changed; by then, saved rows carry their assigned ids.
        plugIn.endOperationTransaction(new EndOperationTransactionArgs(operationKey, validRows));
        return errors;
    }

    /**
     * The id is set to 0 first, which the save helper treats as a new row; an "id" in the JSON
     * overwrites it. Nested objects become rows named after their key, and Integer or Long values
     * become long, so {"n":5} stores 5L.
     */
    private static DynamicObject toRow(String entityName, JSONObject json) {
        DynamicObject row = new DynamicObject(entityName);
        row.set("id", 0L);
        json.forEach((key, value) -> row.set(key, value instanceof JSONObject ? toRow(key, (JSONObject) value)
                : value instanceof Integer || value instanceof Long ? ((Number) value).longValue() : value));
        return row;
    }

    /**
     * Reads the file named by the first argument; each non-blank line holds "plugin" (a class in
     * kd.data.idi.opplugin with a no-argument constructor), "op", "entity", "rows" and an optional
     * "option".
     */
    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(Path.of(args[0]))) {
            if (line.isBlank()) {
                continue;
            }
            JSONObject operation = JSON.parseObject(line);
            String plugInName = operation.getString("plugin");
            String operationKey = operation.getString("op");
            String entityName = operation.getString("entity");
            AbstractOperationServicePlugIn plugIn = (AbstractOperationServicePlugIn) Class
                    .forName("kd.data.idi.opplugin." + plugInName).getDeclaredConstructor().newInstance();
            List<DynamicObject> rows = new ArrayList<>();
            for (Object row : operation.getJSONArray("rows")) {
                rows.add(toRow(entityName, (JSONObject) row));
            }
            // A missing option becomes an empty map, so OperateOption lookups still work.
            Map<String, String> option = operation.getObject("option", new TypeReference<Map<String, String>>() {});
            List<String> errors = run(plugIn, operationKey, entityName, rows, option == null ? Map.of() : option);
            System.out.println(plugInName + " " + operationKey + " " + entityName + ": "
                    + (errors.isEmpty() ? "ok" : String.join(" ", errors)));
        }
        // Prints the whole store once every operation has run.
        System.out.println(JSON.toJSONString(QueryServiceHelper.STORE));
    }
}
