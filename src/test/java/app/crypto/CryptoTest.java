/*
 * Checks that AesCipher and StringEncryptor fail in this environment. System.err is captured to
 * count the stack traces printed. Every AES call returns null, and an empty password returns
 * before anything is printed. StringEncryptor fails while its class initializes, and afterwards it
 * cannot be loaded at all.
 */
package app.crypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesStopsAtHiddenCharset() {
        PrintStream err = System.err;
        ByteArrayOutputStream caught = new ByteArrayOutputStream();
        // An autoflushing stream catches the printed traces; the finally puts the real System.err
        // back even if an assertion fails.
        System.setErr(new PrintStream(caught, true));
        try {
            assertNull(AesCipher.encrypt("text", ""));
            assertEquals("", caught.toString());
            assertNull(AesCipher.encrypt("text", "a-password-longer-than-16"));
            assertNull(AesCipher.decrypt("dGV4dA==", "pw"));
            assertNull(AesCipher.decrypt("dGV4dA==", null));
        } finally {
            System.setErr(err);
        }
        String log = caught.toString();
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is exactly the
        // number of UnsupportedEncodingException traces, here two.
        assertEquals(2, log.split("java.io.UnsupportedEncodingException", -1).length - 1);
        assertTrue(log.contains("java.lang.NullPointerException"));
    }

    @Test
    public void stringEncryptorStopsAtKeyStoreAlias() {
        // The first call fails in static initialization with an IllegalArgumentException cause.
        // The JVM then marks the class unusable, so the second call throws NoClassDefFoundError.
        Throwable first = assertThrows(ExceptionInInitializerError.class,
                () -> StringEncryptor.getInstance(RuntimeEnvironment.getApplication()));
        assertTrue(first.getCause() instanceof IllegalArgumentException);
        assertThrows(NoClassDefFoundError.class,
                () -> StringEncryptor.getInstance(RuntimeEnvironment.getApplication()));
    }
}
