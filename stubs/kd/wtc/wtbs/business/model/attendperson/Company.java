// Stand-in for the attendance base library's 公司 model of attendance persons: one version of the master data.
package kd.wtc.wtbs.business.model.attendperson;

public class Company extends MasterDataModel {
    public Company(Long id) {
        super(id);
    }
}
