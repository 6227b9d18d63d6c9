package unnamed;

public class DateRecord {
}
