package unnamed;

public class ChatAdapter {
}
