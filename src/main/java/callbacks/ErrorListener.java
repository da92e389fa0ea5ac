/*
 * A callback that receives an error as a message string.
 */
package callbacks;

public interface ErrorListener {
    void onError(String message);
}
