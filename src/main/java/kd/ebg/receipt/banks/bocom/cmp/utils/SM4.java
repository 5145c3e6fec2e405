/*
 * Encrypts and decrypts with SM4 in ECB mode with PKCS5 padding through the Bouncy Castle
 * provider, which the static block registers under "BC". Ciphertext leaves as lowercase hex. One
 * lazily created instance carries a random 16-byte key that encryptSm4NoKey uses. The other
 * methods take the key as a string whose UTF-8 bytes become the SM4 key. getErpSymmetryKey derives
 * such a string from a customer id.
 */
package kd.ebg.receipt.banks.bocom.cmp.utils;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM4 {
    private static final String ALGORITHM = "SM4/ECB/PKCS5Padding";
    private static final String PROVIDER = "BC";
    private static volatile SM4 instance = null;

    static {
        // The provider must be registered before Cipher.getInstance looks it up by the name "BC".
        // The check keeps a second copy from being added.
        if (Security.getProvider(PROVIDER) == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
    }

    /**
     * Holds 16 bytes, the SM4 key size. The constructor fills it from SecureRandom, so its value
     * is new for every instance and therefore for every JVM run.
     */
    private final byte[] noKeyFixedKey =  new byte[16];

    private SM4() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(this.noKeyFixedKey);
    }

    public static SM4 getInstance() {
        if (instance == null) {
            synchronized (SM4.class) {
                if (instance == null) {
                    instance = new SM4();
                }
            }
        }
        return instance;
    }


    /**
     * ECB uses no IV, so the same data and key always give the same ciphertext. Padding always
     * adds 1 to 16 bytes; for example, 16 input bytes become 32.
     */
    private byte[] encrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }

    private byte[] decrypt(byte[] data, byte[] key) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, "SM4");
        Cipher cipher = Cipher.getInstance(ALGORITHM, PROVIDER);
        cipher.init(Cipher.DECRYPT_MODE, keySpec);
        return cipher.doFinal(data);
    }


    public String encryptSm4NoKey(String data) throws Exception {
        byte[] encrypted = encrypt(data.getBytes(StandardCharsets.UTF_8), this.noKeyFixedKey);
        return Hex.encodeHexString(encrypted);
    }


    // Key derived from the first 16 characters of the Base64-encoded customer id
    public String getErpSymmetryKey(String custId){
        // Base64 gives 4 characters for every 3 bytes, rounded up, so the substring needs custId
        // to have at least 10 UTF-8 bytes (10 bytes give 16 characters). With 9 bytes there are
        // only 12 characters and substring throws. The 16 ASCII characters taken here form a
        // 16-byte key.
        String enBase64 =  Base64.getEncoder().encodeToString(custId.getBytes(StandardCharsets.UTF_8));
        return enBase64.substring(0, 16);
    }

    public String encryptErpNewSm4(String data, String key) throws Exception {
        // SM4 takes a 16-byte key, so the key string must encode to exactly 16 UTF-8 bytes.
        byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = encrypt(data.getBytes(StandardCharsets.UTF_8), keyBytes);
        return Hex.encodeHexString(encrypted);
    }

    public String decryptErpNewSm4(String encryptedHex, String key) throws Exception {
        byte [] keyBytes =  key.getBytes(StandardCharsets.UTF_8);
        // The input is hex as produced by encryptErpNewSm4. decodeHex throws on an odd length or
        // on non-hex characters.
        byte[] encryptedBytes = Hex.decodeHex(encryptedHex.toCharArray());
        byte[] decrypted = decrypt(encryptedBytes, keyBytes);
        return new String(decrypted, StandardCharsets.UTF_8);
    }

}
