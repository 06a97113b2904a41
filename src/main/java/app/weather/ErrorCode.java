/*
 * Holds the custom result code the clients set when the server clock and the device clock
 * disagree.
 */
package app.weather;

public enum  ErrorCode {
    LocalTimeNotMatchNetwork(1003,"Local time not match network!");

    private final int code;
    private final String message;

    ErrorCode(int i, String s) {
        code = i;
        message = s;
    }

    public int getCode() {
        return code;
    }
}
