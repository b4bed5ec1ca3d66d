/*
 * Decides which attendance files may be discarded and returns a reason list per file boid for
 * those that may not. Each file is looked up again by boid, so the decision rests on the stored
 * current version rather than on the row passed in.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

/**
 * 考勤档案废弃校验
 */
public class AttFileDiscardCheckService {

    private static final AttFileDiscardCheckService INSTANCE = new AttFileDiscardCheckService();

    private static final String PROJECT = "wtc-wtp-opplugin";

    public static AttFileDiscardCheckService getInstance() {
        return INSTANCE;
    }

    /**
     * 校验档案能否废弃：档案须存在且未废弃；模型指定了档案时只校验这些档案
     *
     * @return 档案boid与原因，不为空
     */
    public Map<Long, List<String>> checkDiscardFile(List<DynamicObject> files, AttFileDiscardCheckModel model, OperateOption option) {
        Map<Long, List<String>> result = new HashMap<>(16);
        for (DynamicObject file : files) {
            long boId = file.getLong("boid");
            // With no model, or a model without a boid list, every file is checked; otherwise
            // files outside the list are skipped and never appear in the result.
            if (model != null && model.getFileBoIds() != null && !model.getFileBoIds().contains(boId)) {
                continue;
            }
            DynamicObject stored = AttFileHelper.loadCurrentFile(boId);
            String msg = null;
            // Missing and already discarded are exclusive outcomes, so each passed row adds at
            // most one message.
            if (stored == null) {
                msg = ResManager.loadKDString("考勤档案不存在。", "AttFileDiscardCheckService_0", PROJECT);
            } else if (AttFileHelper.DISCARD_STATUS.equals(stored.getString("usablestatus"))) {
                msg = ResManager.loadKDString("考勤档案“{0}”已废弃，无需重复废弃。", "AttFileDiscardCheckService_1", PROJECT,
                        stored.getString("number"));
            }
            if (msg != null) {
                result.computeIfAbsent(boId, k -> new ArrayList<>()).add(msg);
            }
        }
        return result;
    }
}
