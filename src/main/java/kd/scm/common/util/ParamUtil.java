package kd.scm.common.util;

import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ParamUtil {
    /**
     * The application's system parameter as text, or null when it is not set.
     */
    public static String getSysCtrlParam(String appId, String paramKey) {
        Object value = SystemParamServiceHelper.loadAppParameterFromCache(appId, paramKey);
        return value == null ? null : String.valueOf(value);
    }
}
