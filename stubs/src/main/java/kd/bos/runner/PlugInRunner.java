/*
 * Stand-in for the platform (kd.bos): plays the platform's part for one plug-in. It puts the
 * input's records into the in-memory store and the am parameters in place, runs the plug-in as
 * the platform runs an operation, an import or a conversion, and gives back JSON: the messages,
 * then the records (for an operation, every stored record after it).
 */
package kd.bos.runner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.form.plugin.impt.ImportContext;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class PlugInRunner {

    public static void main(String[] args) throws Exception {
        try {
            System.out.println(run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8)));
        } catch (RuntimeException e) {
            System.out.println(JSON.toJSONString(Map.of("error", String.valueOf(e))));
            System.exit(1);
        }
    }

    public static String run(String inputJson) throws Exception {
        JSONObject input = JSON.parseObject(inputJson, Feature.OrderedField);
        DataStore.clear();
        JSONObject store = input.containsKey("store") ? input.getJSONObject("store") : new JSONObject();
        store.forEach((entity, records) -> {
            for (Object record : (JSONArray) records) {
                DynamicObject dataEntity = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
                ((JSONObject) record).forEach(dataEntity::set);
                DataStore.save(dataEntity);
            }
        });
        Map<String, Map<String, Object>> params = new LinkedHashMap<>();
        if (input.containsKey("params")) {
            input.getJSONObject("params").forEach((org, orgParams) -> params.put(org, (JSONObject) orgParams));
        }
        SystemParamServiceHelper.PARAMS.put("am", params);

        Object plugin = Class.forName(input.getString("plugin")).getDeclaredConstructor().newInstance();
        JSONArray rows = input.containsKey("rows") ? input.getJSONArray("rows") : new JSONArray();
        Map<String, Object> output = new LinkedHashMap<>();
        List<Map<String, Object>> messages = new ArrayList<>();
        output.put("messages", messages);
        if (plugin instanceof BatchImportPlugin) {
            List<ImportBillData> billDatas = new ArrayList<>();
            for (int i = 0; i < rows.size(); i++) {
                billDatas.add(new ImportBillData(rows.getJSONObject(i), i));
            }
            ImportLogger logger = new ImportLogger();
            JSONObject options = input.containsKey("options") ? input.getJSONObject("options") : new JSONObject();
            ((BatchImportPlugin) plugin).importRows(new ImportContext(options), billDatas, logger);
            logger.getFailed().forEach((row, message) -> messages.add(message(row, message)));
            output.put("rows", billDatas.stream().map(ImportBillData::getData).toArray());
        } else if (plugin instanceof AbstractConvertPlugIn) {
            output.put("records", convert((AbstractConvertPlugIn) plugin, input, rows));
        } else {
            operate((AbstractOperationServicePlugIn) plugin, input.getString("entity"), rows, messages);
            Map<String, Object> records = new LinkedHashMap<>();
            DataStore.tables().forEach((entity, table) -> records.put(entity, table.values()));
            output.put("records", records);
        }
        return JSON.toJSONStringWithDateFormat(output, "yyyy-MM-dd", SerializerFeature.PrettyFormat,
                SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Validators first, each over the entities without errors so far; then the transaction and the save. */
    private static void operate(AbstractOperationServicePlugIn plugin, String entity, JSONArray rows, List<Map<String, Object>> messages) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> all = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            JSONObject row = rows.getJSONObject(i);
            DynamicObject[] stored = BusinessDataServiceHelper.load(new Object[]{row.get("id")}, type);
            DynamicObject dataEntity = stored.length > 0 ? stored[0] : new DynamicObject(type);
            row.forEach(dataEntity::set);
            all.add(dataEntity);
        }
        List<DynamicObject> passed = new ArrayList<>(all);
        // The field keys a plug-in adds here are ignored in this stub, so every field stays
        // loaded, while the platform loads only the fields the operation prepares.
        plugin.onPreparePropertys(new PreparePropertysEventArgs());
        AddValidatorsEventArgs validators = new AddValidatorsEventArgs();
        plugin.onAddValidators(validators);
        for (AbstractValidator validator : validators.getValidators()) {
            validator.setDataEntities(passed.stream().map(ExtendedDataEntity::new).toArray(ExtendedDataEntity[]::new));
            validator.validate();
            validator.getErrors().forEach((dataEntity, errors) -> {
                passed.remove(dataEntity.getDataEntity());
                errors.forEach(error -> messages.add(message(all.indexOf(dataEntity.getDataEntity()), error)));
            });
        }
        if (passed.isEmpty()) {
            return;
        }
        DynamicObject[] dataEntities = passed.toArray(new DynamicObject[0]);
        for (DynamicObject dataEntity : dataEntities) {
            if (dataEntity.getLong("id") == 0) {
                dataEntity.set("id", DataStore.nextId());
            }
        }
        plugin.beforeExecuteOperationTransaction(new BeforeOperationArgs(dataEntities));
        plugin.beginOperationTransaction(new BeginOperationTransactionArgs(dataEntities));
        SaveServiceHelper.save(dataEntities);
        // Nothing runs after endOperationTransaction in this stub, unlike the platform, which then
        // calls afterExecuteOperationTransaction.
        plugin.endOperationTransaction(new EndOperationTransactionArgs(dataEntities));
    }

    /** One target a source bill, with the plain fields and references of the same name copied. */
    private static List<Map<String, Object>> convert(AbstractConvertPlugIn plugin, JSONObject input, JSONArray sourceIds) {
        MainEntityType source = EntityMetadataCache.getDataEntityType(input.getString("source"));
        MainEntityType target = EntityMetadataCache.getDataEntityType(input.getString("entity"));
        plugin.initialize(source, target);
        ExtendedDataEntitySet targetSet = new ExtendedDataEntitySet();
        List<DynamicObject> targets = new ArrayList<>();
        for (DynamicObject bill : BusinessDataServiceHelper.load(sourceIds.toArray(), source)) {
            DynamicObject targetBill = new DynamicObject(target);
            // Target fields are filled by copying the source's plain fields of the same name,
            // while the platform fills them from the conversion rule's field mappings.
            for (DynamicProperty prop : target.getProperties().values()) {
                DynamicProperty srcProp = source.getProperties().get(prop.getName());
                if (!"id".equals(prop.getName()) && srcProp != null && prop.getItemType() == null && srcProp.getItemType() == null) {
                    targetBill.set(prop.getName(), bill.get(prop.getName()));
                }
            }
            ExtendedDataEntity extended = new ExtendedDataEntity(targetBill);
            extended.setValue("ConvertSource", List.of(bill));
            targetSet.add(target.getName(), extended);
            targets.add(targetBill);
        }
        // Only initialize and afterConvert reach the plug-in in this stub; the platform also
        // raises its other conversion events, such as afterCreateTarget and afterFieldMapping,
        // before afterConvert.
        plugin.afterConvert(new AfterConvertEventArgs(targetSet));
        List<Map<String, Object>> records = new ArrayList<>();
        targets.forEach(targetBill -> records.add(targetBill.toRecord()));
        return records;
    }

    private static Map<String, Object> message(int row, String message) {
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("row", row);
        entry.put("message", message);
        return entry;
    }
}
