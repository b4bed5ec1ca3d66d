/*
 * Extends the common must-input checks with the trip config's three limit settings: advance, late
 * advance and after application. Each setting that is switched on needs both a number and a unit.
 * Missing ones are gathered into a single message built by getErrorMsg. A second check,
 * checkAdvanceAndAfterConf, then rejects a zero number unless its unit is "C".
 */
package kd.wtc.wtp.opplugin.web.tp;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtbs.common.util.third.collect.Lists;
import kd.wtc.wtp.opplugin.web.common.op.WtpMustInputOp;
import kd.wtc.wtp.opplugin.web.common.validator.WtpMustInputValidator;

/**
 * description:基本配置保存操作
 *
 */
public class TripConfigMustInputOp extends WtpMustInputOp {

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs args) {
		super.onPreparePropertys(args);
		// These nine fields are exactly what validate and checkAdvanceAndAfterConf read, so any
		// new limit setting must be added here too.
		args.getFieldKeys()
				.addAll(Lists.newArrayList("isadvanceapple", "advancenumber", "advanceunit", "islateadvanceapple",
						"lateadvancenumber", "lateadvanceunit", "isafterapple", "afternumber", "afterunit"));
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs args) {
		super.onAddValidators(args);
		args.addValidator(new WtpMustInputValidator() {
			@Override
			public void validate() {
				super.validate();
				ExtendedDataEntity[] dataEntities = this.getDataEntities();
				for (ExtendedDataEntity dataEntity : dataEntities) {
					this.validate(dataEntity);
				}
			}

			private void validate(ExtendedDataEntity dataEntity) {
				DynamicObject dy = dataEntity.getDataEntity();
				// Missing keys are collected across all three settings, so the entity gets one
				// message naming every gap instead of one error per field.
				List<String> nullPropKeys = Lists.newArrayListWithCapacity(16);
				boolean isAdvanceApple = dy.getBoolean("isadvanceapple");
				if (isAdvanceApple) {
					// Only null is rejected here, so a zero passes and is judged by
					// checkAdvanceAndAfterConf.
					Object advanceNumber = dy.get("advancenumber");
					if (null == advanceNumber) {
						nullPropKeys.add("advancenumber");
					}

					String advanceUnit = dy.getString("advanceunit");
					if (HRStringUtils.isEmpty(advanceUnit)) {
						nullPropKeys.add("advanceunit");
					}
				}
				boolean isLateAdvanceApple = dy.getBoolean("islateadvanceapple");
				// A switched-off setting is not checked at all, even if its number or unit is
				// blank.
				if (isLateAdvanceApple) {
					Object lateAdvanceNumber = dy.get("lateadvancenumber");
					if (null == lateAdvanceNumber) {
						nullPropKeys.add("lateadvancenumber");
					}

					String lateAdvanceUnit = dy.getString("lateadvanceunit");
					if (HRStringUtils.isEmpty(lateAdvanceUnit)) {
						nullPropKeys.add("lateadvanceunit");
					}
				}
				boolean isAfterApple = dy.getBoolean("isafterapple");
				if (isAfterApple) {
					Object afterNumber = dy.get("afternumber");
					if (null == afterNumber) {
						nullPropKeys.add("afternumber");
					}

					String afterUnit = dy.getString("afterunit");
					if (HRStringUtils.isEmpty(afterUnit)) {
						nullPropKeys.add("afterunit");
					}
				}
				if (WTCCollections.isNotEmpty(nullPropKeys)) {
					// getErrorMsg belongs to the outer operation, which is why the anonymous
					// validator calls it through TripConfigMustInputOp.this.
					this.addErrorMessage(dataEntity, TripConfigMustInputOp.this.getErrorMsg(dy, nullPropKeys));
				}
				// 校验只有考勤期间才可设置最大期限数为0。
				if (checkAdvanceAndAfterConf(dataEntity.getDataEntity())) {
					// This check runs regardless of the missing-field result, so one entity can
					// get both messages. A null number is skipped here because it was already
					// reported above.
					this.addErrorMessage(dataEntity,
							ResManager.loadKDString("只有考勤期间才可设置最大期限数为0。", "WtpMustInputOp_02", "wtc-wtp-opplugin", new Object[0]));
				}
			}
		});
	}

	/**
	 * 检查已开启的期限配置：单位不为"C"且数值为0时视为错误。
	 */
	private boolean checkAdvanceAndAfterConf(DynamicObject dy) {
		// Example: isafterapple true, any afterunit other than "C" and afternumber 0 make
		// afterError true. The same values with afterunit "C", or with a null afternumber, do not.
		boolean afterOpen = dy.getBoolean("isafterapple");
		boolean minAdvanceOpen = dy.getBoolean("isadvanceapple");
		boolean maxAdvanceOpen = dy.getBoolean("islateadvanceapple");

		String afterUnit = dy.getString("afterunit");
		String minAdvanceUnit = dy.getString("advanceunit");
		String maxAdvanceUnit = dy.getString("lateadvanceunit");
		BigDecimal afterValue = dy.getBigDecimal("afternumber");
		BigDecimal minAdvanceValue = dy.getBigDecimal("advancenumber");
		BigDecimal maxAdvanceValue = dy.getBigDecimal("lateadvancenumber");
		// compareTo is used rather than equals, so 0, 0.0 and 0.00 all count as zero whatever
		// their scale.
		boolean afterError= afterOpen && !HRStringUtils.equals("C", afterUnit) && afterValue!=null && afterValue.compareTo(BigDecimal.ZERO) == 0;
		boolean minAdvanceError= minAdvanceOpen && !HRStringUtils.equals("C", minAdvanceUnit) && minAdvanceValue!=null && minAdvanceValue.compareTo(BigDecimal.ZERO) == 0;
		boolean maxAdvanceError= maxAdvanceOpen && !HRStringUtils.equals("C", maxAdvanceUnit) && maxAdvanceValue!=null && maxAdvanceValue.compareTo(BigDecimal.ZERO) == 0;
		return afterError||minAdvanceError||maxAdvanceError;
	}

}
