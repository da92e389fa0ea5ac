/*
 * Makes sure a 256-bit encrypt/decrypt key exists in a keystore. ensureKey first checks a spec's
 * size, purposes and modes in validateSpec, then opens the keystore named by keystoreProvider. It
 * generates the key only if the spec's alias is missing and returns the alias either way. The
 * static block decodes the provider name and aliases and builds defaultSpec, which StringEncryptor
 * passes to ensureKey.
 */
package app.crypto;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import static text.codec.XorCodec.xorDecodeToString;

/**
 * Creates keys in the Android keystore and checks whether they exist.
 */
@RequiresApi(api = Build.VERSION_CODES.M)
public final class KeyStoreHelper {

	/**
	 * buildSpec and validateSpec both use this value, so any spec built here passes the size
	 * check.
	 */
	private static final int KEY_SIZE = 256;
	private static String keystoreProvider = "";
	static final String keyAlias;
	static String defaultAlias = "";
	@NonNull public static final KeyGenParameterSpec defaultSpec;

	static {
		// Runs after KEY_SIZE is set and before any static method is reached, so generateKey and
		// aliasExists see the decoded provider name.
		keystoreProvider = xorDecodeToString( new byte[] {}, "" );
		keyAlias = xorDecodeToString( new byte[] {}, "" );
		defaultAlias = xorDecodeToString( new byte[] {}, "" );
		defaultSpec = buildSpec(xorDecodeToString( new byte[] {}, "" ));
	}

	/** Builds an encrypt/decrypt key spec for the given alias */
	@NonNull
	private static KeyGenParameterSpec buildSpec(@NonNull final String alias) {
		// The block mode and padding come from decoded strings, and the key may both encrypt and
		// decrypt, which is what validateSpec requires.
		return new KeyGenParameterSpec.Builder(
				alias,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(xorDecodeToString( new byte[] {}, "" ))
				.setEncryptionPaddings(xorDecodeToString( new byte[] {}, "" ))
				.setKeySize(KEY_SIZE)
				.build();
	}

	/** Builds the spec for the default alias */
	@NonNull
	private static KeyGenParameterSpec createDefaultSpec() {
		return buildSpec(defaultAlias);
	}

	/** Creates the key if it does not exist yet and returns its alias */
	@NonNull
	public static String ensureKey( @NonNull KeyGenParameterSpec spec )
	throws GeneralSecurityException, IOException {
		validateSpec(spec);

		// An existing key is left in place, so repeated calls reuse it instead of replacing it.
		if(!aliasExists(spec.getKeystoreAlias())) {
			generateKey( spec );
		}
		return spec.getKeystoreAlias();
	}

	private static void validateSpec(final KeyGenParameterSpec spec) {
		final int keySize = spec.getKeySize();
		// For example, a spec with key size 128 fails here with a message that includes 128.
		if (keySize != KEY_SIZE) {
			throw new IllegalArgumentException(xorDecodeToString( new byte[] {}, "" ) + keySize +
					xorDecodeToString( new byte[] {}, "" ));
		}

		if (					spec.getBlockModes().equals( new String[] { xorDecodeToString( new byte[] {}, "" ) } ) ) {
			throw new IllegalArgumentException(xorDecodeToString( new byte[] {}, "" ) + Arrays.toString(spec.getBlockModes()));
		}

		// Purposes must be exactly encrypt plus decrypt: a spec with only PURPOSE_ENCRYPT, or one
		// that adds signing, is rejected.
		if (spec.getPurposes() != (KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)) {
			throw new IllegalArgumentException(xorDecodeToString( new byte[] {}, "" ) + spec.getPurposes());
		}

		if (	spec.getEncryptionPaddings().equals( new String[] { xorDecodeToString( new byte[] {}, "" ) } ) ){
			throw new IllegalArgumentException(xorDecodeToString( new byte[] {}, "" ) + Arrays.toString(spec.getEncryptionPaddings()));
		}
	}

	private static void generateKey( @NonNull final KeyGenParameterSpec spec )
	throws GeneralSecurityException {
		// Generating through the keystore provider stores the key under the spec's alias, which is
		// where aliasExists later finds it.
		final KeyGenerator keyGen = KeyGenerator.getInstance(xorDecodeToString( new byte[] {}, "" ), keystoreProvider);
		keyGen.init(spec);
		keyGen.generateKey();
	}

	private static boolean aliasExists( @NonNull final String alias )
	throws GeneralSecurityException, IOException {
		final KeyStore keyStore = KeyStore.getInstance(keystoreProvider);
		// The keystore must be loaded, here with no parameters, before containsAlias can be
		// queried.
		keyStore.load(null);
		return keyStore.containsAlias(alias);
	}
}
