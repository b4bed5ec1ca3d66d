/*
 * Checks source configuration entities on save and submit. When the value comes from attendance
 * items, the item entry must hold 1 to 99 rows that share one data type. For every entity, the
 * name is limited by its GBK byte length.
 */
package kd.wtc.wtp.opplugin.web.teamhome;

import java.io.UnsupportedEncodingException;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;

public class DaiPerStaSourceValidator extends HRDataBaseValidator {
	private static final Log LOG = LogFactory.getLog(DaiPerStaSourceValidator.class);

	@Override
	public void validate() {
		String operateKey = this.getOperateKey();
		// 获取当前正在操作的数据
		for (ExtendedDataEntity dataEntity : this.getDataEntities()) {
			// Other operation keys pass without any check, and "save" falls through into the
			// "submit" case.
			switch (operateKey) {
				case "save":
				case "submit":
					//保存的校验
					checkSave(dataEntity);
			}
		}
    }

    private void checkSave(ExtendedDataEntity dataEntity) {
		String valTakMethod = dataEntity.getDataEntity().getString("valtakmethod");
		//值取得方法取值来源 为考勤项目
		if("1".equals(valTakMethod)){
			//保存分录录入
			checkAttItemEntry(dataEntity);
		}
		int nameLength = 0;
		try {
			// Length is counted in GBK bytes, not characters: 16 ASCII letters pass and 17 fail,
			// while 8 Chinese characters (2 bytes each) pass and 9 fail.
			nameLength = dataEntity.getDataEntity().getString("name").getBytes("GBK").length;
		} catch (UnsupportedEncodingException e) {
			LOG.warn("DaiPerStaSourceValidator.checkSave  name.getBytes error.", e);
		}
		if (nameLength > 16) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("“名称”最多录入16个字符。",
							"DaiPerStaCommValidator_3",
							"wtc-wtp-opplugin", new Object[0]));
		}
    }
    
    /**
     * 考勤项目录入分录保存校验
     * @param dataEntity
     */
    private void checkAttItemEntry(ExtendedDataEntity dataEntity){
    	DataEntityPropertyCollection properties = dataEntity.getDataEntity().getDynamicObjectType().getProperties();
    	IDataEntityProperty entryProperty = properties.get("entryentity");
    	if (entryProperty == null) {
			return;
		}
    	DynamicObjectCollection entryDys = dataEntity.getDataEntity().getDynamicObjectCollection("entryentity");
    	
    	// The empty and over-limit cases return early, so the data type check only runs when there
    	// are 1 to 99 rows.
    	if(entryDys.size() == 0){
    		this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请至少录入一行分录数据。",
							"DaiPerStaCommValidator_0",
							"wtc-wtp-opplugin", new Object[0]));
    		return;
    	}
    	
    	if(entryDys.size() > 99){
    		this.addErrorMessage(dataEntity,
					ResManager.loadKDString("分录最多支持添加99条数据。",
							"DaiPerStaCommValidator_1",
							"wtc-wtp-opplugin", new Object[0]));
    		return;
    	}

		// Counts the distinct data type strings across the rows; for example, two rows with
		// different types give 2 and fail.
		long dataTypeCount = entryDys.stream().map(entryDy -> entryDy.getString("attitem.datatype")).distinct().count();
		if (dataTypeCount > 1) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("分录各考勤项目的“数据类型”需保持一致。",
							"DaiPerStaCommValidator_2",
							"wtc-wtp-opplugin", new Object[0]));
		}
    }
}
