package unnamed;

public class ResultListAdapter {
}
