/*
 * Encrypts content with a random AES key and wraps that key with RSA, returning the wrapped key
 * either as raw bytes or as Base64 text. Content can be encrypted as a byte array, as a whole
 * stream read into memory, or streamed from one file to another. The receiving side parses a
 * Base64 PKCS#8 private key, unwraps the AES key with decryptKeyWithRSA, and then calls the
 * matching AES decrypt method. The lazily built singleton registers the BC provider and fills the
 * static CBC IV that every CBC call shares. Errors are either printed and rethrown, or wrapped in
 * C4TException with code C4TEncrypting.
 */
package com.renriren.eprocurement.tools.c4tNew.preparation.utils.security;

import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4tNew.preparation.exception.C4TExceptionCode;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.DigestInputStream;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SecuritateUtil {
	protected static final Logger log = LoggerFactory.getLogger(SecuritateUtil.class);
	
	/**
	 * Built on the first getInstance call, and building it is what sets AES_CBC_IV.
	 */
	private static SecuritateUtil instance = null;

	public static SecuritateUtil getInstance() {
		if (instance == null) {

			instance = new SecuritateUtil();
		}
		return instance;
	}

	/**
	 * Transformation names passed to Cipher.getInstance with provider "BC": RSA wraps AES keys,
	 * and AES and AES_CBC encrypt content.
	 */
	public static String RSA = "RSA/NONE/NoPadding";
	public static String AES = "AES/ECB/WithCTS";
	public static String AES_CBC = "AES/CBC/PKCS7Padding";
	/**
	 * Shared by every CBC encrypt and decrypt call, so CBC ciphertext made here decrypts only with
	 * this same IV; it is null until the constructor runs.
	 */
	static byte[] AES_CBC_IV;
	/**
	 * Bit length used by generateAESKey; 128 gives a 16-byte key.
	 */
	int keySize = 128;

	private SecuritateUtil() {
        
		// Each cipher lookup names "BC" explicitly and throws NoSuchProviderException if it is
		// missing, so the provider is added here when absent.
		if (Security.getProvider("BC") == null) {
			Security.addProvider(new BouncyCastleProvider());
		}

		try { 
			AES_CBC_IV = decodeHex("00000000000000000000000000000000");
		} catch (Exception e) {}
	}

	/**
	 * Parses each pair of hex digits into one byte, left to right: "0aff" gives {10, -1}, because
	 * parseInt returns 255 and byteValue wraps it to -1. An empty string gives an empty array,
	 * null or an odd length throws, and a non-hex pair makes parseInt throw NumberFormatException.
	 */
	private static byte[] decodeHex(String str) throws Exception {
		if (str != null) {
			if (0 == str.length() % 2) {
				Vector<Byte> byteVec = new Vector<Byte>();
				for (int x = 0; x < str.length(); x+=2) {
					byteVec
							.addElement(new Byte(new Integer(Integer.parseInt(
									str.substring(x, x + 2), 16)).byteValue()));
				}
				byte[] ctb = new byte[byteVec.size()];
				for (int i = 0; i < byteVec.size(); i++) {
					ctb[i] = byteVec.elementAt(i).byteValue();
				}
				return ctb;
			} else {
				throw new Exception(
						"decodeHex: input must be a multiple of 2");
			}

		} else {
			throw new Exception("decodeHex: input was null");
		}
	}
	
	/**
	 * Encrypts in a single doFinal with the ECB ciphertext-stealing transformation, which takes no
	 * IV; decryptWithAES reverses it.
	 */
	public final byte[] encryptWithAES(Key aesKey, byte[] plainFile)
			throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(AES, "BC");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey);
			return cipher.doFinal(plainFile);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * One-shot CBC encryption with the shared IV, in which PKCS7 always adds padding: 20 input
	 * bytes give 32, and 32 give 48. Any failure becomes a C4TException.
	 */
	public final byte[] encryptWithAES_CBC(Key aesKey, byte[] plainFile)
	throws C4TException {
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC, "BC");
			IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);

			return cipher.doFinal(plainFile);
		} catch (Exception e) {
			throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
		}
	}

	/**
	 * Reads the whole stream into one heap buffer and encrypts it in one doFinal. The caller's
	 * stream is closed here, and the size is cast to int, so the file must fit in a single array.
	 */
	public final byte[] encryptWithAES_CBC(Key aesKey, FileInputStream plainFile)
	throws C4TException {
		try {
			
			ByteBuffer mBuf = null;
			ByteBuffer mBufOut = null;
			
			try 
			{
				FileChannel fChan =   plainFile.getChannel();
				long fSize = fChan.size();

				mBuf = ByteBuffer.allocate((int) fSize);
				fChan.read(mBuf);
				// rewind puts the position back to 0 so that doFinal reads the bytes just loaded.
				mBuf.rewind();
				fChan.close();
				plainFile.close();

			} catch (IOException exc) {
				log.info("greska u baferima");
				log.error("bad buffering", exc);
				throw exc;
			}

			log.info("bad encoding 001");
			
			Cipher cipher = Cipher.getInstance(AES_CBC, "BC");
			IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
			log.info("bad encoding 002");
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);

			log.info("bad encoding 003 = " + cipher.getOutputSize(mBuf.capacity()));

            // getOutputSize returns the padded length, so a 100-byte file needs a 112-byte output
            // buffer.
            mBufOut = ByteBuffer.allocate(cipher.getOutputSize(mBuf.capacity()));

			log.info("bad encoding 00end");

            cipher.doFinal(mBuf, mBufOut);
            mBufOut.rewind();
			return mBufOut.array();
		} catch (Exception e) {
			e.printStackTrace();
			throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
		}
	}
	
	/**
	 * Reverses the byte-array encryptWithAES_CBC using the same transformation and IV, and doFinal
	 * strips the PKCS7 padding. A padding error caused by the wrong key or damaged data is printed
	 * and rethrown.
	 */
	public final byte[] decryptWithAES_CBC(Key aesKey, byte[] plainFile) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC, "BC");
			IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
			cipher.init(Cipher.DECRYPT_MODE, aesKey,ps);

			byte[] result = cipher.doFinal(plainFile);

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	public final byte[] decryptWithAES(Key aesKey, byte[] plainFile) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(AES, "BC");
			cipher.init(Cipher.DECRYPT_MODE, aesKey);
			byte[] result = cipher.doFinal(plainFile);

			return result;

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Makes a fresh random AES key of keySize bits; its getEncoded bytes are what
	 * encryptKeyWithRSA wraps.
	 */
	public final Key generateAESKey() throws Exception {
		// generez cheile pentru AES
		KeyGenerator keyGen = KeyGenerator.getInstance("AES", "BC");
		keyGen.init(keySize);
		return keyGen.generateKey();
	}

	/**
	 * Wraps the encoded bytes of key with pKey and returns the raw cipher bytes, which
	 * decryptKeyWithRSA(byte[], PrivateKey) turns back into a key.
	 */
	public final byte[] encryptKeyWithRSA(Key key, String publicKey, PublicKey pKey,String gg) throws Exception {
		try {
			// encrypting the AES key
			byte[] keyBytes = key.getEncoded();
			Cipher cipher = Cipher.getInstance(RSA, "BC");
			// init the cipher with key from RSA
			cipher.init(Cipher.ENCRYPT_MODE, pKey);
			return cipher.doFinal(keyBytes);

		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Takes the public key as Base64 X.509 text and returns Base64 text, which
	 * decryptKeyWithRSA(String, PrivateKey) accepts; with a 2048-bit key the cipher output is 256
	 * bytes before encoding.
	 */
	public final String encryptKeyWithRSA(Key key, String publicKey) throws C4TException {
		try {
			// encrypting the AES key
			PublicKey rsaKey = getPublicKeyFromString(publicKey);
			byte[] keyBytes = key.getEncoded();
			Cipher cipher = Cipher.getInstance(RSA, "BC");
			// init the cipher with key from RSA
			cipher.init(Cipher.ENCRYPT_MODE, rsaKey);
			return Base64Utils.base64Encode(cipher.doFinal(keyBytes));

		} catch (Exception e) {
			throw new C4TException(C4TExceptionCode.C4TEncrypting , e);
		}
	}

	/**
	 * Decodes the Base64 text to DER and parses it as an X.509 SubjectPublicKeyInfo with the
	 * default RSA KeyFactory. Bad Base64 or a non-RSA key becomes a C4TException.
	 */
	public static PublicKey getPublicKeyFromString(String key) throws C4TException {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64Utils.base64Decode(key));
			PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
			return publicKey;
		} catch (Exception e) {
			throw new C4TException(C4TExceptionCode.C4TEncrypting , e);
		}
	}
	
	/**
	 * Does the same for private keys, except that the decoded bytes must be PKCS#8 DER.
	 */
	public static PrivateKey getPrivateKeyFromString(String key) throws C4TException {
		try {
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");

			PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Base64Utils.base64Decode(key));
			PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
			return privateKey;
		} catch (Exception e) {
			throw new C4TException(C4TExceptionCode.C4TEncrypting , e);
		}
	}

	/**
	 * Decrypts the wrapped key with RSA and labels the resulting bytes as an AES key for
	 * decryptWithAES_CBC or decryptWithAES.
	 */
	public final Key decryptKeyWithRSA(byte[] key, PrivateKey pKey) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(RSA, "BC");
			// init the cipher with key from RSA
			cipher.init(Cipher.DECRYPT_MODE, pKey);
			byte[] keys = cipher.doFinal(key);
			SecretKeySpec keyS = new SecretKeySpec(keys, "AES");

			return keyS;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}
	
	/**
	 * Decodes Base64 first and otherwise matches the byte-array overload.
	 */
	public final Key decryptKeyWithRSA(String key, PrivateKey pKey) throws Exception {
		try {
			Cipher cipher = Cipher.getInstance(RSA, "BC");
			// init the cipher with key from RSA
			cipher.init(Cipher.DECRYPT_MODE, pKey);
			byte[] keys = cipher.doFinal(Base64Utils.base64Decode(key));
			SecretKeySpec keyS = new SecretKeySpec(keys, "AES");

			return keyS;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Creates a 2048-bit RSA pair with the default provider; the X.509 encoding of its public half
	 * is what getPublicKeyFromString parses after Base64 decoding.
	 */
	public KeyPair generatekeyPair() throws Exception {
		try {
			KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");

			keyGen.initialize(2048);
			KeyPair key = keyGen.generateKeyPair();

			return key;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			throw e;
		}

	}

	private PublicKey getPublicKey() throws GeneralSecurityException {
		KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
		// Initialize the key generator and generate a KeyPair
		SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
		keyGen.initialize(2048, random);
		KeyPair pair = keyGen.generateKeyPair();
		// Get the generated public key
		PublicKey pk = pair.getPublic();
		
		return pk;
	}
	
	/**
	 * Streams fname through a CipherOutputStream into encryptedFname in 2048-byte reads, so memory
	 * use does not grow with file size. The output equals what the byte-array CBC method gives for
	 * the same key.
	 */
	public final void encryptWithAES_CBC(Key aesKey, String fname, String encryptedFname)
	throws C4TException {
		final int DATA_BLOCK_SIZE = 2048;
		try {
			Cipher cipher = Cipher.getInstance(AES_CBC, "BC");
			IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
			cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);
			FileOutputStream fout = new FileOutputStream(encryptedFname);
			CipherOutputStream cout = new CipherOutputStream(fout, cipher);
		    BufferedInputStream bin = null;
		    try {
		    bin = new BufferedInputStream(new FileInputStream(fname));

		    byte[] buffer = new byte[DATA_BLOCK_SIZE];
		    int count;
		    while ((count = bin.read(buffer)) >= 0) {
		      cout.write(buffer, 0, count);
		    }
		    } finally {
		      // Closing cout runs doFinal, writes the last padded block and closes fout; the
		      // nested finally ensures this happens even if closing the input throws.
		      try {
		        if (bin != null) bin.close();
		      } finally {
		        cout.close();
		      }
		    }
		} catch (Exception e) {
			e.printStackTrace();
			throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
		}
	}
	
	/**
	 * Each read on the DigestInputStream updates SHA-256, and the digest is returned unfinished:
	 * the caller calls digest() to get the 32-byte hash, which also resets it.
	 */
	public MessageDigest getDigest(String fname)
			throws Exception {
		final int DATA_BLOCK_SIZE = 2048;
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		FileInputStream fin = new FileInputStream(fname);
		DigestInputStream din = new DigestInputStream(fin, digest);
		byte[] buffer = new byte[DATA_BLOCK_SIZE];
		try {
			// The loop body is empty because reading alone feeds the digest; the loop ends when
			// read returns -1.
			while (din.read(buffer) >= 0) {}
		} catch (Exception ex) {
			ex.printStackTrace();
			throw ex;
		} finally {
		    din.close();
		}	
		return digest;
	}

	/**
	 * Adds BC and then requests an AES/GCM cipher from it as a check. addProvider does nothing if
	 * BC is already present, and any failure is logged and rethrown unchecked.
	 */
	public static final void registerSecurityProvider() {
		try {
			log.info("Registering Bouncy Castle provider.");
			Security.addProvider(new BouncyCastleProvider());
			Cipher.getInstance("AES/GCM/NoPadding", "BC");
			
			log.info("Bouncy Castle provider is registered successfully.");
		} catch (Exception e) {
			log.error("Bouncy Castle provider NOT registered", e);
			throw new RuntimeException(e);
		}
	}
}
