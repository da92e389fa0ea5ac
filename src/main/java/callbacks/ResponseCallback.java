/*
 * A one-method callback that is handed a MessageCodec.Message through onResponse.
 */
package callbacks;

import protocol.MessageCodec;

public interface ResponseCallback {
    void onResponse(MessageCodec.Message message);
}
