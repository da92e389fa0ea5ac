package app.crypto;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.aead.AeadFactory;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import es.i_2;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import static text.codec.XorCodec.xorDecodeToString;

/**
 * Encrypts and decrypts strings with an AEAD primitive whose keyset is protected
 * by a key in the Android keystore.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public class StringEncryptor {
	private static final String tagPrefix = xorDecodeToString( new byte[] {}, "" );;
	private static final String tagSuffix = xorDecodeToString( new byte[] {}, "" );;
    private final Aead aead;
	private static StringEncryptor instance;
	private final String packageName;

	
	/**
	 * Singleton instance getter
	 */
	public static synchronized StringEncryptor getInstance(Context context) throws GeneralSecurityException, IOException {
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
	    final String keystoreAlias = KeyStoreHelper.ensureKey(KeyStoreHelper.defaultSpec);
	    final KeyTemplate keyTemplate = KeyTemplates.get("AES256_SIV");
	    aead = AeadFactory.getPrimitive(new AndroidKeysetManager.Builder()
                    .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                    .withSharedPref(context, xorDecodeToString( new byte[] {}, "" ) + context.getPackageName(), xorDecodeToString( new byte[] {}, "" ) + context.getPackageName())
                    .withMasterKeyUri(xorDecodeToString( new byte[] {}, "" ) + keystoreAlias)
                .build()
                .getKeysetHandle());
	}

	public String encrypt(String plaintext, String associatedData) throws GeneralSecurityException {
		byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
		byte[] encryptedBytes = aead.encrypt(plaintextBytes, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
		return i_2.encode(encryptedBytes);
	}
	
	public String decrypt(String encryptedBytes, String associatedData) throws GeneralSecurityException {
		byte[] encryptedBytes0 = i_2.decode(encryptedBytes, 0);
		byte[] decryptedBytes = aead.decrypt(encryptedBytes0, TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
		CharBuffer r = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(decryptedBytes));
		return r.toString();
	}

}
