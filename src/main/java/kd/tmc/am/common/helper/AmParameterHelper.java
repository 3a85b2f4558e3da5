/*
 * Reads the parameters of the am app for one organisation.
 */
package kd.tmc.am.common.helper;

import java.util.Collections;

import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.param.AppParam;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class AmParameterHelper {

    /**
     * The org's parameter under the key, true when it is true, "1" or "true".
     */
    public static boolean getAppBoolParameter(Long orgId, String key) {
        AppParam param = new AppParam();
        param.setViewType("08");
        param.setAppId(AppMetadataCache.getAppInfo("am").getId());
        Object value = SystemParamServiceHelper.loadBatchAppParameterByOrgFromCache(param, Collections.singletonList(orgId))
                .get(String.valueOf(orgId)).get(key);
        return value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }
}
