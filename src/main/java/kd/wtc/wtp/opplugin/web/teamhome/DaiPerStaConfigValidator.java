/*
 * Validates each data entity before save in two passes. First, every listed entry collection goes
 * through the shared display check, and any non-empty message it returns becomes a fatal error.
 * Then the row counts of the entries are bounded.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtp.business.mobile.TeamHomeHelper;

/**
 * @Desc 保存前的校验处理类
 */
public class DaiPerStaConfigValidator extends HRDataBaseValidator {

	/**
	 * 需要校验的分录列表
	 */
	private static final List<String> CHECK_DISPLAY_LIST = Arrays.asList("entryentity", "rankentryentity", "chartentryentity");

	@Override
	public void validate() {
		// Both checks run on every entity, and an error from the first check does not stop the
		// second.
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			// 基础数据校验
			check(dataEntity);

			// 保存的校验
			checkSave(dataEntity);
		}
	}

	/**
	 * 重复数据、层级关系校验
	 * @param dataEntity 数据
	 */
	private void check(ExtendedDataEntity dataEntity) {
		for (String proName : CHECK_DISPLAY_LIST) {
			// 控制是否显示 && 开启重复性校验 需要校验该分录数据
			String displayMsg = TeamHomeHelper.checkDisplay(dataEntity.getDataEntity().getDynamicObjectCollection(proName), proName);
			if (HRStringUtils.isNotEmpty(displayMsg)) {
				this.addFatalErrorMessage(dataEntity, displayMsg);
			}
		}
	}

	/**
	 * Requires at least one row in the main entry and caps each of the three entries at 15 rows.
	 * The cap is only checked when the main entry has rows, so an empty main entry reports just
	 * the missing-row error.
	 */
	private void checkSave(ExtendedDataEntity dataEntity) {
		DataEntityPropertyCollection properties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
		IDataEntityProperty entryProperty = properties.get("entryentity");
		// Entity types without this entry skip the row checks entirely.
		if (entryProperty == null) {
			return;
		}
		DynamicObjectCollection entryEntity = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
		DynamicObjectCollection rankEntryEntity = dataEntity.getDataEntity().getDynamicObjectCollection("rankentryentity");
		DynamicObjectCollection chartEntryEntity = dataEntity.getDataEntity().getDynamicObjectCollection("chartentryentity");
		if (entryEntity.size() != 0) {
			// For example, 3 main rows with 16 chart rows fails, while 15 rows in each entry
			// passes.
			if (entryEntity.size() > 15 || rankEntryEntity.size() > 15 || chartEntryEntity.size() > 15) {
				this.addErrorMessage(dataEntity,
						ResManager.loadKDString("分录行数据不能超过上限值（15条）。",
								"DaiPerStaConfigValidator_0", "wtc-wtp-opplugin", new Object[0]));
			}
		} else {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请录入至少一条考勤统计分录数据。",
							"DaiPerStaConfigValidator_1", "wtc-wtp-opplugin", new Object[0]));
		}
	}
}
