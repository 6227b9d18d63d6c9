package unnamed;

public class PatientDetail {
}
