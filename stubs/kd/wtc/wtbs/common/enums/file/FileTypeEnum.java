// Stand-in for the attendance base library's attendance-file types (kd.wtc.wtbs); only the members the plug-ins call.
package kd.wtc.wtbs.common.enums.file;

public enum FileTypeEnum {
    VCFILE("VC");

    private final String fileType;

    FileTypeEnum(String fileType) {
        this.fileType = fileType;
    }

    public String getFileType() {
        return fileType;
    }
}
