package unnamed;

public class ChargeRecord {
}
