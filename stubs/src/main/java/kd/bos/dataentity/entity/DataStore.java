/*
 * Stand-in for the platform's database: the records of each entity in memory, as plain values (a
 * reference is the referenced id, a multi-reference a list of ids, an entry a list of rows). A
 * load gives a copy with its references loaded one level deep; a save of a loaded record writes
 * only the fields changed since it was loaded; a new record gets the next id.
 */
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class DataStore {

    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static long lastId;
    private static int depth;

    private DataStore() {
    }

    public static void clear() {
        TABLES.clear();
        lastId = 0;
    }

    /** Every entity's records, by entity name and id. */
    public static Map<String, Map<Long, Map<String, Object>>> tables() {
        return TABLES;
    }

    public static Map<Long, Map<String, Object>> table(String entity) {
        return TABLES.computeIfAbsent(EntityMetadataCache.getDataEntityType(entity).getName(), k -> new LinkedHashMap<>());
    }

    public static List<DynamicObject> find(String entity, QFilter[] filters) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        List<DynamicObject> found = new ArrayList<>();
        for (Map<String, Object> record : new ArrayList<>(table(entity).values())) {
            if (filters == null || Arrays.stream(filters).allMatch(f -> f.test(record))) {
                found.add(load(type, record));
            }
        }
        return found;
    }

    public static void save(DynamicObject dataEntity) {
        if (dataEntity.getLong("id") == 0) {
            dataEntity.set("id", ++lastId);
        }
        long id = dataEntity.getLong("id");
        lastId = Math.max(lastId, id);
        Map<Long, Map<String, Object>> table = table(dataEntity.getDynamicObjectType().getName());
        Map<String, Object> now = dataEntity.toRecord();
        Map<String, Object> record = table.get(id);
        if (dataEntity.stored == null || record == null) {
            table.put(id, new LinkedHashMap<>(now));
        } else {
            for (String key : dataEntity.getDynamicObjectType().getProperties().keySet()) {
                if (!Objects.equals(now.get(key), dataEntity.stored.get(key))) {
                    if (now.containsKey(key)) {
                        record.put(key, now.get(key));
                    } else {
                        record.remove(key);
                    }
                }
            }
        }
        dataEntity.stored = now;
    }

    public static long nextId() {
        return ++lastId;
    }

    private static DynamicObject load(DynamicObjectType type, Map<String, Object> record) {
        DynamicObject dataEntity = new DynamicObject(type);
        record.forEach(dataEntity::set);
        dataEntity.stored = dataEntity.toRecord();
        return dataEntity;
    }

    /** The referenced record, loaded in full at the first level and as its id alone below it. */
    static DynamicObject reference(String entity, long id) {
        if (id == 0) {
            return null;
        }
        MainEntityType type = EntityMetadataCache.getDataEntityType(entity);
        Map<String, Object> record = table(entity).get(id);
        if (record == null || depth > 0) {
            return load(type, Map.of("id", id));
        }
        depth++;
        try {
            return load(type, record);
        } finally {
            depth--;
        }
    }
}
