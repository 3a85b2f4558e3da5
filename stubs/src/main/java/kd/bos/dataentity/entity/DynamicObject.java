/*
 * Stand-in for the platform (kd.bos): a record or an entry row. Values set are converted to the
 * property's type: an id set on a reference loads the referenced record (0 clears it), a list set
 * on an entry or a multi-reference builds its rows. An unset text field reads as "".
 */
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.util.TypeUtils;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.exception.KDBizException;

/**
 * Holds field values in a map by property name, throwing KDBizException for a name the type lacks;
 * set converts each value by the property's kind, and toRecord flattens references to ids and
 * multi-reference rows to their ids while omitting null, empty-text and empty-collection values,
 * which is the form DataStore.save compares against the stored record so that only changed fields
 * are written.
 */
public class DynamicObject extends DataEntityBase {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new HashMap<>();
    /** The record as it was loaded from the store, or last saved; null for a new record. */
    Map<String, Object> stored;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public boolean containsProperty(String name) {
        return type.getProperties().containsKey(name);
    }

    public Object get(String name) {
        DynamicProperty prop = property(name);
        Object value = values.get(name);
        if (value == null && prop.getItemType() != null) {
            value = new DynamicObjectCollection(prop.getItemType(), new ArrayList<>());
            values.put(name, value);
        } else if (value == null && ("text".equals(prop.getKind()) || "combo".equals(prop.getKind()))) {
            return "";
        }
        return value;
    }

    public void set(String name, Object value) {
        values.put(name, convert(property(name), value));
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
    }

    public boolean getBoolean(String name) {
        return Boolean.TRUE.equals(get(name));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    @Override
    public Object getPkValue() {
        return values.get("id");
    }

    public DataEntityState getDataEntityState() {
        return new DataEntityState(stored != null);
    }

    /** The record as the store keeps it, leaving out empty values. */
    public Map<String, Object> toRecord() {
        Map<String, Object> record = new LinkedHashMap<>();
        for (DynamicProperty prop : type.getProperties().values()) {
            Object value = values.get(prop.getName());
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            } else if (value instanceof DynamicObjectCollection) {
                List<Object> rows = new ArrayList<>();
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    DynamicObject ref = "mulref".equals(prop.getKind()) ? row.getDynamicObject("fbasedataid") : null;
                    rows.add(ref != null ? ref.getPkValue() : row.toRecord());
                }
                value = rows.isEmpty() ? null : rows;
            }
            if (value != null && !"".equals(value)) {
                record.put(prop.getName(), value);
            }
        }
        return record;
    }

    private DynamicProperty property(String name) {
        DynamicProperty prop = type.getProperties().get(name);
        if (prop == null) {
            throw new KDBizException(type.getName() + " has no field " + name);
        }
        return prop;
    }

    private Object convert(DynamicProperty prop, Object value) {
        if (value == null || value instanceof DynamicObject || value instanceof DynamicObjectCollection) {
            return value;
        }
        switch (prop.getKind()) {
            case "bool":
                return Boolean.TRUE.equals(value) || "1".equals(value.toString()) || "true".equals(value.toString());
            case "date":
                return TypeUtils.castToDate(value);
            case "decimal":
                return new BigDecimal(value.toString());
            case "int":
                return Integer.valueOf(value.toString());
            case "long":
                return Long.valueOf(value.toString());
            case "ref":
                return DataStore.reference(prop.getRefEntity(), Long.parseLong(value.toString()));
            case "entry":
            case "mulref":
                DynamicObjectCollection rows = new DynamicObjectCollection(prop.getItemType(), new ArrayList<>());
                for (Object item : (List<?>) value) {
                    DynamicObject row = rows.addNew();
                    if (item instanceof Map) {
                        ((Map<?, ?>) item).forEach((k, v) -> row.set(k.toString(), v));
                    } else {
                        row.set("fbasedataid", item);
                    }
                }
                return rows;
            default:
                return value.toString();
        }
    }
}
