// Stand-in for the HR rule engine's condition expression item (a JSON bean).
package kd.bos.ext.hr.ruleengine.infos;

public class ConditionExpressInfo {
    private String name;
    private String leftBracket;
    private String rightBracket;
    private String logical;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLeftBracket() {
        return leftBracket;
    }

    public void setLeftBracket(String leftBracket) {
        this.leftBracket = leftBracket;
    }

    public String getRightBracket() {
        return rightBracket;
    }

    public void setRightBracket(String rightBracket) {
        this.rightBracket = rightBracket;
    }

    public String getLogical() {
        return logical;
    }

    public void setLogical(String logical) {
        this.logical = logical;
    }
}
