/*
 * Computes a signature as the MD5 digest of the content with "&key=" and the key appended, then
 * hex-encodes it through HexUtil.
 */
package com.ixvaza.unionpay.component.util.encrypt;

import com.ixvaza.unionpay.component.util.HexUtil;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SignEncryptUtils {

    private SignEncryptUtils() {
    }

    /**
     * 签名：MD5(content + "&key=" + key)，大写十六进制
     */
    public static String encrypt(String content, String key) {
        try {
            // The string is encoded as UTF-8 before hashing. Java platforms must provide MD5, so
            // the wrapped checked exception is not expected in practice.
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((content + "&key=" + key).getBytes(Charset.forName("UTF-8")));
            return HexUtil.bytesToHex(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
