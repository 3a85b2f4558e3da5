/*
 * Stand-in for the platform (kd.bos): a multi-reference field; each of its items holds one
 * reference in "fbasedataid".
 */
package kd.bos.entity.property;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MulBasedataProp extends DynamicProperty {

    public MulBasedataProp(String name, String refEntity, DynamicObjectType itemType) {
        super(name, "mulref", refEntity, itemType);
    }

    public DynamicObjectType getDynamicCollectionItemPropertyType() {
        return getItemType();
    }

    /** The id of an item's reference: read as the referenced record's id, set by an id. */
    public DynamicProperty getRefIdProp() {
        return new DynamicProperty("fbasedataid", "ref", getRefEntity(), null) {
            @Override
            public Object getValue(DynamicObject item) {
                DynamicObject ref = item.getDynamicObject(getName());
                return ref == null ? null : ref.getPkValue();
            }
        };
    }
}
