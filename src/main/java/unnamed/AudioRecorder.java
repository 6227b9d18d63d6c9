package unnamed;

public class AudioRecorder {
}
