/*
 * Registers a JCA provider named "AndroidKeyStore" that offers a KeyStore of that type and an AES
 * KeyGenerator, both backed by the one static map of keys. A key made through
 * KeyGenerator.getInstance("AES", "AndroidKeyStore"), initialised with a KeyGenParameterSpec, is
 * put there under the spec's alias, and KeyStore.getKey with that alias returns the same key.
 * Loading and storing the KeyStore do nothing, so nothing is written out or read back.
 */
package launch;

import android.security.keystore.KeyGenParameterSpec;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A stand-in for the device's "AndroidKeyStore" provider, which the host lacks (registered by
 * {@link Host#server()}): AES keys made by its KeyGenerator are kept in memory by alias, for the JVM's life.
 */
public class StandInKeyStore extends Provider {
	/**
	 * Static, so every Store instance and every Gen share it; generating again under the same
	 * alias replaces the earlier key.
	 */
	static final Map<String, Key> KEYS = new HashMap<>();

	public StandInKeyStore() {
		super("AndroidKeyStore", "1.0", "host stand-in");
		// JCA creates the named classes by reflection, so Store and Gen must stay public, static
		// and constructible without arguments.
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", Gen.class.getName());
	}

	/**
	 * Holds only secret keys, so every alias is a key entry and none is a certificate entry.
	 */
	public static class Store extends KeyStoreSpi {
		public Key engineGetKey(String a, char[] p) { return KEYS.get(a); }
		public Certificate[] engineGetCertificateChain(String a) { return null; }
		public Certificate engineGetCertificate(String a) { return null; }
		public Date engineGetCreationDate(String a) { return null; }
		public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) { KEYS.put(a, k); }
		public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
		public void engineSetCertificateEntry(String a, Certificate c) { throw new UnsupportedOperationException(); }
		public void engineDeleteEntry(String a) { KEYS.remove(a); }
		public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
		public boolean engineContainsAlias(String a) { return KEYS.containsKey(a); }
		public int engineSize() { return KEYS.size(); }
		public boolean engineIsKeyEntry(String a) { return KEYS.containsKey(a); }
		public boolean engineIsCertificateEntry(String a) { return false; }
		public String engineGetCertificateAlias(Certificate c) { return null; }
		public void engineStore(OutputStream o, char[] p) {}
		public void engineLoad(InputStream i, char[] p) {}
	}

	public static class Gen extends KeyGeneratorSpi {
		private String alias;

		/**
		 * Only the spec form of init is supported, and that form expects a KeyGenParameterSpec;
		 * any other spec fails the cast.
		 */
		protected void engineInit(SecureRandom r) { throw new UnsupportedOperationException(); }
		protected void engineInit(int n, SecureRandom r) { throw new UnsupportedOperationException(); }
		protected void engineInit(AlgorithmParameterSpec s, SecureRandom r) {
			alias = ((KeyGenParameterSpec) s).getKeystoreAlias();
		}
		protected SecretKey engineGenerateKey() {
			// 32 random bytes make a 256-bit AES key, whatever size the spec asks for.
			byte[] b = new byte[32];
			new SecureRandom().nextBytes(b);
			SecretKey k = new SecretKeySpec(b, "AES");
			KEYS.put(alias, k);
			return k;
		}
	}
}
