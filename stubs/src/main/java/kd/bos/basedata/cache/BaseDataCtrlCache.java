/*
 * Stand-in for the platform (kd.bos): the cached use range of base data, by entity and org.
 */
package kd.bos.basedata.cache;

public class BaseDataCtrlCache {

    public static void clearBaseDataUseRange(String entityName, Long orgId) {
        BaseDataCtrlCacheMrg.clearCache("userange", entityName + orgId);
    }
}
