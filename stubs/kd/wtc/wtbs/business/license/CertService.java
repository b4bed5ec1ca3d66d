// Stand-in for the licence server client. There is no licence server here, so every request is
// refused: the answer is always "forbidden". There is no key, setting or switch that changes this.
package kd.wtc.wtbs.business.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

public final class CertService {
    private CertService() {
    }

    /** Asks for licences of the ids; the answer always refuses. */
    public static Map<String, Object> certControl(String appId, String entityNumber, List<Long> ids, CertControlType type) {
        Map<String, String> msg = new HashMap<>(4);
        msg.put("infoType", "FORBIDDEN");
        msg.put("message", ResManager.loadKDString("许可校验未通过：无法取得许可服务器的授权，不能使用该功能。",
                "CertService_0", "wtc-wtbs-business"));
        msg.put("showMessage", "false");
        msg.put("showMessageType", "1");
        Map<String, Object> result = new HashMap<>(2);
        result.put("isforbidden", "true");
        result.put("msg", msg);
        return result;
    }
}
