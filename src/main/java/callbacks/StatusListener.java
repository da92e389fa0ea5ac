/*
 * A one-method callback that receives an integer code and a text message.
 */
package callbacks;

public interface StatusListener {
    void onStatus(int code, String message);
}
