/*
 * Wraps one static AsyncHttpClient for all HTTP traffic: post and the get methods set the timeout,
 * resolve the address and hand the request and its handler to loopj, returning at once without
 * waiting for the answer. The timeout is set again on every call, so a change to
 * ConsumeJson.time_out applies from the next request. get1, getFast and getFastExterno all call
 * the same private get and behave identically.
 */
package com.zenromex.integration;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.zenromex.utils.Contexto;

import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * Requests to the servers on one shared loopj client. A relative path is taken under the
 * company's server (Contexto.parametro.getUrl() + "/json/"); an address starting with http:// or
 * https:// is used as given. The timeout is ConsumeJson.time_out seconds. loopj hands the answer
 * to the handler on the Looper of the thread that made the call (on its own thread when that
 * thread has none).
 */
public class LoopjHttpClient {

    // Each request gets a context of its own over the client's: in the one context loopj shares,
    // requests under way at once (a download's) overwrite each other's connection and fail with
    // "Connection has been shut down".
    private static AsyncHttpClient client = new AsyncHttpClient() {
        @Override
        protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
                                                       String contentType, ResponseHandlerInterface responseHandler, Context context) {
            // A BasicHttpContext built over the shared one looks up attributes it lacks in the
            // shared context but keeps its own writes, so each request's connection state stays
            // separate.
            return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context);
        }
    };

    private static String getAbsoluteUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://"))
            return url;
        return Contexto.parametro.getUrl() + "/json/" + url;
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // Multiplied by 1000 because setTimeout takes milliseconds; the client is shared, so the
        // last value set applies to every request made after it.
        client.setTimeout(ConsumeJson.time_out * 1000);
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.setTimeout(ConsumeJson.time_out * 1000);
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void get1(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }

    public static void getFast(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }

    public static void getFastExterno(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        get(url, params, responseHandler);
    }
}
