// Stand-in for the attendance base library's history-model effective-date validator (kd.wtc.wtbs):
// each registered reference to history-model base data must have become effective (firstbsed) on or
// before the row's own effective date (bsed); rows or references without dates pass.
package kd.wtc.wtbs.opplugin.web.his.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class WTCHisModelBsedValidator extends AbstractValidator {
    private final List<String> hisModelFields = new ArrayList<>();

    public void addHisModelFields(String[] fields) {
        hisModelFields.addAll(Arrays.asList(fields));
    }

    @Override
    public void validate() {
        for (ExtendedDataEntity extended : getDataEntities()) {
            DynamicObject row = extended.getDataEntity();
            Date bsed = row.getDate("bsed");
            for (String field : hisModelFields) {
                Object firstBsed = row.get(field + ".firstbsed");
                if (bsed != null && firstBsed instanceof Date && ((Date) firstBsed).after(bsed)) {
                    String name = row.getDataEntityType().getProperties().get(field).getDisplayName().getLocaleValue();
                    addErrorMessage(extended, ResManager.loadKDString("“{0}”的生效日期应早于或等于当前数据的生效日期。",
                            "WTCHisModelBsedValidator_0", "wtc-wtbs-opplugin", name));
                }
            }
        }
    }
}
