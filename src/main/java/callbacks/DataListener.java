/*
 * A callback that receives one string of data.
 */
package callbacks;

public interface DataListener {
    void onData(String data);
}
