package unnamed;

public class DateUtils2 {
}
