/*
 * RC4 stream cipher: initKey builds the 256-byte state from the key bytes, and RC4Base runs the
 * keystream over the data and XORs it in. XOR with the same keystream undoes itself, so one
 * routine serves both directions. encryptRC4 returns Base64 text, so its output must be
 * Base64-decoded before decryptRC4 with the same key restores the bytes.
 */
package com.green.booster.netlib.util;

import Decoder.BASE64Encoder;

public class RC4 {

    /**
     * 解密
     *
     * @param data 二进制数据
     * @param key  密钥字符串
     * @return 解密后的二进制数组
     */
    public static byte[] decryptRC4(byte[] data, String key) {
        if (data == null) {
            return null;
        }

        return RC4Base(data, key);
    }

    /**
     * 加密
     *
     * @param src 二进制数据字符串
     * @param key 密钥字符串
     * @return 加密后的二进制数组
     */
    private static byte[] encry_RC4_byte(String src, String key) {
        if (src == null) {
            return null;
        }

        // getBytes uses the platform default charset, so the decrypting side must turn the bytes
        // back into text with the same charset.
        return RC4Base(src.getBytes(), key);
    }

    /**
     * 加密
     *
     * @param src 二进制数据字符串
     * @param key 密钥字符串
     * @return 加密后的二进制数组
     */
    private static byte[] encry_RC4_string(String src, String key) {
        if (src == null || key == null) {
            return null;
        }

        return encry_RC4_byte(src, key);
    }

    /**
     * KSA用于密钥编排
     *
     * @param key 密钥字符串
     * @return 编排后的S盒，密钥为空时返回null
     */
    private static byte[] initKey(String key) {

        byte[] bytekey = key.getBytes();
        byte[] s = new byte[256];
        for (int i = 0; i < 256; i++) {
            s[i] = (byte) i;
        }
        if (bytekey == null || bytekey.length == 0) {
            return null;
        }
        for (int i = 0, base = 0, j = 0; i < 256; i++) {
            // j walks the key cyclically, so a 3-byte key supplies bytes 0,1,2,0,1,2 and so on
            // across the 256 swaps; & 0xff keeps base in 0-255.
            base = base + (s[i] & 0xff) + (bytekey[j] & 0xff);
            base = base & 0xff;
            byte temp = s[i];
            s[i] = s[base];
            s[base] = temp;
            j = (j + 1) % bytekey.length;
        }

        return s;
    }

    /**
     * PRGA，用密钥流与数据逐字节异或
     * @param data 数据
     * @param key 密钥字符串
     * @return 处理后的二进制数组
     */
    private static byte[] RC4Base(byte[] data, String key) {
        // A fresh state is built on each call, so every message starts the keystream from its
        // first byte.
        byte[] s = initKey(key);

        byte[] CT = new byte[data.length];

        // 索引按 & 0xff 取 0-255 的无符号值
        byte i = 0;
        byte j = 0;
        for (int n = 0; n < data.length; n++) {
            // The byte cast wraps i: 127 + 1 becomes -128, which the mask reads as index 128, and
            // after 255 it wraps back to 0.
            i = (byte) (i + 1);
            j = (byte) ((j + s[(i & 0xff)]) & 0xff);
            byte a = s[(i & 0xff)];
            s[(i & 0xff)] = s[(j & 0xff)];
            s[(j & 0xff)] = a;
            byte b = (byte) (((s[(i & 0xff)]) + (s[(j & 0xff)])) & 0xff);
            CT[n] = (byte) (data[n] ^ s[(b & 0xff)]);
        }
        return CT;
    }

    public static String encryptRC4(String param, String customkey) {
        return new BASE64Encoder().encode(encry_RC4_string(param, customkey));
    }
}
