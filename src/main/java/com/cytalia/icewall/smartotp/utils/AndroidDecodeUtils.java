/*
 * Base64 helpers built on android.util.Base64: a validity check that uses the standard alphabet,
 * plus URL-safe encoding and decoding. The decoders return null for malformed input instead of
 * throwing.
 */
package com.cytalia.icewall.smartotp.utils;

import android.util.Base64;
import android.util.Log;

import com.cytalia.icewall.smartotp.Const;

import java.io.UnsupportedEncodingException;

public final class AndroidDecodeUtils {

    private AndroidDecodeUtils() {
    }

    /**
     * Base64の文字列かの確認を行うメソッド
     *
     * @param str 確認したい文字列
     * @return true or false
     */
    public static boolean checkBase64(String str) {
        // Null or empty input counts as not Base64, and no decode is attempted.
        if (str == null || str.length() == 0) {
            return false;
        }

        try {
            // The decoded bytes are thrown away; only whether the decoder throws matters.
            Base64.decode(str, Base64.DEFAULT);
        } catch (IllegalArgumentException ex) {
            // Base64 decode error.
            Log.w(Const.TAG, ex.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Base64エンコードメソッド
     *
     * @param str エンコードするテキストを対象とする
     * @return エンコードされた文字列
     */
    public static String base64EncodeToString(String str) {
        try {
            // The text is encoded from UTF-8 bytes, with '-' and '_' in place of '+' and '/', and
            // no line breaks are inserted.
            return Base64.encodeToString(str.getBytes(Const.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Base64デコードメソッド URL_SAFE.
     *
     * @param str データ
     * @return 文字列
     */
    public static String base64UrlDecodeToString(String str) {
        byte[] data;

        try {
            data = Base64.decode(str, Base64.URL_SAFE);
        } catch (IllegalArgumentException ex) {
            return null;
        }
        // The bytes become text in the platform default charset, not the UTF-8 that the encoder
        // uses.
        return new String(data);
    }

    /**
     * Base64デコードメソッド URL_SAFE.
     *
     * @param str データ
     * @return バイト配列
     */
    public static byte[] base64UrlDecodeToBytes(String str) {
        try {
            return Base64.decode(str, Base64.URL_SAFE);
        } catch (IllegalArgumentException ex) {
            // Malformed input gives null, so callers must check the result before using the array.
            return null;
        }
    }
}
