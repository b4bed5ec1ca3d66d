// Stand-in for the attendance base library's result of an attendance-person check.
package kd.wtc.wtbs.business.model.attendperson;

import java.util.ArrayList;
import java.util.List;

public class AttendPersonCurrResult {
    private final List<AttendPersonCurrModel> attendPersonCurrModels = new ArrayList<>();

    public List<AttendPersonCurrModel> getAttendPersonCurrModels() {
        return attendPersonCurrModels;
    }
}
