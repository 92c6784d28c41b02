/*
 * Static helpers for Base32 seed coding, HTTP and HTTPS URL detection, SHA-256 hex hashing,
 * checking that a browser package is installed and enabled, building a labelled paragraph, and
 * converting between booleans and 0 or 1. decodeBase32 uses checkBase32 to reject text outside the
 * alphabet before it decodes.
 */
package com.cytalia.icewall.smartotp.utils;

import android.content.pm.PackageManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.apache.commons.codec.binary.Base32;
import org.apache.commons.lang3.StringUtils;

/**
 * ユーティリティクラス.
 */
public final class Utils {

    /**
     * httpsを指定するstring値です。
     */
    public static final String HTTPS_STR = "https";

    /**
     * httpを指定するstring値です。
     */
    public static final String HTTP_STR = "http";

    /**
     * 0xFF値を指定するint値です。
     */
    public static final int INT_0XFF = 0xff;

    /**
     * SHA-256 値を指定するstring値です。
     */
    public static final String SHA256 = "SHA-256";

    /**
     * コンストラクタ
     */
    private Utils() {

    }

    /**
     * Base32形式でデコードをすることを要求します。
     * @param str デコードする文字列
     * @return デコードしたバイト配列
     */
    public static byte[] decodeBase32(String str) {
        // A line length of 0 means the codec adds no line separators.
        Base32 base32 = new Base32(0); //NOPMD
        if (Utils.checkBase32(str)) {
            // The input is upper-cased first, so lower-case seeds decode the same as upper-case
            // ones.
            return base32
                    .decode(str.toUpperCase(Locale.ENGLISH));
        } else {
            // Not in Base32 format.
            throw new IllegalArgumentException("Seed value is incorrect");
        }
    }


    /**
     * Base32形式でエンコードをすることを要求します。
     * @param dt エンコードする文字列
     * @return エンコードした文字列
     */
    public static String encodeBase32(byte[] dt) {
        final Base32 base32 = new Base32(0);
        // The output is upper-case Base32 with '=' padding and no line breaks.
        return base32.encodeAsString(dt);
    }

    /**
     * Base32形式の文字列シードかの確認を行うメソッド。
     * @param str 確認したい文字列シード
     * @return true or false
     */
    public static boolean checkBase32(String str) {
        final Base32 base32 = new Base32();
        // The upper-cased text passes when each character is in the Base32 alphabet, padding or
        // whitespace.
        return base32.isInAlphabet(str.toUpperCase(Locale.ENGLISH));
    }


    /**
     * 第一引数を段落先頭に表示して、
     * その後に第二引数を改行して表示するような格好の文字列をつくります。
     * @param prefix  先頭表示
     * @param body 段落門に文字列
     * @return 上述のような文字列
     */
    public static String makeParagraph(String prefix, String body) {
        // Example: prefix "Error" with body "timeout" gives two newlines, "Error:", a newline, a
        // tab, then "timeout".
        return
                new StringBuffer().
                        append("\n\n").
                        append(prefix).
                        append(":\n").
                        append('\t').//TAB記号
                        append(body).
                        toString();
    }

    /**
     * このuriがHTTP(https)か判定を行う。
     *
     * @param uriArg URI
     * @return true または false
     */
    public static boolean isHttpUrl(String uriArg) {
        if (uriArg == null) {
            return false;
        }
        try {
            URL url = new URL(uriArg);
            String protocol = url.getProtocol();

            // Only the protocols http and https return true. Other schemes return false, and so
            // does text that java.net.URL rejects, through the exception.
            if (StringUtils.equals(protocol, HTTP_STR)) {
                return true;
            }
            return StringUtils.equals(protocol, HTTPS_STR);

        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Hash値作成処理<br>
     * 指定された文字列のHash値を作成する
     *
     * @param target 変換対象文字列
     * @return Hash値
     */
    public static String hash(String target) {
        String tmp;
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(SHA256);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }

        // The string becomes bytes in the platform default charset before it is hashed.
        digest.update(target.getBytes());
        byte[] hashValue = digest.digest();

        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < hashValue.length; i++) {

            // Masking with 0xff turns a negative byte into 0 to 255, so -1 becomes ff, and a
            // single digit such as a for 10 is padded to 0a. The result is always 64 lower-case
            // hex characters.
            tmp = Integer.toHexString(hashValue[i] & INT_0XFF);

            if (tmp.length() == 1) {
                buffer.append('0');
            }
            buffer.append(tmp);
        }

        return buffer.toString();
    }

    /**
     * パッケージ名<br>
     * インストールされ、有効なパッケージかチェックする。
     *
     * @param packageManager パッケージマネージャ
     * @param pkgName        パッケージ名
     * @return true インストールされている
     */
    public static boolean checkBrowserPkg(PackageManager packageManager,
                                          String pkgName) {
        try {
            // An unknown package returns false here, before the enabled setting is queried for a
            // name that does not exist.
            packageManager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            // ブラウザの存在チェック - 存在しない
            return false;
        }

        final int enabledSetting = packageManager.getApplicationEnabledSetting(pkgName);
        // The default and explicitly enabled states count as usable; every other state returns
        // false.
        if (enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                || enabledSetting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
            //ブラウザの有効チェック - 有効
            return true;
        } else {
            //ブラウザの有効チェック - 無効
            return false;
        }
    }

    /**
    * Boolean型から数値型への変換.<br>
    *
    * @param mode :boolean
    * @return 数字に変換された値(0,1)
    */

    public static int boolToInt(final boolean mode) {
        return mode ? 1 : 0;
    }

    /**
     * 数値型からBoolean型への変換.<br>
     *
     * @param mode 数字に変換された値(0,1)
     * @return :boolean
     */
    public static boolean intToBool(final int mode) {
        // Only 1 maps to true; 0, 2 and negative values all map to false.
        return mode == 1;
    }
}
