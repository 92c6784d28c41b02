/*
 * Sends form POSTs to an IceWall-style login endpoint with Apache HttpClient, each call on its own
 * client whose connections are shut down when it finishes. requestLogin posts credentials and
 * looks for the session id in a cookie named by the caller; if none comes back it scans the HTML
 * body for a meta tag whose http-equiv is X-icewall-logininfo and keeps its content for
 * getErrorMessage. postWithSid replays a session by loading the sid into a cookie store from
 * makeCookieStore and returns the response body. Redirects are turned off, so 3xx replies are
 * handled as is, not followed.
 */
package com.cytalia.icewall.smartotp.iwlib;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.htmlcleaner.CleanerProperties;
import org.htmlcleaner.HtmlCleaner;
import org.htmlcleaner.TagNode;

/**
 * 共通処理
 *
 */
public class Common {

    /**
     * http-equiv属性
     */
    public static final String HTTP_EQUIV = "http-equiv";

    /**
     * Icewallのエラーメッセージの取得に使用する情報
     */
    public static final String META_X_ICEALL_LOGININFO = "X-icewall-logininfo";

    /**
     * metaタグ
     */
    public static final String META = "meta";

    /**
     * content属性
     */
    public static final String CONTENT = "content";

    /**
     * エンコードUTF-8
     */
    public static final String UTF_8 = "UTF-8";

    /**
     * ログ用タグ
     */
    public static final String TAG = "IwConnect";

    public static final String CLASS_NAME = Common.class.getName();

    /**
     * Set only when a login response carries no sid cookie; each requestLogin call clears it first,
     * so it never holds an earlier call's text.
     */
    private String errorMessage = null;

    /**
     * ログイン処理
     *
     * @param url
     *            送信先
     * @param parameters
     *            付加情報
     * @param cookieName
     *            クッキー名
     * @return IceWallのsid
     * @throws IwException
     */
    public String requestLogin(String url, List<BasicNameValuePair> parameters,
            String cookieName) throws IwException {

        String sid = null;
        HttpPost httppost = null;
        HttpResponse response = null;
        errorMessage = null;

        // A new client per call starts with an empty cookie store, so any sid found below was set
        // by this one response.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        httppost = new HttpPost(url);

        // リクエストプロパティに使用されるパラメータを保持する HttpParams
        // HttpClientParams
        // （org.apache.http.client.params.HttpClientParams）に用意されたHTTPクライアント用のスタティックメソッド
        HttpClientParams.setRedirecting(httpClient.getParams(), false);

        try {
            // Parameters travel as a UTF-8 form-encoded body; the order of the list is kept.
            httppost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            // レスポンス
            response = httpClient.execute(httppost);
            // クッキーストアのクッキーをiteratorに詰める
            Iterator<Cookie> i = httpClient.getCookieStore().getCookies()
                    .iterator();
            // sidの取得
            while (i.hasNext()) {
                // 1クッキーごと
                Cookie cookie = i.next();
                // クッキーのnameとクッキー名の一致で判定
                // sidがクッキーに詰まっている
                if (StringUtils.equalsIgnoreCase(cookie.getName(), cookieName)) {
                    // Cookie names are compared ignoring case, and the first match wins.
                    sid = cookie.getValue();
                    break;
                }
            }
            // 失敗した場合の処理
            if (sid == null) {
                // 失敗した処理
                // response bodyのエントリーを取得
                HttpEntity entity = response.getEntity();
                // With no body, the method returns null while errorMessage stays null, so callers
                // can get neither a sid nor a reason.
                if (entity == null) {
                    // ボディが存在しない場合
                    Log.w(TAG, "Response is null.");
                } else {
                    // レスポンスbodyを文字列で取得
                    String responseContent;
                    responseContent = EntityUtils.toString(entity);
                    if (response != null) {
                        CleanerProperties props = new CleanerProperties();
                        HtmlCleaner cleaner = new HtmlCleaner(props);
                        // HtmlCleaner turns possibly malformed HTML into a tree; the true flag
                        // searches meta tags at every depth.
                        TagNode root = cleaner.clean(responseContent);
                        List<TagNode> tagList = root
                                .getElementListByName(META, true);
                        Iterator<TagNode> itr = tagList.iterator();
                        while (itr.hasNext()) {
                            TagNode node = itr.next();
                            if (StringUtils.equalsIgnoreCase(
                                    node.getAttributeByName(HTTP_EQUIV),
                                    META_X_ICEALL_LOGININFO)) {
                                // The loop does not stop at a match, so if several meta tags
                                // match, the last one's content is kept.
                                errorMessage = node
                                        .getAttributeByName(CONTENT);
                            }
                        }
                    }

                }
            }
        } catch (ClientProtocolException e) {
            Log.w(TAG, e.getMessage());
            // Both failure kinds become IwException carrying the original as cause; the finally
            // block shuts connections down on success and on failure alike.
            throw new IwException(e);
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            throw new IwException(e);
        } finally {
            // コネクションを破棄
            httpClient.getConnectionManager().shutdown();
        }
        // null means no matching cookie came back, and getErrorMessage then holds the page's login
        // info text, if any.
        return sid;
    }

