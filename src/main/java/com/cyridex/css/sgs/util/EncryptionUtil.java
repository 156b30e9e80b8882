/*
 * RSA encryption and decryption of short strings, plus BCrypt password hashing. encrypt uses an
 * X.509 public key decoded from Constant.RSAPublicKey and returns Base64 ciphertext. decrypt uses
 * a PKCS#8 key from the literal in the code, and decryptRSAString uses the PKCS#1 text in
 * Constant.RSAPrivateKey. Each RSA method catches its own exceptions, logs them and returns null
 * or an empty string, so callers must check the result.
 */
package com.cyridex.css.sgs.util;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.RSAPrivateKeyStructure;
import org.bouncycastle.util.encoders.Base64;
import org.mindrot.jbcrypt.BCrypt;

public class EncryptionUtil {
    private static Logger logger = Logger.getLogger(EncryptionUtil.class);

    /**
     * 使用PKCS#1格式的私钥解密Base64编码的RSA密文，失败时返回""
     *
     * @param cipherText
     * @return
     */
    public static String decryptRSAString(String cipherText) {
        String ret = "";
        try {
            KeyFactory kf = KeyFactory.getInstance("RSA");

            // Only the modulus and private exponent are taken from the DER sequence, so the key is
            // used without its CRT parameters.
            ASN1Sequence as = (ASN1Sequence) ASN1Sequence.fromByteArray(Base64.decode(Constant.RSAPrivateKey));
            if (as != null) {
                RSAPrivateKeyStructure asn1PrivKey = new RSAPrivateKeyStructure(as);
                RSAPrivateKeySpec rsaPrivKeySpec = new RSAPrivateKeySpec(asn1PrivKey.getModulus(), asn1PrivKey.getPrivateExponent());
                PrivateKey rsaPriKey = kf.generatePrivate(rsaPrivKeySpec);
                // The padding must match the encrypting side, and the plaintext bytes are decoded
                // with the platform default charset.
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, rsaPriKey);
                byte[] deTestByte = cipher.doFinal(Base64.decode(cipherText));
                ret = new String(deTestByte);
            }
        } catch (Exception e) {
            logger.error("解析密码RSA字符错误！", e);
        }
        return ret;
    }

    /**
     * 解密
     *
     * @param password
     * @return
     */
    public static String decrypt(String password)  {
        try {
            byte[] pwd = org.apache.commons.codec.binary.Base64.decodeBase64(password);
            PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(org.apache.commons.codec.binary.Base64.decodeBase64("YOUR_PKCS8_PRIVATE_KEY"));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PrivateKey privateKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            // Plain "RSA" takes the provider default, which in the standard JDK provider is ECB
            // with PKCS1Padding; trim() then strips edge whitespace.
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            byte[] result = cipher.doFinal(pwd);
            return new String(result).trim();
        } catch (Exception e) {
            logger.error("the Decrypt have one exception", e);
            return null;
        }
    }

    /**
     * 加密
     *
     * @param password
     * @return
     */
    public static String encrypt(String password) {
        try {
            X509EncodedKeySpec x509EncodedKeySpec = new X509EncodedKeySpec(org.apache.commons.codec.binary.Base64.decodeBase64(Constant.RSAPublicKey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicKey = keyFactory.generatePublic(x509EncodedKeySpec);
            Cipher cipher = Cipher.getInstance("RSA");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // With PKCS#1 padding the plaintext may be at most key bytes minus 11, so 117 bytes
            // for a 1024-bit key. Longer input fails and returns null.
            byte[] result = cipher.doFinal(password.getBytes());
            return org.apache.commons.codec.binary.Base64.encodeBase64String(result);
        } catch (Exception e) {
            logger.error("the Encrypt have one exception", e);
            return null;
        }
    }

    /**
     * 使用BCrypt生成密码哈希，loginName未使用
     */
    public static String getEncryptedText(String loginName, String pd) {
        // gensalt() draws a new random salt per call, so equal passwords hash differently; verify
        // with checkPassword, not equals.
        return BCrypt.hashpw(pd, BCrypt.gensalt());
    }

    public static void main(String[] args) {
        System.out.println(encrypt("YOUR_TEST_PASSWORD"));
        System.out.println(decrypt("XG2qFTl3RP+Rj1lUxzSXXFyG0bKuoF6zWEv3w1hhlpP3t8KOL4kKmGt9L1r4XoKS4oSqkpmG/WGLdBQL2uuXvA=="));
    }


    /**
     * 校验明文密码与BCrypt哈希是否匹配，异常时返回false
     */
    public static boolean checkPassword(String newPass, String oldPass) {
        boolean isMatch;
        try {
            // newPass is the plaintext and oldPass the stored hash; a malformed hash makes checkpw
            // throw, which becomes false.
            isMatch = BCrypt.checkpw(newPass, oldPass);
        } catch (Exception e) {
            isMatch = false;
        }
        return isMatch;

    }
}
