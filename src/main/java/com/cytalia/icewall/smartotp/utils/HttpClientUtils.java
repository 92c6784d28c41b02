/*
 * Static HTTP helpers: a GET that returns the response body as text, and a function that reduces a
 * URL to its protocol, host and optional port. Request failures are logged and rethrown as
 * ServerException with a number for each case.
 */
package com.cytalia.icewall.smartotp.utils;

import android.util.Log;

import com.cytalia.icewall.smartotp.Const;
import com.cytalia.icewall.smartotp.exception.ServerException;

import java.io.IOException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * HttpClientユーティリティクラス
 */
public final class HttpClientUtils {

    /**
     * このクラスのクラス名称です。
     */
    public static final String CLASS_NAME = HttpClientUtils.class.getName();

    /**
     * CIDです。
     */
    private static final String CID = "008";

    /**
     * コンストラクタ
     */
    private HttpClientUtils() {
    }

    /**
     * 引数のURLにアクセスします。
     *
     * @param url アクセス対象URL
     * @return レスポンスボディの文字列
     * @throws ServerException ServerExceptionが発生した場合
     */
    public static String getAccess(final String url)
            throws ServerException {
        final String funcName = Thread.currentThread().getStackTrace()[2]
                .getMethodName();

        // A null URL fails with number 0 before any client is created.
        if (url == null) {
            Log.w(Const.TAG, CLASS_NAME + "." + funcName
                    + " - url is null");
            throw new ServerException(CID, "0",
                    0, "url is null");
        }

        HttpClient httpclient = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(url);
        BasicResponseHandler basicReponseHandler = new BasicResponseHandler();
        try {
            // BasicResponseHandler returns the body only for status codes below 300. Higher codes
            // raise HttpResponseException, a ClientProtocolException, which ends in the number 1
            // case.
            return httpclient.execute(httpget, basicReponseHandler);
        } catch (ClientProtocolException ex) {
            Log.w(Const.TAG, CLASS_NAME + "." + funcName
                    + " - ClientProtocolException");
            throw new ServerException(CID, "0",
                    1, ex);
        } catch (IOException ex) {
            Log.w(Const.TAG, CLASS_NAME + "." + funcName
                    + " - IOException");
            throw new ServerException(CID, "0",
                    2, ex);
        } finally {
            // 接続を閉じるという作業を全て行う
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * ポート番号の含まれるドメインURLを取得します。
     *
     * @param url URL
     * @return ポート番号の含まれるドメインURL
     */
    public static String getDomain(final URL url) {
        String protocol = url.getProtocol();
        String host = url.getHost();
        int port = url.getPort();
        if (port == -1) {
            return  protocol + "://" + host;
        } else {
            return  protocol + "://" + host + ":" + port;
        }
    }
}
