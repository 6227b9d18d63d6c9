package unnamed;

public class PatientPageData {
}
