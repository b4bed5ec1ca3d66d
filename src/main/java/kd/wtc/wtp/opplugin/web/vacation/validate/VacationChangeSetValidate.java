/*
 * Checks leave change type records on save: when a record is flagged as a cloud change type, each
 * row of its entry must have a type number, and each blank one adds a fatal error naming its row.
 */
package kd.wtc.wtp.opplugin.web.vacation.validate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

/**
 * @Description 先设置为必录
 */
public class VacationChangeSetValidate extends AbstractValidator {

  @Override
  public void validate() {
    ExtendedDataEntity[] dataEntities = this.getDataEntities();
    for (ExtendedDataEntity entity : dataEntities) {
      validate(entity);
    }
    
  }
  private void validate(ExtendedDataEntity extendedDataEntity) {
    DynamicObject dataEntity = extendedDataEntity.getDataEntity();
    boolean isCloudChangeType=dataEntity.getBoolean("iscloudchangetype");
    if (isCloudChangeType) {
      DynamicObjectCollection collection=dataEntity.getDynamicObjectCollection("entryentity");
      // With no rows there is nothing to check, so an empty entry passes.
      if (collection == null || collection.size() == 0) {
        return ;
      }
      for (int i = 0; i < collection.size(); i++) {
        DynamicObject entry = collection.get(i);
        String voTypeNumber=entry.getString("votypenumber");
        if (StringUtils.isBlank(voTypeNumber)) {
          // The row number is 1-based, so the first row reports 1.
          addFatalErrorMessage(extendedDataEntity,
              ResManager.loadKDString("第%s" + VacationChangeSetValidate.class.getSimpleName() + "_1",
                  "VacationChangeSetValidate_2", "wtc-wtp-opplugin", i + 1));
        }
      }
      
    }

  }
}
