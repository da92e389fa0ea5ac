/*
 * A callback told that a message arrived; no content is passed.
 */
package callbacks;

public interface MessageListener {
    void onMessage();
}
