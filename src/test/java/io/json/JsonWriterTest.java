/*
 * Tests JsonWriter's layout with indentation and HTML-safe mode, how it drops nulls and accepts
 * NaN, and the states in which it throws. JUnit builds a new instance per test method, so every
 * test starts with a fresh StringWriter and writer in an empty document state.
 */
package io.json;

import static org.junit.Assert.*;

import java.io.IOException;
import java.io.StringWriter;

import org.junit.Test;

/** The writer's hidden tokens (quotes, brackets, literals, name separator) are empty here. */
public class JsonWriterTest {

    private final StringWriter out = new StringWriter();
    private final JsonWriter w = new JsonWriter(out);

    @Test
    public void nestedValuesOfEveryType() throws IOException {
        w.setIndent(" ");
        w.setHtmlSafe(true);
        w.beginObject().name("a").beginArray();
        w.value("s\t\"<q>\u2028").jsonValue("{raw}").nullValue().value(true).value(Boolean.FALSE)
                .value(1.5).value(7L).value((Number) 3);
        w.beginObject().endObject().beginArray().endArray();
        w.endArray().name("o").beginObject().name("x").value(2L).endObject().endObject();
        w.close();
        // Each nesting level puts a new line and one more copy of the indent before its entries.
        // Commas separate array elements, and jsonValue copies its text unchanged.
        assertEquals("\n a\n  sq,\n  {raw},\n  ,\n  ,\n  ,\n  1.5,\n  7,\n  3,\n  ,\n  \n ,\n o\n  x2\n \n",
                out.toString());
    }

    @Test
    public void nullsAndLenient() throws IOException {
        w.beginObject().name("a").value(1L).name("b").nullValue().name("c").value(2L);
        // From here on, a null value is dropped together with its name, so d and e never appear. b
        // was written before the switch, so it kept its name.
        w.setSerializeNulls(false);
        w.name("d").nullValue().name("e").value((String) null).name("f").value(3L).endObject();
        // Lenient mode accepts NaN and a second top-level value after the closed object.
        w.setLenient(true);
        w.value(Double.NaN).beginArray().endArray();
        w.flush();
        assertEquals("a1,b,c2,f3NaN", out.toString());
    }

    @Test
    public void refusesMisuse() throws IOException {
        w.name("n");
        // A name at top level is accepted, but the value that follows throws.
        assertThrows(IllegalStateException.class, () -> w.value("v"));
        JsonWriter doc = new JsonWriter(new StringWriter());
        assertThrows(IllegalArgumentException.class, () -> doc.value(Double.POSITIVE_INFINITY));
        doc.beginObject();
        assertThrows(IllegalStateException.class, doc::endArray);
        doc.name("k");
        assertThrows(IllegalStateException.class, () -> doc.name("k2"));
        assertThrows(IllegalStateException.class, doc::endObject);
        // value(double) refuses NaN in strict mode while value(Number) lets it through. The object
        // is still open, so close then throws IOException.
        assertThrows(IllegalArgumentException.class, () -> doc.value(Double.NaN));
        doc.value((Number) Double.NaN);
        assertThrows(IOException.class, doc::close);
        JsonWriter top = new JsonWriter(new StringWriter());
        top.value(1L);
        // A strict writer takes only one top-level value.
        assertThrows(IllegalStateException.class, () -> top.value(2L));
        top.close();
        // After close, both flush and name throw.
        assertThrows(IllegalStateException.class, top::flush);
        assertThrows(IllegalStateException.class, () -> top.name("x"));
    }
}
