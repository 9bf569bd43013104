// Stands in for the host platform: application system parameters, as the host sets them.
package kd.bos.servicehelper.parameter;

import java.util.HashMap;
import java.util.Map;

public class SystemParamServiceHelper {
    private static final Map<String, Object> PARAMETERS = new HashMap<>();

    /** Host side: sets an application's parameter. */
    public static void setAppParameter(String appId, String name, Object value) {
        PARAMETERS.put(appId + "/" + name, value);
    }

    public static Object loadAppParameterFromCache(String appId, String name) {
        return PARAMETERS.get(appId + "/" + name);
    }
}
