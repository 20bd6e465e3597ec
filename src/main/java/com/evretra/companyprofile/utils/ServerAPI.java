/*
 * Wraps HttpURLConnection in three blocking static calls, get, post and put, each of which appends
 * a relative path to BASE_URL, sends a string map and returns a Result holding the status code and
 * the whole response body. GET puts the map in the query string and PUT sends it form-urlencoded.
 * POST does the same as PUT unless PostFile entries are given, in which case it builds a
 * multipart/form-data body by hand. Any exception inside a request is caught and reported as
 * status 400 instead of being thrown, and every body is read through readStream.
 */
package com.evretra.companyprofile.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ServerAPI {

    /**
     * Timeouts in milliseconds, applied to every request: 20 seconds to open the connection and 15
     * seconds between reads.
     */
    private static final int CONNECTION_CONNECT_TIMEOUT = 20000;
    private static final int CONNECTION_READ_TIMEOUT = 15000;

    /**
     * Multipart delimiter pieces: each part opens with "--*****" and CRLF, and the body ends with
     * "--*****--" and CRLF.
     */
    private static final String BOUNDARY = "*****";
    private static final String CRLF = "\r\n";
    private static final String TWO_HYPHENS = "--";

    /**
     * Base address of the backend; the system property "companyprofile.server" points it at
     * another server.
     */
    public static final String BASE_URL = System.getProperty("companyprofile.server", "http://api.backend.example/api/v2/");

    /**
     * Blocking GET of BASE_URL plus url, with params as the query string; on Android it has to run
     * off the main thread.
     */
    public static Result get(String url, HashMap<String, String> params) throws IOException {
        Result result = new Result();
        InputStream in = null;

        try {
            // The "?" is always appended, so an empty map yields a URL ending in "?".
            String URL = BASE_URL + url + "?";

            for (Map.Entry<String, String> entry : params.entrySet()) {
                URL += URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue(), "utf-8");
                // The test depends on the map size, not on the entry's position: with two or more
                // entries every pair gets an "&", the last one too, so {a=1, b=2} gives "a=1&b=2&"
                // in HashMap iteration order, while a single entry gives just "a=1".
                if (params.size() - 1 > 0) {
                    URL += "&";
                }
            }

            URL obj = new URL(URL);
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            connection.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECTION_READ_TIMEOUT);
            connection.setRequestMethod("GET");
            connection.setDoInput(true);

            // Make Some Connection
            connection.connect();

            // Get Response
            result.response = connection.getResponseCode();
            // Any status other than 200, other 2xx codes included, is read from the error stream,
            // so the server's error text still lands in result.body.
            if (result.response == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();

            } else {
                in = connection.getErrorStream();
            }

            String response = readStream(in);
            in.close();
            result.body = response;

        } catch (Exception e) {
            // Any failure, from a malformed URL to a timeout or a read error, becomes 400 with
            // body left null, so only the body tells a real server 400 apart from a local failure.
            result.response = 400;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    public static Result post(String url, HashMap<String, String> params) throws IOException {
        return post(url, params, new ArrayList<PostFile>());
    }

    /**
     * Blocking POST; a non-empty postFiles list switches the body from form-urlencoded to
     * multipart, with all text fields written before the files.
     */
    public static Result post(String url, HashMap<String, String> params, ArrayList<PostFile> postFiles) throws IOException {
        Result result = new Result();
        InputStream in = null;
        StringBuilder buffer;

        try {

            URL obj = new URL(BASE_URL + url);
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            connection.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECTION_READ_TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            if (postFiles.size() > 0) {
                // Streams to write data to the server
                connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                //instantiate the stream

                final DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                //Write some data
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                // Each text field becomes one part: delimiter, Content-Disposition header, blank
                // line, value as UTF-8 bytes, then CRLF. Keys go through writeBytes, which keeps
                // only the low byte of each char, so keys are written correctly only when they are
                // ASCII.
                while (iterator.hasNext()) {
                    Map.Entry<String, String> keyVal = iterator.next();
                    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
                    outStream.writeBytes("Content-Disposition: form-data; name=\"" + keyVal.getKey() + "\"" + CRLF);
                    outStream.writeBytes(CRLF);
                    outStream.write(keyVal.getValue().getBytes("UTF-8"));
                    outStream.writeBytes(CRLF);
                }

                // Files use the same layout plus a filename attribute; their bytes are written
                // unchanged and no per-part Content-Type header is sent.
                for (int i = 0; i < postFiles.size(); i++) {
                    PostFile postfile = postFiles.get(i);
                    outStream.writeBytes(TWO_HYPHENS + BOUNDARY + CRLF);
                    outStream.writeBytes("Content-Disposition: form-data; name=\"" + postfile.name + "\";filename=\"" + postfile.fileName + "\"" + CRLF);
                    outStream.writeBytes(CRLF);
                    outStream.write(postfile.fileBytes);
                    outStream.writeBytes(CRLF);
                }
                outStream.writeBytes(TWO_HYPHENS + BOUNDARY + TWO_HYPHENS + CRLF);
            } else {
                buffer = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

                // Keys go in unencoded and only values are URL-encoded, and every pair is followed
                // by "&", so {a=1} becomes "a=1&".
                while (iterator.hasNext()) {
                    Map.Entry<String, String> keyVal = iterator.next();
                    buffer.append(keyVal.getKey())
                            .append("=").append(URLEncoder.encode(keyVal.getValue(), "UTF-8")).append("&");
                }
                String query = buffer.toString();
                // Content-Length is counted from these bytes, encoded with the platform default
                // charset; URLEncoder output is ASCII, so the count matches the text as long as
                // the keys are ASCII too.
                byte[] data = query.getBytes();
                int contentLength = data.length;
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setRequestProperty("charset", "utf-8");
                connection.setRequestProperty("Content-Length", Integer.toString(contentLength));
                final DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
                outStream.write(data);
            }
            // Make Some Connection
            connection.connect();

            // Get Response
            result.response = connection.getResponseCode();
            if (result.response == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }

            String response = readStream(in);
            in.close();
            result.body = response;
            // Headers are logged only after a body was read without error; a failed request skips
            // this step.
            logConnection(connection);

        } catch (Exception e) {
            // Same 400 mapping as get, returned straight from the catch, with finally still
            // closing the stream first.
            result.response = 400;
            return result;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    private static void logConnection(HttpURLConnection connection) throws IOException {
        Log.d("logConnection", "status: " + connection.getResponseCode());
        for (Map.Entry<String, List<String>> stringListEntry : connection.getHeaderFields().entrySet()) {
            Log.d("logConnection", stringListEntry.getKey() + "=" + stringListEntry.getValue());
        }
    }

    /**
     * Blocking PUT whose body is built just like post's form-urlencoded branch, with unencoded
     * keys and a trailing "&"; the response is read the same way but headers are not logged.
     */
    public static Result put(String url, HashMap<String, String> params) throws IOException {
        Result result = new Result();
        InputStream in = null;
        StringBuilder buffer;

        try {
            URL obj = new URL(BASE_URL + url);
            HttpURLConnection connection = (HttpURLConnection) obj.openConnection();
            connection.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
            connection.setReadTimeout(CONNECTION_READ_TIMEOUT);
            connection.setRequestMethod("PUT");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            buffer = new StringBuilder();
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> keyVal = iterator.next();
                buffer.append(keyVal.getKey())
                        .append("=").append(URLEncoder.encode(keyVal.getValue(), "UTF-8")).append("&");
            }
            String query = buffer.toString();
            byte[] data = query.getBytes();
            int contentLength = data.length;
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("charset", "utf-8");
            connection.setRequestProperty("Content-Length", Integer.toString(contentLength));
            final DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
            outStream.write(data);

            // Make Some Connection
            connection.connect();

            // Get Response
            result.response = connection.getResponseCode();
            if (result.response == HttpURLConnection.HTTP_OK) {
                in = connection.getInputStream();
            } else {
                in = connection.getErrorStream();
            }

            String response = readStream(in);
            in.close();
            result.body = response;

        } catch (Exception e) {
            result.response = 400;
            return result;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return result;
    }

    /**
     * Joins the lines with no separator, so line breaks in the response are dropped; bytes are
     * decoded with the platform default charset, and closing the stream is left to the caller.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        return sb.toString();
    }

    /**
     * Outcome of a request: response is the HTTP status or 400 after a caught exception; body is
     * the full response text, or null after a caught exception. No method in this class sets
     * result.
     */
    public static class Result {
        public int response;
        public String body;
        public Object result;
    }

    /**
     * One file part of a multipart post: name is the form field name, fileName fills the filename
     * attribute, and fileBytes are sent as they are.
     */
    public static class PostFile {
        public String name;
        public String fileName;
        public byte[] fileBytes;
    }

}
