/*
 * Receives the SocketClient and handshake JSON when a connection completes.
 */
package net.valroza;

import org.json.JSONObject;

public interface ConnectListener {

    void onConnected( SocketClient client,JSONObject data);
}
