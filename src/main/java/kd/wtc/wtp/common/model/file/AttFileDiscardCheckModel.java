/*
 * Parameter object for discarding attendance files: the file boids, whether the request comes from
 * coordination, the operate option, and the persons whose files carry the leave tag.
 */
package kd.wtc.wtp.common.model.file;

import java.util.List;

import kd.bos.dataentity.OperateOption;

/**
 * 考勤档案废弃参数
 */
public class AttFileDiscardCheckModel {

    /**
     * Boids of the files to discard; null until set, and the setter stores the given list itself.
     */
    private List<Long> fileBoIds;

    private boolean fromCoordination;

    private OperateOption option;

    /** 离职标签档案的人员，可重复 */
    private List<Long> leavePersonIds;

    public List<Long> getFileBoIds() {
        return fileBoIds;
    }

    public void setFileBoIds(List<Long> fileBoIds) {
        this.fileBoIds = fileBoIds;
    }

    public void setFromCoordination(boolean fromCoordination) {
        this.fromCoordination = fromCoordination;
    }

    public OperateOption getOption() {
        return option;
    }

    public void setOption(OperateOption option) {
        this.option = option;
    }

    /**
     * May hold the same person id more than once, so code that counts persons must deduplicate.
     */
    public List<Long> getLeavePersonIds() {
        return leavePersonIds;
    }

    public void setLeavePersonIds(List<Long> leavePersonIds) {
        this.leavePersonIds = leavePersonIds;
    }
}
