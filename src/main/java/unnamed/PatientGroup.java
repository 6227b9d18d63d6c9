/*
 * Holds one patient category: its id, name, a count and the patients in it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A patient category with its patients. */
public class PatientGroup {
    private int id;
    private String name;
    private int count;
    /**
     * Starts as an empty list, so getPatients is non-null unless setPatients passes null. count is
     * a separate field and is not derived from this list's size.
     */
    private List<PatientItem> patients = new ArrayList<PatientItem>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public int getCount() { return count; }
    public void setCount(int count) { this.count = count; }
    public List<PatientItem> getPatients() { return patients; }
    public void setPatients(List<PatientItem> patients) { this.patients = patients; }
}
