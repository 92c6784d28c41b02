/*
 * Sends a GET to one URL with a redirect handler installed, returns the response body, and records
 * the URL finally reached. The URL is checked first. Every failure is logged and rethrown as a
 * ServerException whose number identifies the case. getLastAccessUrl is read after getAccess;
 * before then, or when no redirect happened, it returns the original URL.
 */
package com.cytalia.icewall.smartotp.utils;

import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.exception.ServerException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * リダイレクト先があっても最終アクセス先のURLを取得できるHTTPクライアントです。
 * DefaultHttpClient内にリダイレクトハンドラーをセットします。
 *
 */
public class HttpClientForRedirectControl {

    /**
     * コンストラクタ
     **/
    public HttpClientForRedirectControl(final String accessUrl) { //NOPMD
        // Both fields start as the given URL, so getLastAccessUrl has a value even if no redirect
        // occurs.
        this.accessUrl = accessUrl;
        this.lastAccessUrl = accessUrl;
    }

    /**
     * アクセスするURLです。
     */
    private String accessUrl;

    /**
     * 最終アクセス先のURLです。
     */
    private String lastAccessUrl;

    /**
     * CIDです。
     */
    private static final String CID = "011";

    /**
     * ASCII文字のみを表す正規表現パターンです。
     */
    private static final String ASCII = "^[\\u0020-\\u007E]+$";

    /**
     * クラス名です。
     */
    private static final String CLASS_NAME = HttpClientForRedirectControl.class.getName();

    /**
     * 引数のURLにアクセスします。
     *
     * @return レスポンスボディの文字列
     * @throws ServerException ServerExceptionが発生した場合
     */
    public String getAccess() throws ServerException {
        // The method name taken from the stack trace appears only in the log messages.
        final String funcName = Thread.currentThread().getStackTrace()[2].getMethodName();

        // A null URL fails with number 0. Any character outside printable ASCII 0x20 to 0x7E fails
        // with number 1, and so does an empty string, since the pattern needs at least one
        // character.
        if (accessUrl == null) {
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName + " - url is null");
            throw new ServerException(CID, "0",
                    0, "url is null");
        } else if (!accessUrl.matches(ASCII)) {
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName + " - Error: This URL contains a multi-byte characters.");
            throw new ServerException(CID, "0",
                    1, "This URL contains a multi-byte characters.");
        }

        DefaultHttpClient httpclient = new DefaultHttpClient();

        // A new handler is created per call, so the redirect it captures belongs to this request
        // alone.
        RedirectHander redirectHandler = new RedirectHander();
        httpclient.setRedirectHandler(redirectHandler);

        HttpGet httpget = new HttpGet(accessUrl);

        try {
            HttpResponse response = httpclient.execute(httpget);
            HttpEntity entity = response.getEntity();
            // lastAccessUrl changes only when a redirect was followed.
            if (redirectHandler.getLastRedirectedUri() != null) {
                lastAccessUrl = redirectHandler.getLastRedirectedUri().toString();
            }
            // The body is read before the finally block shuts down the connection manager, because
            // the return expression is evaluated first.
            return EntityUtils.toString(entity);
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so its catch must come first.
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName
                            + " - ClientProtocolException");
            // Numbers 2 to 5 mark protocol, I/O, argument and state failures, each keeping the
            // original exception as its cause.
            throw new ServerException(CID, "0",
                    2, e);
        } catch (IOException e) {
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName + " - IOException");
            throw new ServerException(CID, "0",
                    3, e);
        } catch (IllegalArgumentException e) {
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName
                            + " - IllegalArgumentException");
            throw new ServerException(CID, "0",
                    4, e);
        } catch (IllegalStateException e) {
            Log.w(Const.TAG,
                    CLASS_NAME + "." + funcName + " - IllegalStateException");
            throw new ServerException(CID, "0",
                    5, e);
        } finally {
            // 接続を閉じるという作業を全て行う
            httpclient.getConnectionManager().shutdown();
        }
    }

    public String getLastAccessUrl() {
        return lastAccessUrl;
    }
}
