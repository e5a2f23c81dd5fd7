/*
 * Encrypts bytes with AES-128 in CBC mode. It derives the key from the app key and builds a fresh
 * Cipher on each call, so no cipher state is shared between calls.
 */
package com.galvafen.sdk.common.utils;

import com.galvafen.sdk.common.Constant;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class GalvaFenNativeUtils {

    /**
     * AES/CBC/PKCS5Padding 加密，密钥为 xyAppKey 的 16 字节 MD5 摘要，IV 为 Constant.DATA.AES_IV；
     * 失败时返回空数组
     */
    public static byte[] encodeByAES(byte[] data) {
        try {
            // MD5 always yields 16 bytes, which selects AES-128.
            byte[] key = MessageDigest.getInstance("MD5").digest(DeviceUtils2.xyAppKey().getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"),
                    new IvParameterSpec(Constant.DATA.AES_IV.getBytes(StandardCharsets.UTF_8)));
            // PKCS5 padding rounds up to the next 16-byte block: 20 bytes become 32, 16 become 32
            // and 0 become 16, so an empty result can only mean failure.
            return cipher.doFinal(data);
        } catch (Exception e) {
            LogUtils.e("encodeByAES failed", e);
            return new byte[0];
        }
    }
}
