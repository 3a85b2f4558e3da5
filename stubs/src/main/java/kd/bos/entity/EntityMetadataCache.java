/*
 * Stand-in for the platform (kd.bos): entity types, read from src/main/resources/schema/NAME.json.
 * A schema maps each field to its type: text, bool, date, decimal, int, combo:CODE,CODE,
 * ref:ENTITY, mulref:ENTITY, or an object for an entry with its own fields; {"@same": OTHER}
 * names the same records as OTHER.
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    public static synchronized MainEntityType getDataEntityType(String name) {
        MainEntityType type = TYPES.get(name);
        if (type == null) {
            type = read(name);
            TYPES.put(name, type);
        }
        return type;
    }

    private static MainEntityType read(String name) {
        // In this stub each type is read from a JSON file under /schema on the classpath, and a
        // name without a file throws KDBizException. The platform instead builds entity types from
        // its designed form metadata.
        try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/schema/" + name + ".json")) {
            if (in == null) {
                throw new KDBizException("No entity " + name);
            }
            JSONObject schema = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
            if (schema.containsKey("@same")) {
                return getDataEntityType(schema.getString("@same"));
            }
            MainEntityType type = new MainEntityType(name);
            addProperties(type, type, schema);
            return type;
        } catch (IOException e) {
            throw new KDBizException(e.getMessage());
        }
    }

    private static void addProperties(MainEntityType main, EntityType type, JSONObject fields) {
        type.getProperties().put("id", new DynamicProperty("id", "long", null, null));
        for (Map.Entry<String, Object> field : fields.entrySet()) {
            String key = field.getKey();
            DynamicProperty prop;
            if (field.getValue() instanceof JSONObject) {
                EntityType entry = new EntityType(key);
                entry.getProperties().put("seq", new DynamicProperty("seq", "int", null, null));
                addProperties(main, entry, (JSONObject) field.getValue());
                main.getAllEntities().put(key, entry);
                prop = new DynamicProperty(key, "entry", null, entry);
            } else {
                String[] spec = field.getValue().toString().split(":", 2);
                if ("combo".equals(spec[0])) {
                    prop = new ComboProp(key, Arrays.stream(spec[1].split(",")).map(ValueMapItem::new).collect(Collectors.toList()));
                } else if ("mulref".equals(spec[0])) {
                    DynamicObjectType item = new DynamicObjectType(key);
                    item.getProperties().put("fbasedataid", new DynamicProperty("fbasedataid", "ref", spec[1], null));
                    prop = new MulBasedataProp(key, spec[1], item);
                } else {
                    prop = new DynamicProperty(key, spec[0], spec.length > 1 ? spec[1] : null, null);
                }
            }
            type.getProperties().put(key, prop);
        }
    }
}
