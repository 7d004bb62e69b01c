package com.zaltatro.showguys.framework.util.encoding;

import com.zaltatro.showguys.framework.encoding.Base64Codec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA encryption with a public key given as Base64 X.509 (SubjectPublicKeyInfo) text.
 */
public class RsaUtils {

    /**
     * Encrypts the UTF-8 bytes of plain with PKCS#1 v1.5 padding and returns the cipher text as
     * Base64. Line breaks in the key text are skipped by the decoder.
     */
    public static String encrypt(String plain, String publicKeyBase64) throws NoSuchAlgorithmException,
            InvalidKeySpecException, NoSuchPaddingException, InvalidKeyException, UnsupportedEncodingException,
            BadPaddingException, IllegalBlockSizeException {
        PublicKey key = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKeyBase64)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        return Base64Codec.encode(cipher.doFinal(plain.getBytes("UTF-8")));
    }
}
