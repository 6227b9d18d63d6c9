package unnamed;

public class fp {
}
