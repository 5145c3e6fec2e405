/*
 * Builds and opens a packed message. A JSON body is SM4-encrypted with a caller-supplied key and
 * signed with SM2 over its JSON text. The encrypted body, the signature and the SM4-encrypted key
 * are then joined into one hex string framed by two 8-digit length fields. erpEncryptAndSign
 * writes this format, and erpDecryptAndVerify reads it in reverse and returns the body only when
 * the signature checks; it needs the same symmetric key and the public key matching the signer's
 * private key.
 */
package kd.ebg.receipt.banks.bocom.cmp.utils;

import com.alibaba.fastjson.JSON;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;

public class SecretUtils {

    // Result layout: 8-digit key length + hex(signature | encrypted body | encrypted key) + 8-digit body length
    public static String erpEncryptAndSign(Map body,
                                     String symmetryKey,
                                     String custId,
                                     String privateKey) throws Exception {
        // The signature covers this JSON text, not the ciphertext, so the receiver must decrypt
        // before it can verify.
        String bodyJson = JSON.toJSONString(body);
        String encryptedBodyHex = SM4.getInstance().encryptErpNewSm4(bodyJson, symmetryKey);
        // The SM4 hex string is hex-encoded again, so each cipher byte becomes four bytes here.
        // For example, 20 bytes of JSON pad to 32 cipher bytes, which give 64 hex characters and
        // then 128 bytes.
        byte[] encryptedBodyBytes = encryptedBodyHex.getBytes(StandardCharsets.UTF_8);
        String encryptedBodyHexStr = Hex.encodeHexString(encryptedBodyBytes);
        byte[] encryptedBodyHexStrBytes = encryptedBodyHexStr.getBytes(StandardCharsets.UTF_8);
        byte[] sigBytes = SM2.getInstance().erpSign(bodyJson, privateKey);
        // A 16-byte key encrypts to 32 bytes, because padding adds a whole block. That gives 64
        // hex characters, so randomKeyLen is 64 and head reads 00000064.
        byte[] randomKeyBytes = SM4.getInstance().encryptSm4NoKey(symmetryKey).getBytes();
        int encryptedBodyLen = encryptedBodyHexStrBytes.length;
        int sigLen = sigBytes.length;
        int randomKeyLen = randomKeyBytes.length;
        byte[] combined =  new byte[sigLen + encryptedBodyLen + randomKeyLen];
        System.arraycopy(sigBytes, 0, combined, 0, sigLen);
        System.arraycopy(encryptedBodyHexStrBytes, 0, combined, sigLen, encryptedBodyLen);
        System.arraycopy(randomKeyBytes, 0, combined, sigLen + encryptedBodyLen, randomKeyLen);
        // Both lengths count bytes of combined, before the final hex step. The signature length is
        // not stored; the reader recovers it as whatever remains.
        String head = StringUtils.leftPad(String.valueOf(randomKeyLen), 8, '0');
        String tail = StringUtils.leftPad(String.valueOf(encryptedBodyLen), 8, '0');
        String middleHex = Hex.encodeHexString(combined);
        return head + middleHex + tail;
    }

    public static String erpDecryptAndVerify(String encrypted,
                                      String symmetryKey,
                                      String publicKey) throws Exception {
        // The two 8-digit fields are decimal. parseInt throws on non-digits, and input shorter
        // than 8 characters makes substring throw.
        String tail = encrypted.substring(encrypted.length() - 8);
        int encryptedBodyLen = Integer.parseInt(tail);

        String head = encrypted.substring(0, 8);
        int randomKeyLen = Integer.parseInt(head);

        String middleHex = encrypted.substring(8, encrypted.length() - 8);

        byte[] combined = Hex.decodeHex(middleHex.toCharArray());

        // If the stated lengths exceed the decoded bytes, sigLen goes negative and the array
        // allocation below throws.
        int sigLen = combined.length - encryptedBodyLen - randomKeyLen;

        byte[] sigBytes = new byte[sigLen];
        byte[] encryptedBodyHexStrBytes =  new byte[encryptedBodyLen];
        byte[] randomKeyBytes =  new byte[randomKeyLen];
        System.arraycopy(combined, 0, sigBytes, 0, sigLen);
        System.arraycopy(combined, sigLen, encryptedBodyHexStrBytes, 0, encryptedBodyLen);
        System.arraycopy(combined, sigLen + encryptedBodyLen, randomKeyBytes, 0, randomKeyLen);

        // These lines undo the extra hex layer added on encryption, turning the bytes back into
        // the SM4 hex string.
        String encryptedBodyHexStr = new String(encryptedBodyHexStrBytes);
        byte[] encryptedBodyHexBytes = Hex.decodeHex(encryptedBodyHexStr.toCharArray());
        String encryptedBodyHex = new String(encryptedBodyHexBytes);
        String decryptedBody = SM4.getInstance().decryptErpNewSm4(encryptedBodyHex, symmetryKey);
        byte[] bodyBytesForVerify = decryptedBody.getBytes(StandardCharsets.UTF_8);
        // A failed check, or any SM2 error, gives false. The method then returns a fixed error
        // string instead of throwing, so callers must compare the result rather than catch an
        // exception.
        boolean verifyOk = SM2.getInstance().erpSignVerify(bodyBytesForVerify, sigBytes, publicKey);
        if(verifyOk) {
            return decryptedBody;
        }else {
            return "IPCTERROR000001 ver fail";
        }
    }
}
