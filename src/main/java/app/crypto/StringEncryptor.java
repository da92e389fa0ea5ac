/*
 * Provides one shared instance that turns strings into Base64 ciphertext and back. The constructor
 * makes sure the default keystore key exists through KeyStoreHelper. It then loads or creates an
 * AES256_GCM keyset that is stored in shared preferences named after the app package and wrapped
 * by that key. encrypt and decrypt both treat empty or null associated data as none, so matching
 * data must be given to both.
 */
package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AeadFactory;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;
import com.google.crypto.tink.subtle.Base64;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import static text.codec.XorCodec.xorDecodeToString;

/**
 * Encrypts and decrypts strings with an AEAD primitive whose keyset is protected
 * by a key in the Android keystore.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class StringEncryptor {
	private static final String tagPrefix = xorDecodeToString( new byte[] {}, "" );
	private static final String tagSuffix = xorDecodeToString( new byte[] {}, "" );
    private final Aead aead;
	private static StringEncryptor instance;
	private final String packageName;

	
	/**
	 * Singleton instance getter
	 */
	public static synchronized StringEncryptor getInstance(Context context) throws GeneralSecurityException, IOException {
		// The first caller's context builds the instance, and contexts passed in later calls are
		// ignored.
		if (instance == null) {
			instance = new StringEncryptor(context);
		}
		return instance;
	}
	
	/**
	 * Private constructor for singleton pattern
	 */
	private StringEncryptor(Context context) throws GeneralSecurityException, IOException {
		// Register the AEAD primitives
		AeadConfig.register();
	    packageName = context.getPackageName();
	    // Must run before the keyset manager is built, because the master key URI names this alias
	    // and the keyset is wrapped with that key.
	    final String keystoreAlias = KeyStoreHelper.ensureKey(KeyStoreHelper.defaultSpec);
	    // build() reads the keyset from the preference file if one is there; otherwise it
	    // generates one from the template and saves it.
	    aead = AeadFactory.getPrimitive(new AndroidKeysetManager.Builder()
                    .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                    .withSharedPref(context, xorDecodeToString( new byte[] {}, "" ) + context.getPackageName(), xorDecodeToString( new byte[] {}, "" ) + context.getPackageName())
                    .withMasterKeyUri(xorDecodeToString( new byte[] {}, "" ) + keystoreAlias)
                .build()
                .getKeysetHandle());
	}

	public String encrypt(String plaintext, String associatedData) throws GeneralSecurityException {
		byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
		// Null and empty associatedData both pass null here, so either one can later decrypt the
		// result.
		byte[] encryptedBytes = aead.encrypt(plaintextBytes, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
		return Base64.encode(encryptedBytes);
	}
	
	public String decrypt(String encryptedText, String associatedData) throws GeneralSecurityException {
		// Decrypting throws GeneralSecurityException if the text was changed or the associated
		// data differs from what was used for encryption.
		byte[] encryptedBytes = Base64.decode(encryptedText, Base64.DEFAULT);
		byte[] decryptedBytes = aead.decrypt(encryptedBytes, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
		// Bytes are read as UTF-8, matching the encoding used in encrypt.
		return StandardCharsets.UTF_8.decode(ByteBuffer.wrap(decryptedBytes)).toString();
	}

}
