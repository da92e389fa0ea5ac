/*
 * Encrypts and decrypts text with a symmetric key derived from a password. Both methods first fit
 * the password to 16 characters, build a SecretKeySpec from its bytes and get a Cipher whose
 * transformation, provider and charsets come from decoded strings. encrypt returns Base64 text and
 * decrypt reads it back. Every failure yields null instead of an exception.
 */
package app.crypto;

import android.text.TextUtils;

import com.google.crypto.tink.subtle.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static text.codec.XorCodec.xorDecodeToString;

public class AesCipher {
	public static String encrypt(String text, String password) {
        try {
            // A null or empty password stops encryption at once with null, after a decoded message
            // is printed.
            if (TextUtils.isEmpty(password)) {
				System.out.print(xorDecodeToString( new byte[] {}, "" ));
                return null;
            }
            // Cut or pad the password to 16 characters for the key
            int strLen = password.length();
            if (strLen != 16) {
                // For example, a 20-character password keeps its first 16 characters, while a
                // 10-character one gets the decoded filler appended 6 times (padSize = 16 - 10).
                if (strLen > 16) {
                    password = password.substring(0, 16);
                }
                else {
                    int padSize = 16 - strLen;
                    for (int i = 0; i < padSize; i++) {
                        password += xorDecodeToString( new byte[] {}, "" );
                    }
                }
            }
			// The key bytes depend on the charset named here, so encrypt and decrypt must name the
			// same one to produce matching keys.
			byte[] raw = password.getBytes( xorDecodeToString( new byte[] {}, "" ) );
            SecretKeySpec key = new SecretKeySpec( raw, xorDecodeToString( new byte[] {}, "" ) );
			Cipher cipher = Cipher.getInstance( xorDecodeToString( new byte[] {}, "" ), xorDecodeToString( new byte[] {}, "" ) );
			cipher.init( Cipher.ENCRYPT_MODE, key );
			byte[] result = cipher.doFinal( text.getBytes( xorDecodeToString( new byte[] {}, "" ) ) );
            // decrypt reverses this encoding with Base64.decode before calling doFinal.
            return Base64.encode( result );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }

    public static String decrypt(String message, String password) {
        try {
            // Unlike encrypt, this has no empty check: an empty password is padded 16 times, and a
            // null one throws on length(), which the outer catch turns into null.
            int strLen = password.length();
            if (strLen != 16) {
                if (strLen > 16) {
                    password = password.substring(0, 16);
                }
                else {
                    int padSize = 16 - strLen;
                    for (int i = 0; i < padSize; i++) {
                        password += xorDecodeToString( new byte[] {}, "" );
                    }
                }
            }
			byte[] raw = password.getBytes( xorDecodeToString( new byte[] {}, "" ) );
            SecretKeySpec secretKey = new SecretKeySpec(raw, xorDecodeToString( new byte[] {}, "" ) );
            Cipher cipher = Cipher.getInstance( xorDecodeToString( new byte[] {}, "" ), xorDecodeToString( new byte[] {}, "" ) );
			cipher.init( Cipher.DECRYPT_MODE, secretKey );
            byte[] text = Base64.decode( message );
			byte[] original = null;
            // A failing doFinal, for instance with the wrong key, prints only the exception text
            // and returns null.
            try {
                original = cipher.doFinal( text );
				return new String( original, xorDecodeToString( new byte[] {}, "" ) );
			}
            catch ( Exception e ) {
                System.out.println(e.toString());
                return null;
            }
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
        return null;
    }
}
