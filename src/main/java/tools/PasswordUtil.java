/*
 * encrypt and decrypt work as a pair around one Keystore AES key that key() creates on first use.
 * encrypt lets the cipher pick a fresh IV and puts it before the ciphertext and its 16-byte tag;
 * decrypt splits the first 12 bytes back off. Below API 23 both return their input unchanged.
 */
package tools;

import android.os.Build;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 保存在 prefs "user_info" 里的登录密码：AES/GCM 加密，密钥只在 Android Keystore 里（API 23 起）。
 * 存的是 Base64(12 字节 iv + 密文)。API 23 以前没有 Keystore 的 AES 密钥，照旧存原文。
 */
public class PasswordUtil {

	private static final String KEY_STORE = "AndroidKeyStore";
	private static final String KEY_ALIAS = "user_pass";
	private static final String CIPHER = "AES/GCM/NoPadding";

	// 要存的串；加密失败返回 ""（不存密码，下次启动不自动登录）
	public static String encrypt(String plain) {
		if (Build.VERSION.SDK_INT < 23) {
			return plain;
		}
		try {
			Cipher cipher = Cipher.getInstance(CIPHER);
			// No IV is passed, so the Keystore makes a random one for each call; getIV reads it
			// back so it can be stored.
			cipher.init(Cipher.ENCRYPT_MODE, key());
			byte[] iv = cipher.getIV();
			byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
			byte[] out = new byte[iv.length + data.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(data, 0, out, iv.length, data.length);
			// Size example: an 8-byte UTF-8 password gives 8 bytes of ciphertext plus a 16-byte
			// tag, 36 bytes with the IV, and 48 Base64 characters with no line breaks.
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	// 存的串 → 密码；解不开的（旧版存的原文）原样返回
	public static String decrypt(String stored) {
		if (Build.VERSION.SDK_INT < 23) {
			return stored;
		}
		try {
			byte[] in = Base64.decode(stored, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(CIPHER);
			// The 128-bit tag length matches the 16-byte tag that encrypt produces; bytes 0 to 11
			// are the IV.
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), "UTF-8");
		} catch (Exception e) {
			// Empty or too-short input also fails and comes back unchanged, e.g. the empty string
			// returns the empty string.
			return stored;
		}
	}

	private static Key key() throws Exception {
		KeyStore ks = KeyStore.getInstance(KEY_STORE);
		// The Android Keystore must be loaded with null before use; it has no file or password.
		ks.load(null);
		if (ks.containsAlias(KEY_ALIAS)) {
			// Reusing the alias keeps a single key, so strings encrypted earlier still decrypt; a
			// new key would make them unreadable.
			return ks.getKey(KEY_ALIAS, null);
		}
		KeyGenerator gen = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		gen.init(new KeyGenParameterSpec.Builder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
				.build());
		// The key is authorized only for GCM with no padding, matching CIPHER; another mode would
		// be rejected at cipher init.
		return gen.generateKey();
	}
}
