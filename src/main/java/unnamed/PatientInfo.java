/*
 * Serializable holder of a patient's personal fields, each kept as a string, so a PatientInfo can
 * be written with Java serialization as one object.
 */
package unnamed;

import java.io.Serializable;

/** A patient's own details as the doctor keeps them. */
public class PatientInfo implements Serializable {
    private String name;
    /**
     * Age is text, not a number, so no parsing or range check happens here, and an unset age stays
     * null.
     */
    private String age;
    private String sex;
    private String birthday;
    private String mobile;
    /** The record number. */
    private String patientNum;
    private String card;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public void setAge(String age) { this.age = age; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getBirthday() { return birthday; }
    public void setBirthday(String birthday) { this.birthday = birthday; }
    public String getMobile() { return mobile; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public String getPatientNum() { return patientNum; }
    public void setPatientNum(String patientNum) { this.patientNum = patientNum; }
    public void setCard(String card) { this.card = card; }
}
