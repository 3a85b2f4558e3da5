/*
 * Stand-in for the platform (kd.bos): queries the in-memory store.
 */
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DataStore;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

public class QueryServiceHelper {

    /**
     * This stub ignores selectFields and returns whole records, while the platform returns only
     * the selected fields.
     */
    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return new DynamicObjectCollection(EntityMetadataCache.getDataEntityType(entityName), DataStore.find(entityName, filters));
    }
}
