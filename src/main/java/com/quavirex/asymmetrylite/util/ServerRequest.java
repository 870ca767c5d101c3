/*
 * Sends form-encoded POST requests over HTTPS and returns the response body as a string, and
 * separately reports whether the active network is Wi-Fi, mobile or absent. execute stores the
 * script path and form values, starts a RequestTask that posts to baseUrl plus that path on a
 * background thread, and waits for its result. postRequest builds the body from requestType and
 * the stored fields, and requestAndValidate optionally checks that the reply parses as a JSON
 * object.
 */
package com.quavirex.asymmetrylite.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerRequest {
    /**
     * Return codes of getNetworkType; an active network that is neither Wi-Fi nor mobile also maps
     * to TYPE_NONE.
     */
    public static int TYPE_NONE = 0;
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;

    private String baseUrl = "";
    private Context context;
    private String userId = "";
    private String secondUserId = "";
    private String statusA = "0";
    private String statusB = "0";
    private String requestType = "";
    private String extraA = "";
    private String itemCode = "";
    private final String userAgent = "Mozilla/5.0";
    private String[] formValues = new String[2];

    /**
     * Off by default, so requestAndValidate passes the raw response through unless this is set to
     * true.
     */
    private boolean validateJson = false;


    /* constructor */
    public ServerRequest(String url, Context context)  {
        this.baseUrl = url;
        this.context = context;
    }

    public static int getNetworkType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                return TYPE_MOBILE;
            }
        }
        return TYPE_NONE;
    }

    private String requestAndValidate(String urlInput) throws IOException {

        String jsonInput = postRequest(urlInput);

        /* validate response as JSON */
        if (!this.validateJson) return jsonInput;

        try {
            new JSONObject(jsonInput);
        } catch (JSONException e) {
            // A body that is not a single JSON object is replaced by this marker string instead of
            // being returned.
            jsonInput = "DOC-LoadFromNetwork: Error";
            return jsonInput;
        }

        switch (this.requestType) {
            case "logn/":
                break;
            case "scrimp/":
                break;
            default:
                break;
        }

        return jsonInput;
    }

    private String postRequest(String urlInput) throws IOException {
        HttpsURLConnection connection;
        String postParams = "";

        /* establish connection */
        URL url = new URL(urlInput);
        connection = (HttpsURLConnection) url.openConnection();
        // Connecting and each read give up after 5000 ms, which surfaces as an IOException.
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", this.userAgent);
        connection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
        connection.setDoOutput(true);

        // Values are URL-encoded as UTF-8, so the body is plain ASCII. For example, userId "a&b"
        // and secondUserId "c" give "u=a%26b&u2=c".
        switch (this.requestType) {
            case "itmone/":
                postParams = "u=" + URLEncoder.encode(this.userId, "UTF-8") + "&u2=" + URLEncoder.encode(this.secondUserId, "UTF-8") + "&itm=" + URLEncoder.encode(this.itemCode, "UTF-8");
                break;
            case "itmwf/":
                // The "itmwf/" type reads three entries, so formValues must hold at least three.
                postParams = "wfn=" + URLEncoder.encode(formValues[0], "UTF-8") + "&sw=" + URLEncoder.encode(formValues[1], "UTF-8") + "&sf=" + URLEncoder.encode(formValues[2], "UTF-8");
                break;
            default:
                postParams = "u=" + URLEncoder.encode(this.userId, "UTF-8") + "&u2=" + URLEncoder.encode(this.secondUserId, "UTF-8");
                break;
        }

        /* run request (post) */
        DataOutputStream dataOutStream = new DataOutputStream(connection.getOutputStream());
        dataOutStream.writeBytes(postParams);
        dataOutStream.flush();
        dataOutStream.close();

        System.out.println("Post request : " + this.requestType);

        /* receive data */
        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"), 8192);
        String inputLine;
        StringBuffer buffer = new StringBuffer();
        // readLine strips line breaks and lines are joined with nothing between them, so a body
        // "a\nb" is returned as "ab".
        while ((inputLine = in.readLine()) != null) {
            buffer.append(inputLine);
        }
        in.close();

        return buffer.toString();
    }

    /**
     * Each call overwrites requestType and formValues on this object, so the task started here
     * reads the values passed to this call.
     */
    public String execute(String scriptRef, String[] formValues) {
        this.requestType = scriptRef;
        this.formValues = formValues;
        String result = "";

        try {
            // get() blocks the calling thread until doInBackground finishes, so the value is the
            // response string, or null when the request threw an IOException.
            result = new RequestTask().execute(this.baseUrl + this.requestType).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
            // Both an interrupted wait and a failure inside the task yield the literal "error"
            // instead of a response.
            result = "error";
        } catch (ExecutionException e) {
            e.printStackTrace();
            result = "error";
        }

        return result;
    }

    private class RequestTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... values) {
            String response = null;
            try {
                // values[0] is the full URL built in execute.
                response = requestAndValidate(values[0]);
            } catch (IOException e) {

            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            onResult(result);
        }

        /**
         * Empty hook called on the main thread with the result; execute does not use it because it
         * reads the result through get().
         */
        protected void onResult(String response) { }
    }
}
