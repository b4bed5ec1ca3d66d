// Stand-in for the attendance base library's remote service dispatch: each remote service is a
// stand-in class over the store, in the package services.
package kd.wtc.wtbs.business.servicehelper;

import kd.bos.exception.KDBizException;
import services.BRMPolicyService;
import services.ScheduleService;

public class WTCServiceHelper {
    /** A service of the HR middle platform. */
    public static Object invokeHRMPService(String appId, String serviceName, String methodName, Object[] params) {
        if ("brm".equals(appId) && "IBRMPolicyService".equals(serviceName)) {
            return BRMPolicyService.invoke(methodName, params);
        }
        throw new KDBizException("no service " + appId + "." + serviceName);
    }

    /** A service of the schedule (wts) app. */
    public static Object invokeWtcWtsBizService(String serviceName, String methodName, Object[] params) {
        if ("IScheduleService".equals(serviceName)) {
            return ScheduleService.invoke(methodName, params);
        }
        throw new KDBizException("no service wts." + serviceName);
    }
}
