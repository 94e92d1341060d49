/*
 * Wraps the login service's endpoints as static methods that block until the service answers. Each
 * public method pairs header names with its arguments and hands them to call(). call() sends one
 * POST with no body: the values travel only as headers, after a fixed ClientAPType header. The six
 * endpoint methods other than sso() build their address as server plus an endpoint name. sso()
 * posts to the address it is given.
 */
package com.obtario.apbwlogin.core;

import android.util.Log;

import com.obtario.apbwlogin.client.LoginConstants;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Calls of the login service. Each one posts its values as headers and returns the service's JSON
 * answer, or null when the call fails (no connection, a status other than 200, a body that is not
 * JSON).
 */
public class LoginAPI {

    /**
     * Tag of the log lines that call() writes when a request fails.
     */
    private static String TAG = LoginAPI.class.getSimpleName();

    /**
     * Address of the login service.
     */
    public static String server = "http://127.0.0.1:18084/";

    /**
     * Sends six headers. Any argument given as null is left out, not sent empty.
     */
    public static JSONObject guestLogin(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                                        String apnType, String apVersion, String apCode) {

        // server is concatenated directly with the endpoint name, so it must end with a slash.
        // Without one the name would be glued onto the last path segment.
        return call(server + "guestLogin.do", "ClientChannelCode", clientChannelCode, "ClientPlatformCode", clientPlatformCode,
                "ClientServiceCode", clientServiceCode, "APNType", apnType, "APVersion", apVersion, "APCode", apCode);
    }

    /**
     * Like guestLogin(), with a MIN header added after ClientServiceCode.
     */
    public static JSONObject minLogin(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                                      String min, String apnType, String apVersion, String apCode) {

        return call(server + "minLogin.do", "ClientChannelCode", clientChannelCode, "ClientPlatformCode", clientPlatformCode,
                "ClientServiceCode", clientServiceCode, "MIN", min, "APNType", apnType, "APVersion", apVersion, "APCode", apCode);
    }

    /**
     * Like minLogin(), but the user is named by ChannelUserId instead of MIN.
     */
    public static JSONObject channelUserIdLogin(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                                                String channelUserId, String apnType, String apVersion, String apCode) {

        return call(server + "channelUserIdLogin.do", "ClientChannelCode", clientChannelCode, "ClientPlatformCode", clientPlatformCode,
                "ClientServiceCode", clientServiceCode, "ChannelUserId", channelUserId, "APNType", apnType, "APVersion", apVersion, "APCode", apCode);
    }

    /**
     * Sends only the three client codes, ChannelUserId and APNType; no APVersion or APCode.
     */
    public static JSONObject reg(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                                 String channelUserId, String apnType) {

        return call(server + "reg.do", "ClientChannelCode", clientChannelCode, "ClientPlatformCode", clientPlatformCode,
                "ClientServiceCode", clientServiceCode, "ChannelUserId", channelUserId, "APNType", apnType);
    }

    /**
     * Same headers as reg(), posted to the unreg endpoint.
     */
    public static JSONObject unreg(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                                   String channelUserId, String apnType) {

        return call(server + "unreg.do", "ClientChannelCode", clientChannelCode, "ClientPlatformCode", clientPlatformCode,
                "ClientServiceCode", clientServiceCode, "ChannelUserId", channelUserId, "APNType", apnType);
    }

    /**
     * ssoUrl is the address the logon page handed back through "api://"; it is the service's own
     * address for this sign-in.
     */
    public static JSONObject sso(String ssoUrl, String apnType) {

        // The address is used as given, not prefixed with server.
        return call(ssoUrl, "APNType", apnType);
    }

    /**
     * headers: name, value, name, value, ... A null value is not sent.
     */
    private static JSONObject call(String url, String... headers) {

        // Any exception in this block is caught below, so a failure never reaches the caller as a
        // throw. This covers connection, parsing or header errors.
        try {
            // A new client is built for each call, so no connection or cookie state carries
            // between calls.
            HttpClient httpclient = new DefaultHttpClient();
            HttpPost httppost = new HttpPost(url);

            httppost.addHeader("ClientAPType", LoginConstants.CLIENTAPTYPE);
            // Walks the pairs two at a time. For example, ("MIN", null, "APNType", "x") sends only
            // APNType.
            for (int i = 0; i < headers.length; i += 2) {
                if (headers[i + 1] != null) {
                    httppost.addHeader(headers[i], headers[i + 1]);
                }
            }

            HttpResponse response = httpclient.execute(httppost);
            // Any status other than 200 is logged with its status line, and call() returns null.
            // The body is only read on 200.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // A 200 whose body is not a JSON object throws here and also ends in null.
                return new JSONObject(EntityUtils.toString(response.getEntity()));
            }
            Log.e(TAG, url + ": " + response.getStatusLine());
        } catch (Exception e) {
            Log.e(TAG, url + ": " + e);
        }
        return null;
    }
}
