package unnamed;

import java.io.Serializable;

/** What a push notification opens: the content type, its id or url, and for talents his uid. */
public class PushHomeBean implements Serializable {
    private String type;
    private int id;
    private String url;
    private String qaUid;
    /** For a 分答 push, its "from": "0" the question waits for the user's answer, "1" it is answered. */
    private String answerState;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public void setFrom(String from) { this.answerState = from; }
    public String getQaUid() { return qaUid; }
    public void setQaUid(String qaUid) { this.qaUid = qaUid; }
    public String getAnswerState() { return answerState; }
}
