/*
 * Holds one offset shared by every thread: setNetworkTime updates it and getNetworkTime adds it
 * back to the local clock, which is returned unchanged until the first update.
 */
package app.log;

/**
 * The server's clock as last seen in a response's Date header, kept as an offset from the local
 * clock.
 */
public class NetworkTime {
    private static volatile long offset = 0;

    /**
     * serverDate is a response's Date header in milliseconds; 0 means the response had none and
     * is ignored.
     */
    public static void setNetworkTime(long serverDate) {
        if (serverDate > 0) {
            // Example: a Date 5,000 ms ahead of the local clock gives an offset of 5,000, and
            // later reads run 5,000 ms ahead until the next header arrives.
            offset = serverDate - System.currentTimeMillis();
        }
    }

    public static long getNetworkTime() {
        return System.currentTimeMillis() + offset;
    }
}
