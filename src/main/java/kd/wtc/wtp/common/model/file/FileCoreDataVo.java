/*
 * Wraps a map from an employment-record id to the FileSaveDto holding that record's core file
 * data.
 */
package kd.wtc.wtp.common.model.file;

import java.util.Map;

/**
 * 档案核心数据：任职经历ID与其核心数据
 */
public class FileCoreDataVo {

    /**
     * Null until set; the setter stores the given map rather than a copy.
     */
    private Map<Long, FileSaveDto> depempToFileCoreDataVo;

    public Map<Long, FileSaveDto> getDepempToFileCoreDataVo() {
        return depempToFileCoreDataVo;
    }

    public void setDepempToFileCoreDataVo(Map<Long, FileSaveDto> depempToFileCoreDataVo) {
        this.depempToFileCoreDataVo = depempToFileCoreDataVo;
    }
}
