/*
 * Checks that EventFilter passes an event or attribute only when its value differs from the last
 * one seen under that name. Maps are compared by content, a null map counts as a value, and each
 * name is tracked separately.
 */
package filter;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EventFilterTest {

    @Test
    public void dropsUnchangedRepeat() {
        EventFilter f = EventFilter.getInstance();
        Map<String, Object> m = new HashMap<>(Collections.singletonMap("a", 1));
        assertTrue(f.isMapEventAllowed("c", m));
        assertFalse(f.isMapEventAllowed("c", new HashMap<>(m)));
        assertTrue(f.isMapEventAllowed("d", m));
        m.put("a", 2);
        assertTrue(f.isMapEventAllowed("c", m));
        // Only the latest value per name is compared, so going back to 1 after 2 passes again.
        assertTrue(f.isMapEventAllowed("c", Collections.singletonMap("a", 1)));
        assertTrue(f.isMapEventAllowed("n", null));
        assertFalse(f.isMapEventAllowed("n", null));

        assertTrue(f.isAttributeAllowed("k", "v"));
        assertFalse(f.isAttributeAllowed("k", "v"));
        assertTrue(f.isAttributeAllowed("j", "v"));
        assertTrue(f.isAttributeAllowed("k", "w"));
        // k's last value is now w, so v passes again.
        assertTrue(f.isAttributeAllowed("k", "v"));
    }
}
