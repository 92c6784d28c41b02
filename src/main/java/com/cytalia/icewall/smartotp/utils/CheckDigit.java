/*
 * Computes one check character for a seed string over a 32-symbol alphabet (a to z, then 2 to 7)
 * and compares a given character against it, ignoring case. Each character maps to 0 to 31. The
 * rightmost character and every second one to its left are weighted 6, and the others are weighted
 * 1. The digit is the symbol whose index brings the weighted sum up to a multiple of 32.
 */
package com.cytalia.icewall.smartotp.utils;

import java.util.Locale;

/**
 * Suica,SmartOTPデジットチェッククラスです。 Suica,SmartOTPシードのデジットを計算/判定をします。
 */
public class CheckDigit {

    /**
     * デジット文字です。
     */
    // CHECKSTYLE:OFF
    private static final char[] DIGIT32 = {'a', 'b', 'c', 'd', 'e', 'f', 'g',
            'h', 'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
            'u', 'v', 'w', 'x', 'y', 'z', '2', '3', '4', '5', '6', '7'};
    // CHECKSTYLE:ON
    /**
     * デジットチェック失敗時の値を表します。
     */
    public static final char CHECK_NG = '\0';

    /**
     * コンストラクタ
     */
    private CheckDigit() {
    }

    /**
     * デジットを計算します。
     *
     * @param strings 対象シード文字列
     * @return デジット文字
     */

    public static char calcChkDigit(final String strings) {
        // A null or empty seed yields CHECK_NG, which is not one of the digit characters.
        if (strings == null || strings.length() == 0) {
            return CHECK_NG;
        }

        char[] oChar = new char[256];
        char[] oCharSingle = new char[256];
        char[] keta = strings.toCharArray();
        int cntAll = 0;
        // Stepping left from the last character by twos collects the characters weighted 6; the
        // next loop collects the ones between them.
        for (int i = keta.length - 1; i >= 0; i -= 2) {
            oChar[cntAll] = keta[i];
            cntAll++;
        }

        int cntSingle = 0;
        for (int i = keta.length - 2; i >= 0; i -= 2) {
            oCharSingle[cntSingle] = keta[i];
            cntSingle++;
        }
        char odd = CHECK_NG;
        for (int i = 0; (i < 256) && (oCharSingle[i] != 0); i++) {
            odd += ch2i(oCharSingle[i]);
        }

        char even = CHECK_NG;
        for (int i = 0; (i < 256) && (oChar[i] != 0); i++) {
            even += ch2i(oChar[i]);

        }

        // Example for "ab": 'b' maps to 1 and 'a' to 0, so sum is 6*1+0=6. Then 6 mod 32 is 6,
        // 32-6 is 26, and DIGIT32[26] is '2'.
        int sum = (char) (even * 6) + odd;
        int dspTerm = sum % 32;
        if (dspTerm != 0) {
            // A remainder of 0 keeps index 0, so the index always stays within 0 to 31.
            dspTerm = 32 - dspTerm;
        } else {
            dspTerm = 0;
        }

        char digit = DIGIT32[dspTerm];
        if (digit == 0) {
            return CHECK_NG;
        }

        return digit;
    }

    /**
     * issuerIdentifierの文字位置を数値に返します
     *
     * @param c issuerIdentifierの文字
     * @return issuerIdentifierの位置を表す、0-31の数値。
     */
    private static int ch2i(char c) {
        if (Character.isDigit(c)) {
            // Digits '2' to '7' map to 26 to 31, which matches their place in DIGIT32; letters are
            // expected in lower case.
            return c - '0' + 26 - 2;
        } else {
            return c - 'a';
        }
    }


    /**
     * 大文字小文字を無視して指定されたデジットがこのシードと合えば真を返します。
     *
     * @param chkSeed      対象シード文字列
     * @param chkDigit 対象デジット(１文字、大文字小文字は無視)
     * @return デジットがシードと合えば真
     */
    public static boolean isCaseValid(String chkSeed, char chkDigit) {
        // The seed and the digit are both lower-cased with the English locale, because ch2i and
        // DIGIT32 handle only lower-case letters.
        return isValid(chkSeed.toLowerCase(Locale.ENGLISH),
                Character.toLowerCase(chkDigit));
    }

    /**
     * 与えられたデジットが正しいかどうか判断します。
     *
     * @param chkSeed      対象シード文字列
     * @param chkDigit 対象デジット
     * @return デジットがシードと合えば真
     */
    private static boolean isValid(final String chkSeed, final char chkDigit) {
        return chkDigit == calcChkDigit(chkSeed);
    }
}
