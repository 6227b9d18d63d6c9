package unnamed;

import java.io.Serializable;

/**
 * One step of a follow-up plan: after how many days (the server's "sname", typed as the step's
 * time) and what to do (the server's "sdata").
 */
public class SuifangItem implements Serializable {
    private int id;
    private String day;
    private String info;
    private String visitDate;

    public void setId(int id) { this.id = id; }
    public String getDay() { return day; }
    public void setDay(String day) { this.day = day; }
    public String getTime() { return day; }
    public void setTime(String time) { this.day = time; }
    public void setSname(String sname) { this.day = sname; }
    public String getInfo() { return info; }
    public void setInfo(String info) { this.info = info; }
    public void setSdata(String sdata) { this.info = sdata; }
    public void setVisitDate(String visitDate) { this.visitDate = visitDate; }
}
