package unnamed;

public class ScheduleGridAdapter {
}
