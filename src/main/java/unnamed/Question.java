/*
 * Serializable holder of a paid question put to a talent. It keeps the talent's uid, the creation,
 * update and overdue times, money and several counters as text, the question content, two int
 * states, and the nested QaUser and Attachment. Each field is set and read through plain accessors
 * with no conversion.
 */
package unnamed;

import java.io.Serializable;

/** A paid question put to a talent, with his answer's audio when answered. */
public class Question implements Serializable {
    private int id;
    /**
     * Spelled qAUid as in QaUser, and only settable here. The talent's details are read through
     * getQaUser.
     */
    private String qAUid;
    private String createTime;
    private String updateTime;
    /**
     * Times are kept as the text given, and no date parsing happens in this class.
     */
    private String overdueTime;
    private String money;
    private String peopleNum;
    private String eavesdropsNum;
    private String residualTime;
    private String content;
    private String pointNumber;
    /** 0 question open, 1 answered. */
    private int mark;
    /** 1 when the viewer may hear the whole answer, 0 when he has not paid. */
    private int listenType;
    /**
     * Both nested types implement Serializable, which Java serialization of a Question requires. A
     * field type that did not would make writing the object fail.
     */
    private QaUser qaUser;
    /**
     * Null until setAttachment is called, so callers must check it before calling getLength.
     */
    private Attachment attachment;

    /** The recorded answer. */
    public static class Attachment implements Serializable {
        private int id;
        /**
         * The length stays text as given, and of the three fields only it has a getter.
         */
        private String length;
        private String url;

        public void setId(int id) { this.id = id; }
        public String getLength() { return length; }
        public void setLength(String length) { this.length = length; }
        public void setUrl(String url) { this.url = url; }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public void setQaUid(String qAUid) { this.qAUid = qAUid; }
    public String getCreateTime() { return createTime; }
    public void setCreateTime(String createTime) { this.createTime = createTime; }
    public void setUpdateTime(String updateTime) { this.updateTime = updateTime; }
    public void setOverdueTime(String overdueTime) { this.overdueTime = overdueTime; }
    public void setMoney(String money) { this.money = money; }
    public String getPeopleNum() { return peopleNum; }
    public void setPeopleNum(String peopleNum) { this.peopleNum = peopleNum; }
    public String getEavesdropsNum() { return eavesdropsNum; }
    public void setEavesdropsNum(String eavesdropsNum) { this.eavesdropsNum = eavesdropsNum; }
    public String getResidualTime() { return residualTime; }
    public void setResidualTime(String residualTime) { this.residualTime = residualTime; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getPointNumber() { return pointNumber; }
    public void setPointNumber(String pointNumber) { this.pointNumber = pointNumber; }
    public int getMark() { return mark; }
    public void setMark(int mark) { this.mark = mark; }
    public int getListenType() { return listenType; }
    public void setListenType(int listenType) { this.listenType = listenType; }
    public QaUser getQaUser() { return qaUser; }
    public void setQaUser(QaUser qaUser) { this.qaUser = qaUser; }
    public Attachment getAttachment() { return attachment; }
    public void setAttachment(Attachment attachment) { this.attachment = attachment; }
}
