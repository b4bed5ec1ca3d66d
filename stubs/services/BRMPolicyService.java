// Stand-in for a remote service, over the store. Its methods are written by the issue that
// first calls them; until then every call is refused.
package services;

import kd.bos.exception.KDBizException;

public final class BRMPolicyService {
    private BRMPolicyService() {
    }

    public static Object invoke(String methodName, Object[] params) {
        throw new KDBizException("no method BRMPolicyService." + methodName);
    }
}
