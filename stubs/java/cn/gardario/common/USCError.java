// Stand-in for the cloud speech SDK (called members only): an error reported at a session's end.
package cn.gardario.common;

public class USCError {

    private final String message;

    public USCError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
