// Stand-in for the platform's dispatch of a business service of another app: each remote service
// is a stand-in class over the store, in the package services.
package kd.bos.servicehelper;

import kd.bos.exception.KDBizException;
import services.CoordinationService;

public class DispatchServiceHelper {
    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName,
                                          Object... params) {
        if ("wtc".equals(cloudId) && "wtis".equals(appId) && "ICoordinationService".equals(serviceName)) {
            return CoordinationService.invoke(methodName, params);
        }
        throw new KDBizException("no service " + cloudId + "." + appId + "." + serviceName);
    }
}
