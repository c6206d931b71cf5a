/*
 * Wraps the JCA crypto calls the tool needs, mostly through the Bouncy Castle provider: AES key
 * generation; AES-CBC and AES ECB/CTS encryption of byte arrays or files; RSA wrapping and
 * unwrapping of AES keys; parsing of Base64 RSA keys; RSA key pair generation; and a SHA-256 file
 * digest. Instances come only from getInstance. Its first call registers the provider and fills
 * the static IV that every CBC method reads. The static key parsers need neither. Failures are
 * either printed and rethrown as is, or wrapped in a C4TException carrying
 * C4TExceptionCode.C4TEncrypting.
 */
package com.renriren.eprocurement.tools.c4t.preparation.utils.security;

import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TException;
import com.renriren.eprocurement.tools.c4t.preparation.exception.C4TExceptionCode;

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
import java.security.spec.EncodedKeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * All security functions performed by tool here
 *
 */
public final class SecuritateUtil {
    /**
     * Singleton created lazily on the first getInstance call and reused afterwards.
     */
    private static SecuritateUtil instance = null;

    public static SecuritateUtil getInstance() {
        if (instance == null) {
            instance = new SecuritateUtil();
        }
        return instance;
    }

    /**
     * Transformation strings for Cipher.getInstance. The RSA and AES ones are initialised without
     * an IV, while AES_CBC always uses AES_CBC_IV.
     */
    public static String RSA = "RSA/NONE/NoPadding";
    public static String AES = "AES/ECB/WithCTS";
    public static String AES_CBC = "AES/CBC/PKCS7Padding";
    /**
     * Shared by all instances and set by the constructor; the CBC methods use it for both
     * encryption and decryption.
     */
    static byte[] AES_CBC_IV;
    /**
     * Key length in bits for generateAESKey, so each key is 16 bytes.
     */
    int keySize = 128;

    private SecuritateUtil() {
        // The provider is added only if it is not already registered, so repeated construction
        // does not register it twice.
        if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        try {
            AES_CBC_IV = decodeHex("00000000000000000000000000000000");
        } catch (Exception e) {
        }
    }

    /**
     * Decode a hexadecimal string and place the [unhex'ed] data into a byte[] object.
     *
     * @param s
     *            - the string to hex-decode
     * @return - the byte[] contained in the string
     * @throws Exception
     */
    private static byte[] decodeHex(final String s) throws Exception {
        if (s == null) {
            throw new Exception("decodeHex: input was null");
        }

        // Each output byte takes two hex characters, so odd-length input is rejected before
        // parsing.
        if (s.length() % 2 != 0) {
            throw new Exception("decodeHex: input must be a multiple of 2");
        }

        final Vector byteVec = new Vector();

        for (int x = 0; x < s.length(); x = x + 2) {
            // Each pair is parsed in base 16 and narrowed to a byte, so "0a1b" gives {10, 27} and
            // "ff" gives 255, stored as -1. A non-hex character throws NumberFormatException.
            byteVec.addElement(new Byte((new Integer(Integer.parseInt(s.substring(x, x + 2), 16))).byteValue()));
        }

        final byte[] ctb = new byte[byteVec.size()];

        for (int i = 0; i < byteVec.size(); i++) {
            ctb[i] = ((Byte) byteVec.elementAt(i)).byteValue();
        }

        return ctb;
    }

