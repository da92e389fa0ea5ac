/*
 * A process-wide singleton: subscribe files a listener under an EventType, and publish calls every
 * listener filed for that type, in subscription order, on the publishing thread. Both methods lock
 * the bus, but publish copies the list under the lock and calls listeners outside it. A listener
 * may therefore subscribe during delivery without a ConcurrentModificationException, and one added
 * that way only sees later events.
 */
package eventbus;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each published event to the listeners subscribed for its type.
 */
public class EventBus {

    public interface Listener {
        void onEvent(EventType type, Object data);
    }

    private static final EventBus INSTANCE = new EventBus();

    /**
     * A type with no subscriber has no entry, and duplicates are kept, so a listener subscribed
     * twice is called twice per event.
     */
    private final Map<EventType, List<Listener>> listeners = new EnumMap<>(EventType.class);

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public synchronized void subscribe(EventType type, Listener listener) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        list.add(listener);
    }

    public void publish(EventType type, Object data) {
        List<Listener> list;
        synchronized (this) {
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<Listener>();
        }
        for (Listener listener : list) {
            listener.onEvent(type, data);
        }
    }
}
