/*
 * Builds entity rows for the operation tests from alternating key/value arguments, saves them into
 * Store as existing data, and runs an operation plug-in over them through RunOperation. messages
 * then reads the error texts back from the result. stored saves what row builds, and the short run
 * overload delegates to the long one with the save operation and no option.
 */
package host;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

/** Rows, runs and messages for the op tests. */
public final class TestRows {
    private TestRows() {
    }

    /** A row of the entity from key/value pairs; a List value of rows fills an entry. */
    public static DynamicObject row(String entity, Object... keyValues) {
        DynamicObject dy = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // Keys and values alternate, so an odd argument count makes keyValues[i + 1] throw
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            // A List value is appended row by row to the entry collection named by key instead of
            // being set as a field, so row("wtp_attperiod", "attperiodentry", rows(a, b)) yields a
            // period with two entry rows.
            if (value instanceof List) {
                for (Object r : (List<?>) value) {
                    dy.getDynamicObjectCollection(key).add((DynamicObject) r);
                }
            } else {
                dy.set(key, value);
            }
        }
        return dy;
    }

    /** Rows of an entry. */
    public static List<DynamicObject> rows(DynamicObject... rows) {
        // Copied into an ArrayList because the list returned by Arrays.asList cannot grow.
        return new ArrayList<>(Arrays.asList(rows));
    }

    /** Saves the rows into the store, as existing data. */
    public static DynamicObject stored(String entity, Object... keyValues) {
        return Store.save(entity, row(entity, keyValues));
    }

    public static void displayName(String entity, String key, String name) {
        EntityMetadataCache.getDataEntityType(entity).getProperties().register(key, name);
    }

    public static OperationResult run(AbstractOperationServicePlugIn op, String entity, String operationKey,
                                      OperateOption option, DynamicObject... rows) {
        // A null option is replaced by a new empty one, so callers pass null when the test needs
        // no variables.
        return RunOperation.run(op, entity, operationKey, new ArrayList<>(Arrays.asList(rows)),
                option == null ? OperateOption.create() : option);
    }

    public static OperationResult run(AbstractOperationServicePlugIn op, String entity, DynamicObject... rows) {
        return run(op, entity, "save", null, rows);
    }

    public static List<String> messages(OperationResult result) {
        return result.getAllErrorInfo().stream().map(OperateErrorInfo::getMessage).collect(Collectors.toList());
    }

    public static OperateOption option(String... keyValues) {
        OperateOption option = OperateOption.create();
        // Pairs work as in row: an odd count throws on the missing value.
        for (int i = 0; i < keyValues.length; i += 2) {
            option.setVariableValue(keyValues[i], keyValues[i + 1]);
        }
        return option;
    }
}
