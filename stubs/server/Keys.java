// Stand-in server for the watch cloud server: getkey and the SECRET frames.
package server;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * One appid to DES key table for every port. getkey answers the DES key encrypted with raw RSA
 * (no padding) under the client's public key. Up: "SECRET", appid length (4 bytes), appid,
 * DES-CBC (IV = key); down: "SECRET", DES-ECB; Base64 on the JSON port.
 */
class Keys {

    static final byte[] PREFIX = "SECRET".getBytes();
    static final long LIFETIME = 24L * 60 * 60 * 1000;

    private final SecureRandom random = new SecureRandom();
    private final Map<String, byte[]> keys = new ConcurrentHashMap<>();

    void forget() {
        keys.clear();
    }

    JsonObject getkey(String pubkey) throws Exception {
        byte[] der = Base64.getMimeDecoder().decode(pubkey);
        RSAPublicKey publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
        byte[] key = new byte[8];
        random.nextBytes(key);
        for (int i = 0; i < key.length; i++) {
            key[i] = (byte) ((key[i] & 0xfe) | (Integer.bitCount(key[i] & 0xfe) % 2 == 0 ? 1 : 0));
        }
        BigInteger c = new BigInteger(1, key).modPow(publicKey.getPublicExponent(), publicKey.getModulus());
        int size = (publicKey.getModulus().bitLength() + 7) / 8;
        byte[] raw = c.toByteArray();
        byte[] block = new byte[size];
        int n = Math.min(raw.length, size);
        System.arraycopy(raw, raw.length - n, block, size - n, n);

        String appid = "app" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        keys.put(appid, key);

        JsonObject result = new JsonObject();
        result.addProperty("appid", appid);
        result.addProperty("secretkey", Base64.getEncoder().encodeToString(block));
        result.addProperty("expires", System.currentTimeMillis() + LIFETIME);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("result", result);
        return reply;
    }

    static boolean isSecret(byte[] frame) {
        if (frame.length < PREFIX.length) {
            return false;
        }
        for (int i = 0; i < PREFIX.length; i++) {
            if (frame[i] != PREFIX[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * The key of a SECRET frame's appid, null when unknown.
     */
    byte[] keyOf(byte[] frame) {
        if (frame.length < 10) {
            return null;
        }
        int length = readInt(frame, 6);
        if (length < 0 || 10 + length > frame.length) {
            return null;
        }
        return keys.get(new String(frame, 10, length));
    }

    static byte[] open(byte[] frame, byte[] key, boolean base64) throws Exception {
        int start = 10 + readInt(frame, 6);
        byte[] body = new byte[frame.length - start];
        System.arraycopy(frame, start, body, 0, body.length);
        if (base64) {
            body = Base64.getMimeDecoder().decode(body);
        }
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
        return cipher.doFinal(body);
    }

    static byte[] seal(byte[] data, byte[] key, boolean base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "DES"));
        byte[] body = cipher.doFinal(data);
        if (base64) {
            body = Base64.getEncoder().encode(body);
        }
        byte[] frame = new byte[PREFIX.length + body.length];
        System.arraycopy(PREFIX, 0, frame, 0, PREFIX.length);
        System.arraycopy(body, 0, frame, PREFIX.length, body.length);
        return frame;
    }

    private static int readInt(byte[] b, int at) {
        return ((b[at] & 0xff) << 24) | ((b[at + 1] & 0xff) << 16) | ((b[at + 2] & 0xff) << 8) | (b[at + 3] & 0xff);
    }
}
