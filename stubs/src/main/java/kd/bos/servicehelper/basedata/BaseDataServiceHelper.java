/*
 * Stand-in for the platform (kd.bos): base-data management; a permission change makes the org the
 * records' managing (creating) org.
 */
package kd.bos.servicehelper.basedata;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DataStore;

public class BaseDataServiceHelper {

    public static void managePermChange(String entityName, List<Long> ids, Long orgId) {
        for (Long id : ids) {
            Map<String, Object> record = DataStore.table(entityName).get(id);
            if (record != null) {
                record.put("createorg", orgId);
            }
        }
    }
}
