/*
 * Shared constants for the app: the log tag, intent keys, the status codes returned by
 * AccountQR.isValidCheck and AccountFormValidator.inputDataCheck, seed length figures, and the
 * separator stripped from typed seeds.
 */
package com.cytalia.icewall.smartotp;

/**
 * 定数クラス
 */
public final class Const {

    // 定数のクラスへのインスタンス生成を抑止する
    private Const(){}

    /**
     * LogCatのメッセージに付与するタグ
     */
    public static final String TAG = "SmartOTP";

    /** Intent のkeyが"setting_to_update"のみ、Update画面へ遷移する */
    public static final String INTENT_ACCOUNT_SETTING_TO_UPDATE = "setting_to_update";
    public static final String INTENT_ACCOUNT_MENU_TO_LOGIN     = "menu_to_login";

    /** QRコードのFormatやKeyの不正検出定数 */
    public static final int QR_CHECK_OK           = 100;
    /**
     * Returned by AccountQR.isValidCheck: the format error when all five fields are null, and the
     * key error when the secret fails the Base64 pattern, length or decode check.
     */
    public static final int INVALID_QR_FORMAT_ERR = 101;
    public static final int INVALID_QR_KEY_ERR    = 102;

    /** SeedのBase64変換前後のByte数 */
    public static final int SEED_BYTE_LEN_10 = 10;
    public static final int SEED_BYTE_LEN_20 = 20;
    public static final int SEED_BYTE_LEN_32 = 32;
    public static final int SEED_BYTE_LEN_40 = 40;
    public static final int SEED_BYTE_LEN_64 = 64;

    /** SeedのBase32変換後の文字数 */
    public static final int SEED_BASE32_LEN_16  = 16;
    /**
     * Each Base32 length matches a byte length above once padding is dropped, at 5 bits per
     * character: 10 bytes are 80 bits, exactly 16 characters; 32 bytes are 256 bits, needing 52
     * (51.2 rounded up).
     */
    public static final int SEED_BASE32_LEN_32  = 32;
    public static final int SEED_BASE32_LEN_52  = 52;
    public static final int SEED_BASE32_LEN_64  = 64;
    public static final int SEED_BASE32_LEN_103 = 103;

    /** StringBufferのサイズ */
    public static final int STRING_BUFFER_SIZE = 256;

    /** ワンタイムパスワード発行間隔 */
    public static final int INTERVAL_30 = 30;
    public static final int INTERVAL_60 = 60;

    // Account Save BL Process Status
    public static final int ACCOUNT_OK           = 0;  // Account 存在チェック
    public static final int ACCOUNT_NAME_EMPTY   = 1;  // Account名チェック
    public static final int SEED_VALUE_EMPTY     = 2;  // Seed値チェック
    public static final int SEED_VALUE_INCORRECT = 3;  // Seed値チェック

    /**
     * Shares the value 3 with SEED_VALUE_INCORRECT, so a 3 only has meaning alongside the call
     * that returned it.
     */
    public static final int SITEINFO_INVALID_ERROR = 3; // Siteinfo URL invalid Err
    /** 処理結果 */
    public static final String RESULT_OK                = "result_ok";
    public static final String RESULT_SERVER_ERROR      = "server_error";
    public static final String RESULT_NO_NETWORK_ERROR  = "no_network_error";
    public static final String RESULT_SITEINFO_URL_ERROR ="siteinfo_url_error";
    /** ログインチェック結果 */
    public static final int LOGIN_RESULT_OK = 0;
    public static final int LOGIN_RESULT_NG = 1;  //TOTPチェック NG
    public static final int LOGIN_RESULT_ERROR = 2; //TOTPチェック Error

    public static final String SEPARATOR = "-";     // ハイフン区切り文字
    public static final String UTF_8 = "UTF-8";

}
