// Stand-in for the attendance base library's bill types (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums.bill;

import kd.bos.dataentity.resource.ResManager;

public enum BillTypeEnum {
    OVERTIMEBILL("加班", "BillTypeEnum_0");

    private final String name;
    private final String resKey;

    BillTypeEnum(String name, String resKey) {
        this.name = name;
        this.resKey = resKey;
    }

    public String getBillName() {
        return ResManager.loadKDString(name, resKey, "wtc-wtp-opplugin");
    }
}
