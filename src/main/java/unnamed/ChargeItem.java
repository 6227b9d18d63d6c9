package unnamed;

public class ChargeItem {
}
