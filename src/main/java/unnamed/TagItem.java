package unnamed;

public class TagItem {
}
