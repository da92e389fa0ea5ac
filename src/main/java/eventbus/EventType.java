/*
 * The event kinds that EventBus keys its listener lists on.
 */
package eventbus;

public enum EventType {
    ACTIVITY_RESUMED,
    ACTIVITY_PAUSED,
    NETWORK_CHANGED
}
