/*
 * Serializable holder for one follow-up plan and its steps. Several accessors are aliases: getType
 * and getTypeId return the same int, and getPlanList, getItems, setPlanList and setPlans all read
 * or replace one list, so a value set under either name reads back under both.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

/** A follow-up plan: its name, type, the patient it is linked to, and its steps. */
public class SuifangPlanData implements Serializable {
    private int id;
    private String name;
    private String inTime;
    private boolean selected;
    private int type;
    private String typeName;
    /**
     * Starts as an empty string, so a plan never linked to a patient reads back as empty rather
     * than null.
     */
    private String patientName = "";
    /**
     * Stored as passed, not copied, so later changes to that list show here.
     */
    private ArrayList<SuifangItem> planList;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getInTime() { return inTime; }
    public void setInTime(String inTime) { this.inTime = inTime; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public int getType() { return type; }
    public int getTypeId() { return type; }
    public void setType(int type) { this.type = type; }
    public String getTypeName() { return typeName; }
    public void setTypeName(String typeName) { this.typeName = typeName; }
    public String getPatientName() { return patientName; }
    public void setPatientName(String patientName) { this.patientName = patientName; }
    public ArrayList<SuifangItem> getPlanList() { return planList; }
    public ArrayList<SuifangItem> getItems() { return planList; }
    public void setPlanList(ArrayList<SuifangItem> planList) { this.planList = planList; }
    public void setPlans(ArrayList<SuifangItem> plans) { this.planList = plans; }
}
