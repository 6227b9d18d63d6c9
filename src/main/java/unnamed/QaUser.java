/*
 * Serializable row data for a talent: uid, mobile, resume, picture, name, money as text and an int
 * type, set and read without conversion.
 */
package unnamed;

import java.io.Serializable;

/** A talent (an expert who answers paid questions) as a question or list row shows him. */
public class QaUser implements Serializable {
    private String qAUid;
    private String mobile;
    private String resume;
    private String img;
    private String userName;
    private String money;
    private int type;

    /**
     * The field is spelled qAUid while the accessors say QaUid, so a mapper that works on field
     * names, as Gson does, reads and writes the key qAUid.
     */
    public String getQaUid() { return qAUid; }
    public void setQaUid(String qAUid) { this.qAUid = qAUid; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getResume() { return resume; }
    public void setResume(String resume) { this.resume = resume; }
    public String getImg() { return img; }
    public void setImg(String img) { this.img = img; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setMoney(String money) { this.money = money; }
    public void setType(int type) { this.type = type; }
}
