package unnamed;

public class ResultImage {
}
