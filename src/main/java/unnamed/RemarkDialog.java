package unnamed;

public class RemarkDialog {
}
