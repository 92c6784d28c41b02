/*
 * Apache HttpClient redirect handler that keeps the target of the most recent redirect so the
 * caller can read it after the request finishes. The field is never reset, so it keeps the last
 * value across requests on the same instance.
 */
package com.cytalia.icewall.smartotp.utils;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

/**
 * 最後にリダイレクトした先のURIを記録するリダイレクトハンドラーです。
 */
@SuppressWarnings("deprecation")
public class RedirectHander extends DefaultRedirectHandler {

    /**
     * 最後にリダイレクトした先のURIです。
     */
    private URI lastRedirectedUri = null;

    /**
     * リダイレクト先のURIを取得し、記録します。
     */
    @Override
    public URI getLocationURI(final HttpResponse response, final HttpContext context)
            throws ProtocolException {
        // Runs once per redirect hop, so after a chain the field holds the final hop's target; if
        // the parent throws, the previous value stays.
        lastRedirectedUri = super.getLocationURI(response, context);
        return lastRedirectedUri;
    }

    /**
     * 最後にリダイレクトした先のURIを返します。
     *
     * @return URI、リダイレクトしていない場合はnull
     */
    public URI getLastRedirectedUri() {
        return lastRedirectedUri;
    }
}
