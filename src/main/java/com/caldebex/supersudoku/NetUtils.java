/*
 * Fetches a URL's body as one UTF-8 string with a plain HTTP GET, giving up after ten seconds to
 * connect or to read, and turns every failure into null after printing its stack trace.
 */
package com.caldebex.supersudoku;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

public class NetUtils {
    // the body of a GET, or null when there is no answer, no body or the status isn't 200
    public static String get(String url)
    {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
            {
                return null;
            }
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // stream as one token; an empty body makes next() throw, which the catch turns into
            // null.
            return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
