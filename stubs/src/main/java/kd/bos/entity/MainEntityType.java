/*
 * Stand-in for the platform (kd.bos): the type of a whole entity, with its entries.
 */
package kd.bos.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;

public class MainEntityType extends EntityType {

    private final Map<String, EntityType> allEntities = new LinkedHashMap<>();

    public MainEntityType(String name) {
        super(name);
        allEntities.put(name, this);
    }

    /** The entity itself and its entries, by name. */
    public Map<String, EntityType> getAllEntities() {
        return allEntities;
    }

    public DynamicProperty findProperty(String name) {
        return getProperties().get(name);
    }
}
