/*
 * Receives an account read from a QR code: decodeJson has the JSON library fill this bean,
 * isValidCheck rejects an empty object or a secret that is not well-formed Base64, and
 * getBase32Seed re-encodes the Base64 secret as unpadded Base32 for the rest of the app. Setters
 * other than setTimeInterval ignore null, and getters clip name, user id and URL to their maximum
 * lengths.
 */
package com.cytalia.icewall.smartotp.account;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.arnx.jsonic.JSON;
import net.arnx.jsonic.JSONException;

import org.apache.commons.lang3.StringUtils;

/**
 * QRコードで扱う認証アカウント　<br>
 * JSONからnet.arnx.jsonicライブラリを介して変換すると<br>
 * マッピングされる。
 *
 */
public class AccountQR {

    /**
     * アカウント名の長さのMAX値
     */
    public static final int ACCOUNT_NAME_MAX_LENGTH = 32;

    /**
     * ログインURLの長さのMAX値
     */
    public static final int LOGINURL_MAX_LENGTH = 512;

    /**
     * ユーザーＩＤの長さのMAX値
     */
    public static final int USERID_MAX_LENGTH = 64;

    /**
     * A field left null means its value never arrived or was null, which isValidCheck uses to spot
     * an empty QR object.
     */
    private String name       = null;
    private String uid        = null;
    private String url        = null;
    private String  b64Seed   = null;
    private String  interval  = null;

    /**
     * アカウント名をセットする.
     *
     * @param name アカウント名
     */
    public void setName(String name){
    	if (name == null) return;
    	this.name = name;
    }

    /**
     * アカウント名を取得する.
     *
     * @return アカウント名(32文字以内)
     */
    public String getName(){
    	// StringUtils.left keeps null as null and cuts longer text: a 40-character name comes back
    	// as its first 32.
    	return StringUtils.left(this.name, ACCOUNT_NAME_MAX_LENGTH);
    }

    /**
     * ユーザーIDをセットする.
     *
     * @param uid ユーザーID
     */
    public void setUserId(String uid){
    	if (uid == null) return;
    	this.uid = uid;
    }

    /**
     * ユーザーIDを取得する.
     *
     * @return ユーザーID(64文字以内)
     */
    public String getUserId(){
    	return StringUtils.left(this.uid, USERID_MAX_LENGTH);
    }

    /**
     * ログインURLをセットする.
     *
     * @param url ログインURL
     */
    public void setLoginUrl(String url){
    	if (url == null) return;
    	this.url = url;
    }

    /**
     * ログインURLを取得する.
     *
     * @return ログインURL(512文字以内)
     */
    public String getLoginUrl(){
    	return StringUtils.left(this.url,LOGINURL_MAX_LENGTH);
    }

    /**
     * base64形式のSeed値をセットする。<br>
     * アプリ内ではbase32形式に変換して使う。
     *
     * @param b64Seed base64形式のSeed値
     */
    public void setSecret(String b64Seed){
    	if (b64Seed == null) return;
    	this.b64Seed = b64Seed;
    }

    /**
     * base64形式のSeed値を取得する。<br>
     * base32形式はgetBase32Seedで取得する。
     *
     * @return Seed値
     */
    public String getSecret(){
    	return this.b64Seed;
    }

    /**
     * 時間間隔をセットする
     *
     * @param interval 時間間隔
     */
    public void setTimeInterval(String interval){
    	this.interval = interval;
    }

    /**
     * 時間間隔を取得する
     *
     * @return 時間間隔
     */
    public String getTimeInterval(){
    	return this.interval;
    }

    /**
     * JSONのデコード
     *
     * @param text QR文字列
     * @return AccountQRインスタンス
     */
    public static AccountQR decodeJson(String text) throws JSONException {
        // Blank or whitespace-only text is reported as a JSONException, so callers handle it like
        // any parse failure.
        if(StringUtils.trimToNull(text) == null){
            throw new JSONException( "JSON is NULL", 0 );
        }
        return new JSON(JSON.Mode.STRICT).parse(text, AccountQR.class);
    }

    /**
     *
     * クライアントの標準機能でのQR コード検査
     * 下記の場合はエラーを返す<br>
     * 　1. 全てのフィールドが未設定
     * 　2. インスタンス変数のseed値がbase64として正しくない
     */
    public int isValidCheck(){
        // 全てのフィールドにNULLの場合は形式不正
        if((name == null) &&
           (uid == null) &&
           (url == null) &&
           (b64Seed == null) &&
           (interval == null))
        {
            return Const.INVALID_QR_FORMAT_ERR;
        }
        // Seed値が設定されている場合のみ検査する
        if ((b64Seed != null) && (0 != b64Seed.length())) {
            // Base64の文字と末尾の=のみで構成されているか確認する
            Pattern base64Pattern = Pattern.compile("^[0-9a-zA-Z\\+/]+=*$");
            // The ^ and $ anchors make find match the whole string: standard Base64 characters
            // followed only by '=' padding, so URL-safe '-' or '_' fail.
            Matcher m = base64Pattern.matcher(b64Seed);
            if(m.find() == false)   return Const.INVALID_QR_KEY_ERR;
            // 注： Base64のエンコード仕様では4バイト毎に処理するのでAndroid使用前に未然に確認
            if((b64Seed.length() % 4) != 0) return Const.INVALID_QR_KEY_ERR;
            try{
                // The decoded bytes are discarded; this only catches malformed input that the
                // pattern and length checks let through.
                android.util.Base64.decode(b64Seed, android.util.Base64.NO_WRAP);
            }catch(IllegalArgumentException e){
                return Const.INVALID_QR_KEY_ERR;
            }
        }
        return Const.QR_CHECK_OK;
    }

    /**
     * b32 Seed値(本アプリ内用)の取得
     * @return b32 Seed値
     */
    public String getBase32Seed() {
        String  b64Seed = getSecret();
        String b32_seed="";
        // Returns an empty string when there is no secret but null when decoding fails, so callers
        // must tell the two apart.
        if ((b64Seed == null) || (b64Seed.length() == 0)) return b32_seed;
        byte[] binSecret;
        try{
            binSecret = android.util.Base64.decode(b64Seed, android.util.Base64.NO_WRAP);
            b32_seed = Utils.encodeBase32(binSecret);
            // A 32-byte secret is 256 bits, giving 52 Base32 characters once any '=' is dropped.
            b32_seed = b32_seed.replaceAll("=","");  // base32Seed末尾に=とかつくから消す
        }catch(IllegalArgumentException e){
            return null;
        }
        return b32_seed;
    }
}
