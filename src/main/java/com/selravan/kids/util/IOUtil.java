/*
 * Reads a whole file into bytes, encodes an int as four big-endian bytes, builds a fresh file path
 * under the app's external "chat" folder, and wraps reads and writes on a secure string socket.
 * The read and write wrappers retry once after a KeyTimeoutException and stop on any other
 * exception. Every failure is printed rather than thrown, so callers get null back or nothing at
 * all.
 */
package com.selravan.kids.util;

import com.selravan.kids.component.MyApplication;
import com.selravan.kids.networknew.codec.KeyTimeoutException;
import com.selravan.kids.networknew.socket.SecureStringSocketEngine;
import com.selravan.kids.video.Logger;

import java.io.File;
import java.util.UUID;

import okio.BufferedSource;
import okio.Okio;

/**
 * IO操作工具类
 */
public class IOUtil {
    /**
     * Returns null when the file cannot be opened or read, and the inner finally still closes the
     * source if the read fails.
     */
    public static byte[] file2Bytes(String filename) {
        byte[] data = null;

        try {
            BufferedSource bufferedSource = Okio.buffer(Okio.source(new File(filename)));
            try {
                data = bufferedSource.readByteArray();
            } finally {
                bufferedSource.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Big-endian order puts the highest byte first, so 258 (0x00000102) gives {0, 0, 1, 2}, and a
     * negative value keeps its two's-complement bits.
     */
    public static byte[] wrapInt(int length) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (length >>> 24 & 0xff);
        bytes[1] = (byte) (length >>> 16 & 0xff);
        bytes[2] = (byte) (length >>> 8 & 0xff);
        bytes[3] = (byte) (length & 0xff);
        return bytes;
    }

    /**
     * Each call hashes a new UUID, so the folder usually differs between calls, and name becomes
     * the last path element.
     */
    public static String randomFilePath(String name) {
        File dir = makeDir(new File(MyApplication.getInstance().getExternalFilesDir(null), "chat"), UUID.randomUUID().toString());

        return new File(dir ,name).getPath();
    }

    /**
     * The hex of key.hashCode() is split every two characters, so "1a2b3c4d" becomes
     * "1a/2b/3c/4d". The loop adds 3 to i because each inserted slash makes the builder one
     * longer. The result of mkdirs is not checked.
     */
    private static File makeDir(File container, String key) {
        String hex = Integer.toHexString(key.hashCode());
        StringBuilder path = new StringBuilder(hex);
        for (int i = 2; i < path.length(); i += 3) {
            path.insert(i, "/");
        }
        File dir = new File(container, path.toString());
        dir.mkdirs();
        return dir;
    }

    /**
     * 写入数据，密钥超时时重试一次
     *
     * @param secureStringSocketEngine
     * @param buffer
     */
    public static void write(SecureStringSocketEngine secureStringSocketEngine, String buffer) {
        // flag allows one extra attempt, so a second KeyTimeoutException leaves the loop and the
        // buffer is not sent.
        boolean flag = true;
        do {
            try {
                secureStringSocketEngine.write(buffer);
                Logger.i(buffer);
                break;
            } catch (KeyTimeoutException e1) {
                e1.printStackTrace();
                if (flag) {
                    flag = false;
                    continue;
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        } while (true);
    }

    public static String read(SecureStringSocketEngine secureStringSocketEngine) {
        String receive = null;
        // receive is still null when both attempts time out or any other exception is thrown.
        boolean flag = true;
        do {
            try {
                receive = secureStringSocketEngine.read();
                Logger.i(receive);
                break;
            } catch (KeyTimeoutException e1) {
                e1.printStackTrace();
                if (flag) {
                    flag = false;
                    continue;
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        } while (true);
        return receive;
    }
}
