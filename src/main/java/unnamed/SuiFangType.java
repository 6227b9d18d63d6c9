package unnamed;

import java.io.Serializable;

/** A category of follow-up plans or patient-education items; the lists mark the chosen one. */
public class SuiFangType implements Serializable {
    private int id;
    private String name;
    public boolean selected;
    public boolean isSelect;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
