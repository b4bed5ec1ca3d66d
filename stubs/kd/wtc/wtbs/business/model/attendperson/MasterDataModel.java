// Stand-in for the attendance base library's master-data model of attendance persons: one version
// of a company, admin org, position or job, by id.
package kd.wtc.wtbs.business.model.attendperson;

public class MasterDataModel {
    private final Long id;

    public MasterDataModel(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}
