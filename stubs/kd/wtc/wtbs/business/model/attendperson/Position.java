// Stand-in for the attendance base library's 岗位 model of attendance persons: one version of the master data.
package kd.wtc.wtbs.business.model.attendperson;

public class Position {
    private final Long id;
    private final String number;
    private final String name;

    public Position(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
