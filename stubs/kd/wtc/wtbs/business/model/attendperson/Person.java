// Stand-in for the attendance base library's person part of an attendance-person model.
package kd.wtc.wtbs.business.model.attendperson;

public class Person {
    private final Long bid;
    private final String number;
    private final String name;

    public Person(Long bid, String number, String name) {
        this.bid = bid;
        this.number = number;
        this.name = name;
    }

    public Long getBid() {
        return bid;
    }

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
