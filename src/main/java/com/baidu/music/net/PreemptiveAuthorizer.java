/*
 * Before each request is sent, this interceptor reads the target auth state, the credentials
 * provider and the target host from the execution context. When it finds credentials for that host
 * and port and no scheme has been chosen yet, it installs Basic authentication with them.
 */
package com.baidu.music.net;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/**
 * Sends basic credentials with the first request when the context holds some for the target,
 * instead of waiting for a 401 challenge.
 */
@SuppressWarnings("deprecation")
public class PreemptiveAuthorizer implements HttpRequestInterceptor {

    @Override
    public void process(HttpRequest request, HttpContext context) throws HttpException, IOException {
        AuthState authState = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
        CredentialsProvider provider = (CredentialsProvider) context.getAttribute(ClientContext.CREDS_PROVIDER);
        HttpHost target = (HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST);
        // Any missing context attribute leaves the request unchanged, and a scheme already in the
        // auth state is left in place rather than replaced.
        if (authState == null || provider == null || target == null || authState.getAuthScheme() != null) {
            return;
        }
        // The lookup scope is built from the target's host name and port only.
        Credentials creds = provider.getCredentials(new AuthScope(target.getHostName(), target.getPort()));
        // Without matching credentials the auth state stays untouched, so the request goes out
        // with no Authorization.
        if (creds != null) {
            authState.update(new BasicScheme(), creds);
        }
    }
}
