// Stand-in for the attendance base library's base-data checks; only the members the plug-ins call.
package kd.wtc.wtbs.business.web;

import kd.bos.dataentity.resource.ResManager;

public final class DataBaseValidatorService {
    private static final int CARD_MAX_LENGTH = 30;

    private DataBaseValidatorService() {
    }

    /** The card number: required when the attendance mode needs one; letters and digits, at most 30. */
    public static String checkCard(String card, boolean mustInput) {
        if (card == null || card.trim().isEmpty()) {
            return mustInput ? ResManager.loadKDString("请填写考勤卡号。", "DataBaseValidatorService_0", "wtc-wtbs-business") : null;
        }
        if (card.length() > CARD_MAX_LENGTH || !card.matches("[A-Za-z0-9]+")) {
            return ResManager.loadKDString("考勤卡号只能由字母和数字组成，且不能超过30位。", "DataBaseValidatorService_1", "wtc-wtbs-business");
        }
        return null;
    }
}
