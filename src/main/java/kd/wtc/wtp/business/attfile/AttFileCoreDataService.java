/*
 * Reads employment records (hrpi_empposorgrel) into FileSaveDto objects and copies their ids onto
 * a file as references. getFileSaveDtoMapByEmpIds loads the records in one query and keys the
 * results by record id. initFileByFileSaveDto then writes one dto's ids onto the file and leaves a
 * field unchanged when the dto holds no id for it.
 */
package kd.wtc.wtp.business.attfile;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.business.util.WTCDynamicObjectUtils;
import kd.wtc.wtp.common.model.file.FileSaveDto;

/**
 * 档案核心数据：任职经历（hrpi_empposorgrel）上的人员、组织、岗位、职务等
 */
public class AttFileCoreDataService {

    private static final AttFileCoreDataService INSTANCE = new AttFileCoreDataService();

    private static final HRBaseServiceHelper EMP_POS_ORG_REL_HELPER = new HRBaseServiceHelper("hrpi_empposorgrel");

    public static AttFileCoreDataService getInstance() {
        return INSTANCE;
    }

    /**
     * 按任职经历取核心数据
     *
     * @return 任职经历ID与核心数据，不为空
     */
    public Map<Long, FileSaveDto> getFileSaveDtoMapByEmpIds(List<Long> empPosOrgRelIds) {
        // Ids with no matching record are simply absent from the map, so callers must handle a
        // missing key.
        Map<Long, FileSaveDto> result = new HashMap<>(16);
        // Null or empty input returns an empty map without a query.
        if (empPosOrgRelIds == null || empPosOrgRelIds.isEmpty()) {
            return result;
        }
        DynamicObject[] rels = EMP_POS_ORG_REL_HELPER.query("", new QFilter[]{new QFilter("id", "in", empPosOrgRelIds)});
        for (DynamicObject rel : rels) {
            FileSaveDto dto = new FileSaveDto();
            dto.setEmpPosOrgRelId(rel.getLong("id"));
            dto.setPersonId(WTCDynamicObjectUtils.getBaseDataId(rel, "person"));
            dto.setCompanyId(WTCDynamicObjectUtils.getBaseDataId(rel, "company"));
            dto.setAdminOrgId(WTCDynamicObjectUtils.getBaseDataId(rel, "adminorg"));
            dto.setPositionId(WTCDynamicObjectUtils.getBaseDataId(rel, "position"));
            dto.setJobId(WTCDynamicObjectUtils.getBaseDataId(rel, "job"));
            dto.setAgreedLocation(WTCDynamicObjectUtils.getBaseDataId(rel, "agreedlocation"));
            dto.setDepempId(WTCDynamicObjectUtils.getBaseDataId(rel, "depemp"));
            dto.setCmpempId(WTCDynamicObjectUtils.getBaseDataId(rel, "cmpemp"));
            result.put(dto.getEmpPosOrgRelId(), dto);
        }
        return result;
    }

    /**
     * 用核心数据填写档案的任职信息
     *
     * @param refDate 参照日期，可为空
     */
    public void initFileByFileSaveDto(FileSaveDto dto, DynamicObject file, Date refDate) {
        // Person is filled only when the file has none, so an existing person is kept; every field
        // set below is overwritten whenever the dto has an id for it.
        if (WTCDynamicObjectUtils.getBaseDataId(file, "person") == 0L && dto.getPersonId() != null) {
            file.set("person", WTCDynamicObjectUtils.getDy("hrpi_person", dto.getPersonId()));
        }
        setRef(file, "company", "haos_adminorghr", dto.getCompanyId());
        setRef(file, "adminorg", "haos_adminorghr", dto.getAdminOrgId());
        setRef(file, "position", "hbpm_positionhr", dto.getPositionId());
        setRef(file, "job", "hbjm_jobhr", dto.getJobId());
        setRef(file, "agreedlocation", "hbss_workplace", dto.getAgreedLocation());
        // The same employment record id feeds two fields backed by different entities,
        // hrpi_empposorgrel and wtp_depempjob.
        setRef(file, "hrpiempposorgrel", "hrpi_empposorgrel", dto.getEmpPosOrgRelId());
        setRef(file, "empposorgrel", "wtp_depempjob", dto.getEmpPosOrgRelId());
        setRef(file, "depemp", "hrpi_depemp", dto.getDepempId());
        setRef(file, "cmpemp", "hrpi_cmpemp", dto.getCmpempId());
    }

    private static void setRef(DynamicObject file, String field, String entity, Long id) {
        // Null and 0 both mean no value and leave the file's current reference in place.
        if (id != null && id != 0L) {
            file.set(field, WTCDynamicObjectUtils.getDy(entity, id));
        }
    }
}
