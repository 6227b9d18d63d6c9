package unnamed;

public class ClinicSlot {
}
