/*
 * Operation plugin for the shift-swap base settings entity. It asks for every property of
 * "wtp_swshiftbaseset" to be loaded and registers SwShiftBaseSetValidator, which reads many of
 * those fields.
 */
package kd.wtc.wtp.opplugin.web.swshift.baseset;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.wtc.wtp.opplugin.web.swshift.validate.SwShiftBaseSetValidator;

/**
 * 换班配置信息操作插件
 */
public class SwShiftBaseOp extends HRDataBaseOp {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs args) {
        super.onPreparePropertys(args);
        MainEntityType baseSetEntity = EntityMetadataCache.getDataEntityType("wtp_swshiftbaseset");
        // 加载换班配置实体的所有字段
        for (IDataEntityProperty property : baseSetEntity.getProperties()) {
            // Each property name is added so that the switches, values and units the validator
            // reads are present on the loaded objects.
            args.getFieldKeys().add(property.getName());
        }
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.getValidators().add(new SwShiftBaseSetValidator());
    }

}
