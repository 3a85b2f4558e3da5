/*
 * Stand-in for the platform (kd.bos): a property of an entity type, as the schema in
 * src/main/resources/schema names it.
 */
package kd.bos.dataentity.metadata.dynamicobject;

import kd.bos.dataentity.entity.DynamicObject;

public class DynamicProperty {

    private final String name;
    /** text, bool, date, decimal, int, long, combo, ref, mulref or entry */
    private final String kind;
    /** the entity a ref or mulref points at */
    private final String refEntity;
    /** the row type of an entry or a mulref */
    private final DynamicObjectType itemType;

    public DynamicProperty(String name, String kind, String refEntity, DynamicObjectType itemType) {
        this.name = name;
        this.kind = kind;
        this.refEntity = refEntity;
        this.itemType = itemType;
    }

    public String getName() {
        return name;
    }

    public String getKind() {
        return kind;
    }

    public String getRefEntity() {
        return refEntity;
    }

    public DynamicObjectType getItemType() {
        return itemType;
    }

    public Object getValue(DynamicObject dataEntity) {
        return dataEntity.get(name);
    }

    public void setValue(DynamicObject dataEntity, Object value) {
        dataEntity.set(name, value);
    }
}
