/*
 * Computes an HMAC-SHA256 of a string under a string key and returns the first length characters
 * of its lowercase hex form.
 */
package misavia.pgrace;

import java.util.Formatter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class crypto {
    public static String hmacSha256(String secretKey, String value,int length) {
        Mac sha256_HMAC;
        try {
            sha256_HMAC = Mac.getInstance("HmacSHA256");
            SecretKeySpec secret_key = new SecretKeySpec(secretKey.getBytes(), "HmacSHA256");
            sha256_HMAC.init(secret_key);
        } catch(Exception e ) {
            // doFinal below would fail on the uninitialised Mac; the cause is passed on instead.
            throw new IllegalStateException(e);
        }
        byte[] mac_data = sha256_HMAC.doFinal(value.getBytes());
        return toHexString(mac_data,length);
    }
    private static String toHexString(byte[] bytes, int length) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        // Each byte gives two digits, so the full hex is 64 characters. A length of 8 returns the
        // first four bytes, and a length above 64 throws.
        return formatter.toString().substring(0,length);
    }
}
