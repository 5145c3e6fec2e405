/*
 * Signs and verifies text with SM2 over SM3 using keys passed as Base64 strings. One lazily
 * created instance holds its own Bouncy Castle provider object and passes it straight to
 * KeyFactory and Signature, so nothing has to be registered globally. Signing parses a PKCS#8
 * private key, signs the UTF-8 bytes of the data, and rethrows any failure after logging it.
 * Verification parses an X.509 public key, checks raw bytes, and turns any failure into false.
 */
package kd.ebg.receipt.banks.bocom.cmp.utils;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import kd.ebg.receipt.common.framework.frame.EBGLogger;

import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class SM2 {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(SM2.class);
    private BouncyCastleProvider bouncyCastleProvider;
    /**
     * volatile is what makes the double-checked locking in getInstance work, so other threads
     * never see a half-built instance.
     */
    private static volatile SM2 instance = null;

    private SM2 () {
        this.bouncyCastleProvider = new BouncyCastleProvider();
    }
    public static SM2 getInstance() {
        if (instance == null) {
            synchronized (SM2.class) {
                if (instance == null) {
                    instance = new SM2();
                }
            }
        }
        return instance;
    }
    public byte[] erpSign(String data, String privateKey) throws Exception {
        try {
            byte[] privateKeyBytes = Base64.getDecoder().decode(privateKey);
            // Keys are parsed as plain "EC" keys because SM2 is an elliptic-curve scheme. The
            // algorithm itself is chosen by the OID string from GMObjectIdentifiers.
            KeyFactory keyFactory = KeyFactory.getInstance("EC", bouncyCastleProvider);
            PrivateKey pk = keyFactory.generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            String sigAlg = GMObjectIdentifiers.sm2sign_with_sm3.toString();
            Signature signature = Signature.getInstance(sigAlg, bouncyCastleProvider);
            signature.initSign(pk);
            signature.update(data.getBytes(StandardCharsets.UTF_8));
            return signature.sign();
        } catch(Exception e) {
            logger.error("签名失败", e);
            throw e;
        }
    }
    /**
     * The data arrives as bytes, so a caller checking text must encode it as UTF-8 to match what
     * erpSign signed. Any exception, such as bad Base64 or a malformed key, is logged and reported
     * as false, so a bad key looks the same as a wrong signature.
     */
    public boolean erpSignVerify(byte[] data, byte[] signature, String publicKeyBase64) throws Exception {
        try {
            byte[] publicKeyBytes = Base64.getDecoder().decode(publicKeyBase64);
            KeyFactory keyFactory = KeyFactory.getInstance("EC", bouncyCastleProvider);
            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(publicKeyBytes));

            String sigAlg = GMObjectIdentifiers.sm2sign_with_sm3.toString();

            Signature sig = Signature.getInstance(sigAlg, bouncyCastleProvider);
            sig.initVerify(publicKey);
            sig.update(data);
            return sig.verify(signature);
        } catch (Exception e) {
            logger.error("验签失败", e);
            return false;
        }
    }
}
