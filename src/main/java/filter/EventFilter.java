/*
 * A singleton that remembers, per category or key, the last value it let through, with both checks
 * synchronized on the instance. A call returns false only when the key was seen before and the new
 * value equals the remembered one; otherwise it stores the new value and returns true.
 */
package filter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Drops an event or attribute that repeats, unchanged, the last one that passed for its category
 * or key.
 */
public class EventFilter {

    private static final EventFilter INSTANCE = new EventFilter();

    private final Map<String, Map<String, Object>> lastEvents = new HashMap<>();
    private final Map<String, String> lastAttributes = new HashMap<>();

    public static EventFilter getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isMapEventAllowed(String category, Map<String, Object> keyValues) {
        // containsKey matters because a stored null is a real value: a first null passes, and a
        // second null for the same category is dropped.
        if (lastEvents.containsKey(category) && Objects.equals(lastEvents.get(category), keyValues)) {
            return false;
        }
        // A copy is stored, so later changes to the caller's map cannot alter what the next call
        // compares against; equality is by map contents.
        lastEvents.put(category, keyValues == null ? null : new HashMap<>(keyValues));
        return true;
    }

    public synchronized boolean isAttributeAllowed(String key, String value) {
        if (lastAttributes.containsKey(key) && Objects.equals(lastAttributes.get(key), value)) {
            return false;
        }
        lastAttributes.put(key, value);
        return true;
    }
}
