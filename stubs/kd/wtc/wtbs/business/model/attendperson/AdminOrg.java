// Stand-in for the attendance base library's 行政组织 model of attendance persons: one version of the master data.
package kd.wtc.wtbs.business.model.attendperson;

public class AdminOrg extends MasterDataModel {
    public AdminOrg(Long id) {
        super(id);
    }
}
