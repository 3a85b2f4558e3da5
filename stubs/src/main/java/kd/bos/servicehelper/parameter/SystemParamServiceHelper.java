/*
 * Stand-in for the platform (kd.bos): app parameters per organisation, as the runner puts them in.
 */
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.param.AppParam;

public class SystemParamServiceHelper {

    /** App id -> org id as a string -> that org's parameters. */
    public static final Map<String, Map<String, Map<String, Object>>> PARAMS = new HashMap<>();

    public static Map<String, Map<String, Object>> loadBatchAppParameterByOrgFromCache(AppParam param, List<Long> orgIds) {
        Map<String, Map<String, Object>> appParams = PARAMS.getOrDefault(param.getAppId(), new HashMap<>());
        Map<String, Map<String, Object>> result = new HashMap<>();
        for (Long orgId : orgIds) {
            result.put(String.valueOf(orgId), appParams.getOrDefault(String.valueOf(orgId), new HashMap<>()));
        }
        return result;
    }
}