    /**
     * Encrypts a text data element with an AES key.
     *
     * @param aesKey
     *            AES key
     * @param plainFile
     *            unencrypted data
     * @return encrypted data
     * @throws Exception
     */
    public final byte[] encryptWithAES(Key aesKey, byte[] plainFile) throws Exception {
        try {
            // ECB/CTS takes no IV. Any failure is printed and rethrown unchanged.
            Cipher cipher = Cipher.getInstance(AES, BouncyCastleProvider.PROVIDER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);
            byte[] encrypted = cipher.doFinal(plainFile);

            return encrypted;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public final byte[] encryptWithAES_CBC(Key aesKey, byte[] plainFile) throws C4TException {
        try {
            // With PKCS7 padding the output is padded up to the next multiple of 16 bytes, so 20
            // bytes of input give 32.
            Cipher cipher = Cipher.getInstance(AES_CBC, BouncyCastleProvider.PROVIDER_NAME);
            IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);
            byte[] encrypted = cipher.doFinal(plainFile);

            return encrypted;
        } catch (Exception e) {
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    public final byte[] encryptWithAES_CBC(Key aesKey, FileInputStream plainFile) throws C4TException {
        try {
            ByteBuffer mBuf = null;
            ByteBuffer mBufOut = null;

            // read the whole file into a buffer
            try {
                // The whole file is read into one heap buffer sized by the channel, with the size
                // cast to int. The caller's stream is closed here.
                FileChannel fChan = plainFile.getChannel();
                long fSize = fChan.size();
                mBuf = ByteBuffer.allocate((int) fSize);
                fChan.read(mBuf);
                // The buffer is rewound so the cipher reads from position 0 instead of from the
                // end left by the read.
                mBuf.rewind();
                fChan.close();
                plainFile.close();

            } catch (IOException exc) {
                System.out.println("greska u baferima");
                System.out.println(exc);
                throw exc;
            }
            System.out.println("bad encoding 001");
            // get an AES cipher object and encrypt the buffer of data
            Cipher cipher = Cipher.getInstance(AES_CBC, BouncyCastleProvider.PROVIDER_NAME);
            IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);
            System.out.println("bad encoding 002");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);
            System.out.println("bad encoding 003 = " + cipher.getOutputSize(mBuf.capacity()));
            // The output buffer is sized by getOutputSize, so a 100-byte file gets a 112-byte
            // buffer.
            mBufOut = ByteBuffer.allocate(cipher.getOutputSize(mBuf.capacity()));
            System.out.println("bad encoding 00end");
            cipher.doFinal(mBuf, mBufOut);
            mBufOut.rewind();

            // array() returns the whole backing array, whose length is the size computed above.
            byte[] encryptedData = mBufOut.array();
            return encryptedData;
        } catch (Exception e) {
            System.out.println("blalalala");
            e.printStackTrace();
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    /**
     * Decrypts a text data element with an AES key.
     *
     * @param aesKey
     *            AES key
     * @param plainFile
     *            encrypted data
     * @return unencrypted data
     * @throws Exception
     */

    public final byte[] decryptWithAES_CBC(Key aesKey, byte[] plainFile) throws Exception {
        try {
            // Decryption must use the same key and the same shared IV as encryption; the PKCS7
            // padding is stripped by doFinal, and failures are printed and rethrown.
            Cipher cipher = Cipher.getInstance(AES_CBC, BouncyCastleProvider.PROVIDER_NAME);
            IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);

            cipher.init(Cipher.DECRYPT_MODE, aesKey, ps);
            byte[] result = cipher.doFinal(plainFile);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public final byte[] decryptWithAES(Key aesKey, byte[] plainFile) throws Exception {
        try {
            // This is the counterpart of encryptWithAES and needs the same key and no IV.
            Cipher cipher = Cipher.getInstance(AES, BouncyCastleProvider.PROVIDER_NAME);

            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            byte[] result = cipher.doFinal(plainFile);

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public final Key generateAESKey() throws Exception {
        // Keys come from the Bouncy Castle provider at keySize bits.
        KeyGenerator keyGen = KeyGenerator.getInstance("AES", BouncyCastleProvider.PROVIDER_NAME);
        keyGen.init(keySize);

        return keyGen.generateKey();
    }

    public final byte[] encryptKeyWithRSA(Key key, String publicKey, PublicKey pKey, String gg) throws Exception {
        try {
            // The key's raw encoded bytes are encrypted with pKey, and the raw RSA output is
            // returned without Base64 encoding.
            byte[] keyBytes = key.getEncoded();

            Cipher cipher = Cipher.getInstance(RSA, BouncyCastleProvider.PROVIDER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, pKey);

            byte[] cipherText = cipher.doFinal(keyBytes);

            return cipherText;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public final String encryptKeyWithRSA(Key key, String publicKey) throws C4TException {
        try {
            // The Base64 public key is parsed first and the result is returned Base64-encoded;
            // decryptKeyWithRSA(String, PrivateKey) reverses this.
            PublicKey rsaKey = getPublicKeyFromString(publicKey);
            byte[] keyBytes = key.getEncoded();

            Cipher cipher = Cipher.getInstance(RSA, BouncyCastleProvider.PROVIDER_NAME);
            cipher.init(Cipher.ENCRYPT_MODE, rsaKey);

            byte[] cipherText = cipher.doFinal(keyBytes);

            return Base64Utils.base64Encode(cipherText);
        } catch (Exception e) {
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    public static PublicKey getPublicKeyFromString(String key) throws C4TException {
        try {
            // The default RSA KeyFactory is used, and the input must be Base64 of an X.509
            // SubjectPublicKeyInfo encoding.
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(Base64Utils.base64Decode(key));
            PublicKey publicKey = keyFactory.generatePublic(publicKeySpec);
            return publicKey;
        } catch (Exception e) {
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    public static PrivateKey getPrivateKeyFromString(String key) throws C4TException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // The input must be Base64 of a PKCS#8 encoding; any parse failure is wrapped in
            // C4TException.
            EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(Base64Utils.base64Decode(key));
            PrivateKey privateKey = keyFactory.generatePrivate(privateKeySpec);
            return privateKey;
        } catch (Exception e) {
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    @SuppressWarnings("resource")
    public final Key decryptKeyWithRSA(byte[] key, PrivateKey pKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(RSA, BouncyCastleProvider.PROVIDER_NAME);
            cipher.init(Cipher.DECRYPT_MODE, pKey);
            byte[] keys = cipher.doFinal(key);
            // The decrypted bytes are wrapped as an AES key, so the key length is whatever length
            // the RSA decryption returns.
            SecretKeySpec keyS = new SecretKeySpec(keys, "AES");

            return keyS;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @SuppressWarnings("resource")
    public final Key decryptKeyWithRSA(String key, PrivateKey pKey) throws Exception {
        try {
            Cipher cipher = Cipher.getInstance(RSA, BouncyCastleProvider.PROVIDER_NAME);
            cipher.init(Cipher.DECRYPT_MODE, pKey);
            // The input is Base64-decoded before RSA decryption, matching the String output of
            // encryptKeyWithRSA.
            byte[] keys = cipher.doFinal(Base64Utils.base64Decode(key));
            SecretKeySpec keyS = new SecretKeySpec(keys, "AES");

            return keyS;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public KeyPair generatekeyPair() throws Exception {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("RSA");
            // The default provider generates a 2048-bit RSA pair.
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
        // A fresh 2048-bit pair is made with the SUN SHA1PRNG; only the public half is returned
        // and the private half is discarded.
        SecureRandom random = SecureRandom.getInstance("SHA1PRNG", "SUN");
        keyGen.initialize(2048, random);
        KeyPair pair = keyGen.generateKeyPair();
        PublicKey pk = pair.getPublic();
        return pk;
    }

    public final void encryptWithAES_CBC(Key aesKey, String fname, String encryptedFname) throws C4TException {
        final int DATA_BLOCK_SIZE = 2048;
        try {
            Cipher cipher = Cipher.getInstance(AES_CBC, BouncyCastleProvider.PROVIDER_NAME);
            IvParameterSpec ps = new IvParameterSpec(AES_CBC_IV);

            cipher.init(Cipher.ENCRYPT_MODE, aesKey, ps);

            // Resources close in reverse order: the input file, then the cipher stream, whose
            // close writes the final padded block, then the output file.
            try (FileOutputStream fout = new FileOutputStream(encryptedFname);
                    CipherOutputStream cout = new CipherOutputStream(fout, cipher);
                    BufferedInputStream bin = new BufferedInputStream(new FileInputStream(fname))) {

                byte buffer[] = new byte[DATA_BLOCK_SIZE];
                int count;

                // Chunks of 2048 bytes are streamed until read returns -1, so a file of any size
                // is encrypted without loading it whole.
                while ((count = bin.read(buffer)) >= 0) {
                    cout.write(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new C4TException(C4TExceptionCode.C4TEncrypting, e);
        }
    }

    public MessageDigest getDigest(String fname) throws Exception {

        final int DATA_BLOCK_SIZE = 2048;
        // DigestInputStream updates this digest with every byte read. The caller gets the final
        // 32-byte hash by calling digest() on the returned object.
        MessageDigest digest = MessageDigest.getInstance("SHA-256");

        FileInputStream fin = new FileInputStream(fname);
        DigestInputStream din = new DigestInputStream(fin, digest);

        byte[] buffer = new byte[DATA_BLOCK_SIZE];

        try {
            while (din.read(buffer) >= 0) {
                // null loop body; use the updated digest off of din at the end
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        } finally {
            // The stream is closed whether reading succeeds or throws.
            din.close();
        }
        return digest;
    }
}
