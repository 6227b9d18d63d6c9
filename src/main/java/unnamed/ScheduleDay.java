package unnamed;

public class ScheduleDay {
}
