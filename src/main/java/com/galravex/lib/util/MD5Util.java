/*
 * Builds the two inputs of request signing: a map's entries as text sorted by key, and an
 * HMAC-SHA1 digest as hex.
 */
package com.galravex.lib.util;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helpers for signing request parameters.
 */
public class MD5Util {

    /**
     * The map sorted by key, in Map's {k=v, k2=v2} form.
     */
    public static String getParamsSerializeString(Map<String, Object> map) {
        // TreeMap sorts by the keys' natural order, so every key must be non-null and comparable
        // with the others, or the copy throws.
        return new TreeMap<>(map).toString();
    }

    /**
     * HMAC-SHA1 of data under key, as lowercase hex.
     */
    public static String hmacSha1Encrypt(String data, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        StringBuilder sb = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            // A negative byte formats as unsigned, so -1 gives ff and 10 gives 0a; every byte
            // yields two digits, 40 in all.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
