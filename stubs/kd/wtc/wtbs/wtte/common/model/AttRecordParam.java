// Stand-in for the attendance base library's attendance-record system parameters; only the members the plug-ins call.
package kd.wtc.wtbs.wtte.common.model;

public class AttRecordParam {
    /** 已冻结的档案期间数据不允许修改 */
    private final boolean attefile;

    public AttRecordParam(boolean attefile) {
        this.attefile = attefile;
    }

    public boolean isAttefile() {
        return attefile;
    }
}
