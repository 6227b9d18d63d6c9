package unnamed;

public class CaseInfo {
}