    /**
     * sidを使用してリクエストする
     *
     * @param url
     *            リクエスト先
     * @param parameters
     *            付加情報
     * @param sid
     *            セッションID
     * @param cookieName
     *            クッキー名
     * @return レスポンスのbody部
     * @throws IwException
     */
    public String postWithSid(String url, List<BasicNameValuePair> parameters,
            String sid, String cookieName) throws IwException {

        String responseContent;
        // Unlike requestLogin, this client gets a prepared store so the sid cookie is sent with
        // the POST.
        DefaultHttpClient httpClient = new DefaultHttpClient();
        // クッキーストアの作成
        CookieStore cookieStore = makeCookieStore(sid, cookieName, url);
        // httpclientにクッキーストアを追加
        httpClient.setCookieStore(cookieStore);

        // HTTP POSTの準備
        HttpPost httppost = new HttpPost(url);
        // リクエストプロパティに使用されるパラメータを保持する HttpParams
        // HttpClientParams
        // （org.apache.http.client.params.HttpClientParams）に用意されたHTTPクライアント用のスタティックメソッド
        HttpClientParams.setRedirecting(httpClient.getParams(), false);

        UrlEncodedFormEntity entity;
        try {
            entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the JVM, so this checked exception is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        httppost.setEntity(entity);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        try {
            // BasicResponseHandler returns the body as a string for status below 300 and throws
            // HttpResponseException, a ClientProtocolException, otherwise.
            responseContent = httpClient.execute(httppost, responseHandler);
        } catch (ClientProtocolException e1) {
            // So a reply of status 300 or above returns null instead of throwing, while I/O errors
            // still become IwException.
            responseContent = null;
        } catch (IOException e) {
            Log.w(TAG, e.getMessage());
            throw new IwException(e);
        } finally {
            // コネクションを破棄
            httpClient.getConnectionManager().shutdown();
        }
        return responseContent;
    }

    /**
     * クッキーストアの作成
     *
     * @param sid
     *            セッションID
     * @param cookieName
     *            クッキー名
     * @param url
     *            URL
     * @return クッキーストア
     */
    public BasicCookieStore makeCookieStore(String sid, String cookieName,
            String url) {
        BasicCookieStore cookieStore = new BasicCookieStore();
        BasicClientCookie cookie = new BasicClientCookie(cookieName, sid);
        URL ourl;
        try {
            // A malformed url fails here with an unchecked RuntimeException, before any request is
            // built.
            ourl = new URL(url);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
        // The cookie is bound to the url's host with path "/", so it is sent for every path on
        // that host.
        cookie.setDomain(ourl.getHost());
        cookie.setPath("/");
        cookieStore.addCookie(cookie);
        return cookieStore;
    }

    /**
     * エラーメッセージを返す
     *
     * @return String
     */
    public String getErrorMessage() {
        // Reflects only the latest requestLogin call on this instance.
        return errorMessage;
    }
}
