// Stand-in for the attendance base library's 岗位 model of attendance persons: one version of the master data.
package kd.wtc.wtbs.business.model.attendperson;

public class Position extends MasterDataModel {
    public Position(Long id) {
        super(id);
    }
}
