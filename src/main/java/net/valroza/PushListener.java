/*
 * Callback interface that receives one PushMessage per call.
 */
package net.valroza;

import push.PushMessage;

public interface PushListener {

    void onPush(PushMessage message);
}
