/*
 * Fetches one business from Yelp's business endpoint with a GET whose Authorization header carries
 * an OAuth 1.0a signature. searchByBusinessId builds the URL, gets the header from authorization
 * and reads the whole response as one string. authorization gathers the oauth_ parameters in key
 * order, signs the base string with HMAC-SHA1 and writes them into the header. encode
 * percent-encodes every piece. The four keys are fixed at construction, and each call makes a
 * fresh nonce and timestamp.
 */
package com.global;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Yelp's business API, signed with OAuth 1.0a (HMAC-SHA1) from the keys that the server hands out.
 */
public class YelpAPI {
    private static final String API_URL = "https://api.yelp.com/v2/business/";
    private final String consumerKey;
    private final String consumerSecret;
    private final String token;
    private final String tokenSecret;

    public YelpAPI(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = token;
        this.tokenSecret = tokenSecret;
    }

    /**
     * The business with its reviews as Yelp's JSON, or a JSON object with "error" when the call fails.
     */
    public String searchByBusinessId(String businessId) {
        try {
            String url = API_URL + encode(businessId);
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Authorization", authorization("GET", url));
            // Responses of 400 and above are read from the error stream, so Yelp's own error body
            // is returned as the result instead of an exception.
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream(), "UTF-8"));
            StringBuilder body = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
            reader.close();
            return body.toString();
        } catch (Exception e) {
            // Any failure, in the network call or in signing, becomes this error object, which
            // names only the exception class.
            return "{\"error\":{\"text\":\"" + e.getClass().getSimpleName() + "\"}}";
        }
    }

    private String authorization(String method, String url) throws Exception {
        // A TreeMap keeps the keys sorted, which is the order the signature base string requires.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("oauth_consumer_key", consumerKey);
        params.put("oauth_nonce", Long.toHexString(new SecureRandom().nextLong()));
        params.put("oauth_signature_method", "HMAC-SHA1");
        params.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        params.put("oauth_token", token);
        params.put("oauth_version", "1.0");

        StringBuilder paramString = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            if (paramString.length() > 0) paramString.append('&');
            paramString.append(encode(p.getKey())).append('=').append(encode(p.getValue()));
        }
        String base = method + "&" + encode(url) + "&" + encode(paramString.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((encode(consumerSecret) + "&" + encode(tokenSecret)).getBytes("UTF-8"), "HmacSHA1"));
        // The signature joins the map only after signing, so it is left out of the base string but
        // still written into the header, in sorted position.
        params.put("oauth_signature", Base64.encodeToString(mac.doFinal(base.getBytes("UTF-8")), Base64.NO_WRAP));

        StringBuilder header = new StringBuilder("OAuth ");
        String separator = "";
        for (Map.Entry<String, String> p : params.entrySet()) {
            header.append(separator).append(encode(p.getKey())).append("=\"").append(encode(p.getValue())).append('"');
            separator = ", ";
        }
        return header.toString();
    }

    private static String encode(String value) throws Exception {
        // URLEncoder produces form encoding, and these replacements turn it into strict
        // percent-encoding: "a b*~" becomes "a+b*%7E" and then "a%20b%2A~".
        return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }
}
