package unnamed;

public class ExpressionGridAdapter {
}
