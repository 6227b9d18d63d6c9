// Stand-in for the cloud speech SDK (called members only): the text a session understood.
package cn.gardario.understander;

public class USCUnderstanderResult {

    private final String requstText;

    public USCUnderstanderResult(String requstText) {
        this.requstText = requstText;
    }

    public String getRequstText() {
        return requstText;
    }
}
