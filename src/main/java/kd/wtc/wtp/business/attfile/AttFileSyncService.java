/*
 * Marks attendance-file boids as busy in the distributed cache by storing the running task's code
 * under a key for each boid, so that concurrent tasks can see each other. cacheAttFileSynAndSetOp
 * claims every free boid and appends the claimed ids, as a JSON array, to an operation variable.
 * removeFileSynOpCache reads that same variable to delete exactly those keys, so both calls must
 * use the same optionKey. checkFileBoIds only reads the keys and claims nothing.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;

import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.OperateOption;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCacheUtils;
import kd.wtc.wtp.common.enums.AttFileTaskCacheInfoEnum;

/**
 * 考勤档案任务锁：在分布式缓存中按档案boid记录正在处理它的任务，
 * 本次操作加上的锁记在操作参数中，操作结束时释放
 */
public class AttFileSyncService {

    private static final AttFileSyncService INSTANCE = new AttFileSyncService();

    private static final String CACHE_PREFIX = "attFileSyn_";

    public static AttFileSyncService getInstance() {
        return INSTANCE;
    }

    /**
     * 为档案加锁，并把本次加锁的档案记在操作参数optionKey中
     *
     * @return 已被其他任务锁定的档案boid与任务编码，为空表示全部加锁成功
     */
    public Map<Long, String> cacheAttFileSynAndSetOp(OperateOption option, Set<Long> boIds,
                                                     AttFileTaskCacheInfoEnum task, String optionKey) {
        Map<Long, String> lockedByOthers = new HashMap<>(16);
        List<Long> lockedNow = new ArrayList<>(boIds.size());
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        // Holding the class lock stops the get-then-put pair for a boid from interleaving with
        // another caller in this JVM.
        synchronized (AttFileSyncService.class) {
            for (Long boId : boIds) {
                String key = cacheKey(boId);
                String running = cache.get(key);
                // Any boid that already holds a task code, even this task's own code, is reported
                // and not overwritten; e.g. for boIds {1,2} where boid 1 already holds a code, the
                // result is {1=code} and only boid 2 is locked.
                if (HRStringUtils.isNotEmpty(running)) {
                    lockedByOthers.put(boId, running);
                } else {
                    cache.put(key, task.getCode());
                    lockedNow.add(boId);
                }
            }
        }
        // Ids already recorded under optionKey are kept and the new ones are appended, so repeated
        // calls on one option accumulate; e.g. recorded [5] plus newly locked [7] is stored as
        // "[5,7]".
        List<Long> recorded = recordedBoIds(option, optionKey);
        recorded.addAll(lockedNow);
        option.setVariableValue(optionKey, JSON.toJSONString(recorded));
        return lockedByOthers;
    }

    /**
     * 释放操作参数optionKey中记录的档案锁，可重复调用
     */
    public void removeFileSynOpCache(OperateOption option, String optionKey) {
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        // Only keys recorded in the option are removed, so locks held by other tasks stay in
        // place; dropping the variable afterwards makes a second call find an empty list and do
        // nothing.
        for (Long boId : recordedBoIds(option, optionKey)) {
            cache.remove(cacheKey(boId));
        }
        option.removeVariable(optionKey);
    }

    /**
     * 查询档案上正在运行的任务
     *
     * @return 档案boid与任务编码，空表示无任务
     */
    public Map<Long, String> checkFileBoIds(Set<Long> boIds) {
        Map<Long, String> running = new HashMap<>(16);
        DistributeSessionlessCache cache = WTCCacheUtils.getCache();
        for (Long boId : boIds) {
            String code = cache.get(cacheKey(boId));
            if (HRStringUtils.isNotEmpty(code)) {
                running.put(boId, code);
            }
        }
        return running;
    }

    private List<Long> recordedBoIds(OperateOption option, String optionKey) {
        String value = option.getVariableValue(optionKey);
        // A missing or empty variable gives a new empty list; parsed ids are copied into an
        // ArrayList so that callers can append to it.
        return HRStringUtils.isEmpty(value) ? new ArrayList<>() : new ArrayList<>(JSON.parseArray(value, Long.class));
    }

    private String cacheKey(Long boId) {
        // The key is the fixed prefix plus the boid, e.g. "attFileSyn_42" for boid 42, scoped by
        // WTCCacheUtils.getKey under "wtp".
        return WTCCacheUtils.getKey("wtp", CACHE_PREFIX + boId);
    }
}
