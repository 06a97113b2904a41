/*
 * Carries one HTTP fetch outcome from the clients to their callbacks. It holds a validity flag,
 * the HTTP or custom code, the server date when the clocks disagree, the body text and an expiry
 * time.
 */
package app.weather;

public class FetchResult {

    /**
     * Starts true; the clients set it false when the body is empty or the status is not 200.
     */
    private boolean valid = true;

    private int code;
    private long date;
    private String alias = null;
    private String sourceUrl = null;
    private String text = null;
    /**
     * Stays -1 unless WeatherClient copies in the connection's expiration after a 200 reply.
     */
    private long expiration = -1;

    public int getCode() {
        return code;
    }

    public long getExpiration() {
        return expiration;
    }

    public String getText() {
        return text;
    }

    public long getDate() {
        return date;
    }

    public boolean isValid() {
        return valid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExpiration(long expiration) {
        this.expiration = expiration;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
