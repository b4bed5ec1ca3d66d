// Stand-in for the attendance base library's 职位 model of attendance persons: one version of the master data.
package kd.wtc.wtbs.business.model.attendperson;

public class Job extends MasterDataModel {
    public Job(Long id) {
        super(id);
    }
}
