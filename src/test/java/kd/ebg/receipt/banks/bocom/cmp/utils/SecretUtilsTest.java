/*
 * Checks SecretUtils' envelope: a body is encrypted under a 16-character symmetric key and signed
 * with an SM2 private key, then decrypted and verified with the matching public key. A fresh key
 * pair comes from BouncyCastle for each use, and keys are passed as Base64 of their encoded form.
 */
package kd.ebg.receipt.banks.bocom.cmp.utils;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSON;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

public class SecretUtilsTest {
    private static final String SYMMETRY_KEY = "0123456789abcdef";

    /**
     * Each test gets a new instance, so each one starts from the same two-field body.
     */
    private final Map<String, Object> body = new HashMap<>();

    public SecretUtilsTest() {
        body.put("busNum", "0000000000000001");
        body.put("startDate", "2026-12-16");
    }

    private static KeyPair sm2KeyPair() throws Exception {
        // This is an EC generator on the sm2p256v1 curve, with the BouncyCastle provider passed in
        // directly rather than installed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Test
    public void roundTripGivesTheBody() throws Exception {
        KeyPair keys = sm2KeyPair();
        String encrypted = SecretUtils.erpEncryptAndSign(body, SYMMETRY_KEY, "C0001", base64(keys.getPrivate().getEncoded()));
        // The decrypted text is compared with fastjson's serialisation of the same map, so the
        // check depends on both sides serialising the map the same way.
        assertEquals(JSON.toJSONString(body), SecretUtils.erpDecryptAndVerify(encrypted, SYMMETRY_KEY, base64(keys.getPublic().getEncoded())));
    }

    @Test
    public void bodySignedByAnotherKeyFailsVerification() throws Exception {
        String encrypted = SecretUtils.erpEncryptAndSign(body, SYMMETRY_KEY, "C0001", base64(sm2KeyPair().getPrivate().getEncoded()));
        // A wrong signer gives this fixed string instead of an exception, so a caller has to check
        // the returned text itself.
        assertEquals("IPCTERROR000001 ver fail",
                SecretUtils.erpDecryptAndVerify(encrypted, SYMMETRY_KEY, base64(sm2KeyPair().getPublic().getEncoded())));
    }

    /**
     * A wrong symmetric key makes decryption throw instead of returning the verify-failure string.
     */
    @Test(expected = Exception.class)
    public void wrongSymmetricKeyThrows() throws Exception {
        KeyPair keys = sm2KeyPair();
        String encrypted = SecretUtils.erpEncryptAndSign(body, SYMMETRY_KEY, "C0001", base64(keys.getPrivate().getEncoded()));
        SecretUtils.erpDecryptAndVerify(encrypted, "fedcba9876543210", base64(keys.getPublic().getEncoded()));
    }
}
