/*
 * Blocks discarding of attendance files that fail the discard checks. All entities are passed at
 * once to AttFileDiscardCheckService, together with the model given to the constructor and the
 * operation options. The service returns tips keyed by file boid, and each entity gets one fatal
 * error for every tip under its own boid.
 */
package kd.wtc.wtp.opplugin.web.attfile.validator;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.hr.hbp.opplugin.validator.HRDataBaseValidator;
import kd.wtc.wtbs.common.util.WTCCollections;
import kd.wtc.wtp.business.attfile.AttFileDiscardCheckService;
import kd.wtc.wtp.common.model.file.AttFileDiscardCheckModel;

public class AttFileBaseDiscardValidator extends HRDataBaseValidator {

    /**
     * Supplied by the caller and passed unchanged to the check service on each validation.
     */
    private AttFileDiscardCheckModel attFileDiscardCheckModel;

    public AttFileBaseDiscardValidator(AttFileDiscardCheckModel attFileDiscardCheckModel) {
        this.attFileDiscardCheckModel = attFileDiscardCheckModel;
    }

    @Override
    public void validate() {
        super.validate();
        ExtendedDataEntity[] extendedDataEntities = this.getDataEntities();
        List<DynamicObject> dataEntities = Arrays.stream(extendedDataEntities).map(ExtendedDataEntity::getDataEntity).collect(Collectors.toList());
        Map<Long, List<String>> checkResults = AttFileDiscardCheckService.getInstance().checkDiscardFile(dataEntities, attFileDiscardCheckModel, getOption());
        for (int i = 0; i < extendedDataEntities.length; i++) {
            ExtendedDataEntity extendedDataEntity = extendedDataEntities[i];
            // Results are matched by boid, so entities that share a boid get the same tips. An
            // entity whose boid has no entry, or only an empty list, passes.
            Long boid = extendedDataEntity.getDataEntity().getLong("boid");
            List<String> tipsList = checkResults.get(boid);
            if (WTCCollections.isNotEmpty(tipsList)) {
                for(String tips : tipsList){
                    addFatalErrorMessage(extendedDataEntity, tips);
                }
            }
        }
    }
}
