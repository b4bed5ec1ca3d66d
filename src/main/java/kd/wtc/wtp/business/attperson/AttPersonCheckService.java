/*
 * Checks, row by row, that a quota first effective date is not earlier than the earliest start
 * date among the person's current attendance files. Rows are keyed by an index, and each row's
 * person id and date arrive as JSON text. Rows without a usable person or date are skipped. One
 * batched file query then covers every remaining person, and each row is compared with its
 * person's earliest start. A failing row gets a localized message that names that start date.
 */
package kd.wtc.wtp.business.attperson;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.business.web.file.AttFileQueryServiceImpl;
import kd.wtc.wtbs.common.model.attfile.AttFileQueryParam;
import kd.wtc.wtbs.common.util.WTCInteDateUtil;
import kd.wtc.wtbs.common.util.WTCStringUtils;

/**
 * 考勤人员其他信息校验服务
 */
public class AttPersonCheckService {

    private static final AttPersonCheckService INSTANCE = new AttPersonCheckService();

    private AttPersonCheckService() {
    }

    public static AttPersonCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 定额首次生效日期校验：不得早于该人员当前考勤档案的最早开始日期
     *
     * @param checkMap 序号 -> {person: 人员id的JSON, qtfirsteffectdate: 日期的JSON或"null"}
     * @return 序号 -> 错误提示，通过的序号无值
     */
    public Map<Integer, String> checkQTFirstEffectDate(Map<Integer, Map<String, String>> checkMap) {
        // The same map is returned when nothing qualifies, so callers get an empty map rather than
        // null.
        Map<Integer, String> errMap = new HashMap<>(checkMap.size());
        Map<Integer, Long> personByIndex = new HashMap<>(checkMap.size());
        Map<Integer, Date> dateByIndex = new HashMap<>(checkMap.size());
        checkMap.forEach((index, values) -> {
            Long personId = parse(values.get("person"), Long.class);
            Date date = parse(values.get("qtfirsteffectdate"), Date.class);
            // A missing person or a person id of 0 means no person was chosen, and such a row
            // passes without a check.
            if (personId != null && personId != 0L && date != null) {
                personByIndex.put(index, personId);
                dateByIndex.put(index, date);
            }
        });
        // When no row is left to check, the file query is skipped entirely.
        if (personByIndex.isEmpty()) {
            return errMap;
        }
        // The values are collected into a set, so a person who appears on several rows is queried
        // only once.
        Map<Long, Date> fileStartByPerson = queryEarliestFileStart(new HashSet<>(personByIndex.values()));
        personByIndex.forEach((index, personId) -> {
            Date fileStart = fileStartByPerson.get(personId);
            // The comparison uses the strict before, so a date equal to the file start passes and
            // a date one day earlier fails; a person with no current file, or with no start date,
            // also passes.
            if (fileStart != null && dateByIndex.get(index).before(fileStart)) {
                errMap.put(index, ResManager.loadKDString("定额首次生效日期不得早于考勤档案开始日期 {0}。",
                        "AttPersonCheckService_0", "wtc-wtp-opplugin", WTCInteDateUtil.formatDateBySysTzAndUserFmt(fileStart)));
            }
        });
        return errMap;
    }

    /**
     * 人员当前版本考勤档案的最早开始日期
     */
    private Map<Long, Date> queryEarliestFileStart(Set<Long> personIds) {
        // Only current versions are queried, and only the three fields used below are loaded.
        AttFileQueryParam param = new AttFileQueryParam(false);
        param.setBeCurrent(Boolean.TRUE);
        param.setProperties("boid,attperson,startdate");
        param.setqFilter(new QFilter("attperson", "in", personIds));
        Map<Long, Date> startByPerson = new HashMap<>(personIds.size());
        for (DynamicObject file : AttFileQueryServiceImpl.getInstance().queryAttFiles(param)) {
            Date start = file.getDate("startdate");
            if (start != null) {
                // When a person has several current files, merge keeps the earlier of the two
                // start dates at each step, which leaves the earliest one.
                startByPerson.merge(file.getLong("attperson"), start, (a, b) -> a.before(b) ? a : b);
            }
        }
        return startByPerson;
    }

    private static <T> T parse(String json, Class<T> type) {
        // Null or empty text gives null without calling the JSON parser.
        return WTCStringUtils.isEmpty(json) ? null : JSON.parseObject(json, type);
    }
}
