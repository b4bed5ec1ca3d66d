// The example host: does the platform's part of one operation run (events, validators, standard
// save in a transaction of the in-memory store), and runs one operation from a JSON run file.
package host;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.plugin.args.ReturnOperationArgs;
import kd.bos.entity.plugin.args.RollbackOperationArgs;
import kd.bos.entity.validate.AbstractValidator;

public final class RunOperation {
    private RunOperation() {
    }

    /** Runs one operation of the plug-in on the rows, in the platform's event order. */
    public static OperationResult run(AbstractOperationServicePlugIn plugin, String entityNumber,
                                      String operationKey, List<DynamicObject> rows, OperateOption option) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityNumber);
        OperationResult result = new OperationResult();
        plugin.initialize(type, option, result);
        try {
            PreparePropertysEventArgs prepare = new PreparePropertysEventArgs();
            plugin.onPreparePropertys(prepare);
            // the fields an operation loads are fields of its form
            for (String key : prepare.getFieldKeys()) {
                type.getProperties().register(key.split("\\.")[0], null);
            }
            DynamicObject[] all = rows.toArray(new DynamicObject[0]);
            AddValidatorsEventArgs addValidators = new AddValidatorsEventArgs(all);
            plugin.onAddValidators(addValidators);
            ExtendedDataEntity[] extended = new ExtendedDataEntity[all.length];
            for (int i = 0; i < all.length; i++) {
                extended[i] = new ExtendedDataEntity(all[i], i);
            }
            for (AbstractValidator validator : new ArrayList<>(addValidators.getValidators())) {
                validator.initialize(extended, entityNumber, operationKey, option);
                validator.validate();
                validator.getValidateResult().getAllErrorInfo().forEach(result::addErrorInfo);
            }
            List<DynamicObject> passed = new ArrayList<>();
            for (int i = 0; i < all.length; i++) {
                final int index = i;
                if (result.getAllErrorInfo().stream().noneMatch(e -> e.isBlocking() && e.getDataEntityIndex() == index)) {
                    passed.add(all[i]);
                }
            }
            result.setSuccess(passed.size() == all.length);
            if (passed.isEmpty()) {
                finish(plugin, result);
                return result;
            }
            DynamicObject[] data = passed.toArray(new DynamicObject[0]);
            plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(data));
            Map<String, Map<Long, DynamicObject>> snapshot = Store.snapshot();
            try {
                BeginOperationTransactionArgs begin = new BeginOperationTransactionArgs(operationKey, data);
                plugin.beginOperationTransaction(begin);
                if (!begin.isCancelOperation()) {
                    for (DynamicObject dy : data) {
                        Store.save(entityNumber, dy);
                    }
                }
                plugin.endOperationTransaction(new EndOperationTransactionArgs(data));
            } catch (RuntimeException e) {
                // Rolling back here swaps the earlier table maps back into Store, whereas the
                // platform rolls back its database transaction.
                Store.restore(snapshot);
                plugin.rollbackOperation(new RollbackOperationArgs());
                throw e;
            }
            for (DynamicObject dy : data) {
                result.getSuccessPkIds().add(dy.getPkValue());
            }
            plugin.afterExecuteOperationTransaction(new AfterOperationArgs(operationKey, data));
        } catch (RuntimeException e) {
            result.setSuccess(false);
            result.setMessage(e.getMessage());
        }
        finish(plugin, result);
        return result;
    }

    private static void finish(AbstractOperationServicePlugIn plugin, OperationResult result) {
        plugin.onReturnOperation(new ReturnOperationArgs(result));
    }

    /** Reads a run file, loads its db into the store, runs the operation and prints what it did. */
    public static void main(String[] args) throws Exception {
        JSONObject run = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8),
                Feature.OrderedField);
        Collection<Object> integers = run.containsKey("integers") ? run.getJSONArray("integers") : Collections.emptyList();
        JSONObject names = run.containsKey("displayNames") ? run.getJSONObject("displayNames") : new JSONObject();
        for (String entity : names.keySet()) {
            DataEntityPropertyCollection props = EntityMetadataCache.getDataEntityType(entity).getProperties();
            names.getJSONObject(entity).forEach((k, v) -> props.register(k, String.valueOf(v)));
        }
        JSONObject db = run.containsKey("db") ? run.getJSONObject("db") : new JSONObject();
        for (String entity : db.keySet()) {
            for (Object row : db.getJSONArray(entity)) {
                Store.save(entity, toRow(entity, (JSONObject) row, integers));
            }
        }
        String entity = run.getString("entity");
        List<DynamicObject> rows = new ArrayList<>();
        for (Object row : run.getJSONArray("rows")) {
            rows.add(toRow(entity, (JSONObject) row, integers));
        }
        OperateOption option = OperateOption.create();
        JSONObject variables = run.containsKey("variables") ? run.getJSONObject("variables") : new JSONObject();
        variables.forEach((k, v) -> option.setVariableValue(k, String.valueOf(v)));
        AbstractOperationServicePlugIn plugin =
                (AbstractOperationServicePlugIn) Class.forName(run.getString("plugin")).newInstance();
        OperationResult result = run(plugin, entity, run.getString("operation"), rows, option);

        Map<String, Object> out = new LinkedHashMap<>();
        out.put("success", result.isSuccess());
        out.put("message", result.getMessage());
        List<String> messages = new ArrayList<>();
        for (OperateErrorInfo info : result.getAllErrorInfo()) {
            messages.add(info.toString());
        }
        out.put("messages", messages);
        out.put("variables", option.getVariables());
        out.put("store", Store.dump());
        System.out.println(JSON.toJSONStringWithDateFormat(out, "yyyy-MM-dd HH:mm:ss",
                SerializerFeature.PrettyFormat, SerializerFeature.WriteMapNullValue));
    }

    /** A JSON object as a row: objects become references, arrays of objects entries. */
    private static DynamicObject toRow(String entity, JSONObject json, Collection<Object> integers) {
        DynamicObject dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (Map.Entry<String, Object> e : json.entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if ("_entity".equals(key)) {
                continue;
            }
            if (v instanceof JSONObject) {
                JSONObject ref = (JSONObject) v;
                v = toRow(ref.containsKey("_entity") ? ref.getString("_entity") : key, ref, integers);
            } else if (v instanceof JSONArray && ((JSONArray) v).stream().allMatch(x -> x instanceof JSONObject)) {
                DynamicObjectCollection entry = dy.getDynamicObjectCollection(key);
                for (Object row : (JSONArray) v) {
                    entry.add(toRow(key, (JSONObject) row, integers));
                }
                continue;
            } else if (v instanceof Number && !(v instanceof BigDecimal)) {
                v = integers.contains(key) ? (Object) ((Number) v).intValue() : (Object) ((Number) v).longValue();
            } else if (v instanceof String) {
                v = toDate((String) v);
            }
            dy.set(key, v);
        }
        return dy;
    }

    private static Object toDate(String s) {
        String pattern = s.matches("\\d{4}-\\d{2}-\\d{2}") ? "yyyy-MM-dd"
                : s.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") ? "yyyy-MM-dd HH:mm:ss" : null;
        try {
            return pattern == null ? s : new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            return s;
        }
    }
}
