/*
 * Sends one Volley string request with a form-encoded body from params, custom headers if given,
 * and a shared retry policy, queued on AppController under the caller's tag. Responses and errors
 * go to the callback, which may be null.
 */
package ir.bravalia.shafa4docs;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

class HttpHelper {
    /**
     * A first timeout of 30 s and one retry. Volley adds the timeout times the multiplier of 1, so
     * the retry waits 60 s.
     */
    private static final RetryPolicy retryPolicy = new DefaultRetryPolicy(
            30000,
            1,
            1f
    );

    static void postForm(final String url, int method, final ResultCallback<String> callback, final Map<String, String> params, final Map<String, String> headers, Object tag) {
        Request<String> request = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (callback != null) {
                            // Exceptions from the callback are caught and printed, so they do not
                            // escape into Volley's response delivery.
                            try {
                                callback.onResult(response);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        if (callback != null) {
                            // Only the error's toString text reaches the callback.
                            callback.onError(error.toString());
                        }
                    }
                }) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() {
                // Volley sends these only for methods with a body, such as POST or PUT.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                if (headers != null) {
                    return headers;
                } else {
                    // With null headers, Volley's default header map is used.
                    return super.getHeaders();
                }
            }
        };
        request.setRetryPolicy(retryPolicy);
        AppController.getInstance().addToRequestQueue(request, tag);
    }
}
