/*
 * Sends a Volley POST of form parameters, parses the text answer as JSON and dispatches on its
 * "status". Each caller passes its own queue and a listener; status 1 calls the listener, any
 * other status shows the answer's "data" as a toast.
 */
package com.cyletor.wallpaperapp.Utilities;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * POSTs form parameters to one of Config's endpoints. An answer whose status is 1 goes to the
 * listener; any other status shows the server's text.
 */
public class ServerRequest {

    /**
     * Implemented by each screen to read the answer; a JSONException it throws is caught in post.
     */
    public interface AnswerListener {
        void onAnswer(JSONObject answer) throws JSONException;
    }

    public static void post(final Context context, RequestQueue requestQueue, String url,
                            final Map<String, String> params, final AnswerListener listener) {
        // The error listener is null, so a network failure reaches no callback and the caller's
        // screen keeps what it had.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject j = new JSONObject(response);
                            // A missing or non-numeric "status" throws here and ends in the catch
                            // below, with nothing shown.
                            if (j.getInt("status") == 1) {
                                listener.onAnswer(j);
                            } else {
                                // The empty string turns the "data" value into text for the toast.
                                Toast.makeText(context, "" + j.getString("data"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Parse failures from this method and from the listener both end here,
                            // so the caller sees no answer at all.
                            e.printStackTrace();
                        }
                    }
                }, null) {
            @Override
            protected Map<String, String> getParams() {
                // Volley asks for these when it builds the request body, form-encoding the
                // caller's map.
                return params;
            }
        };
        // The request runs only once it is on the queue; the answer comes back later through
        // onResponse.
        requestQueue.add(stringRequest);
    }
}
