/*
 * Turns each operation the doctor app needs from its clinic web API (login, tokens, profile,
 * reserves, free time slots, ads, holidays) into a URL, form parameters and optional headers, and
 * hands them to the inherited postForm together with the caller's ResultCallback. Most methods
 * read the doctor's numeric id and stored credentials from the "account" SharedPreferences, so
 * those entries must be written before calls that rely on them; when they are missing the id falls
 * back to 0 and the credentials to empty strings. Calls to the "DocApp" endpoint carry a "token"
 * form parameter, while calls to "utiliti" instead send an Authorization header built from
 * doc_username and doc_password. Every POST names the server operation in "Func" and puts its
 * payload in "Data", either as a bare id or as a JSON string.
 */
package ir.bravalia.shafa4docs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.Request;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method returns void and does no networking itself, so any response reaches the caller only
 * through the ResultCallback passed on to postForm.
 */
public class ShafaDocApi extends HttpHelper {

    /**
     * Public, static and mutable, so reassigning it redirects every later call; it must end with a
     * slash because each method appends its path directly, e.g. "DocApp" becomes ".../api/DocApp".
     */
    public static String apiBaseUrl = "https://clinic-api.example/api/";
    /**
     * Read only by getHolidays, which fetches this file directly instead of going through
     * apiBaseUrl.
     */
    public static String holidaysUrl = "https://clinic-api.example/Content/files/holidays.json";

    // md5 hash
    private static String md5(final String s) {
        // Used only by getDoctorToken to turn a plain password into the lowercase hex form that
        // the token URL carries.
        final String MD5 = "MD5";
        MessageDigest digest;
        try {
            digest = MessageDigest
                    .getInstance(MD5);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
            digest = null;
        }
        // Create MD5 Hash
        digest.update(s.getBytes());
        // The signum of 1 makes BigInteger read the 16 digest bytes as a positive number, and
        // toString(16) drops leading zeros; s.getBytes() uses the platform default charset, so
        // non-ASCII input hashes according to that charset.
        String hash = new BigInteger(1, digest.digest()).toString(16);
        // Pads back to the full 32 hex characters: a digest whose first byte is 0x0a prints as 31
        // characters, so one "0" is prepended.
        while (hash.length() < 32){
            hash = "0" + hash;
        }
        return hash;
    }

    /**
     * A GET with an empty parameter map and no headers, so it needs neither a token nor stored
     * credentials.
     */
    static void getSpecialties(Context context, ResultCallback<String> resultCallback){
        Map<String, String> params = new Hashtable<String, String>();
        String URL = apiBaseUrl + "utiliti/getSpecialites?value=0";

        postForm(URL, Request.Method.GET, resultCallback, params, null, context);
    }

    static void getHolidays(Context context, ResultCallback<String> resultCallback){
        Map<String, String> params = new Hashtable<String, String>();
        // Passes an empty header map where the other GETs pass null; how postForm treats the two
        // is decided there.
        Map<String, String> headers = new Hashtable<String, String>();

        String URL = holidaysUrl;

        postForm(URL, Request.Method.GET, resultCallback, params, headers, context);
    }

    /**
     * The credentials travel as one JSON string in "Data", and the token goes in a separate form
     * field rather than inside that JSON.
     */
    static void login(Context context, ResultCallback<String> resultCallback, String username, String password, String token){
        Map<String, String> params = new Hashtable<String, String>();
        params.put("Func", "Login");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username", username);
            jsonObject.put("password", password);
            // The value is read from the AppController singleton at call time; if it is a null
            // reference, org.json's put removes the key, so the server then gets no playerId.
            jsonObject.put("playerId", AppController.getInstance().playerId);
        } catch (JSONException e) {
            // A JSONException is only printed, so "Data" may go out holding whichever fields were
            // put before the failure.
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * "Data" is the bare doctor id as decimal text, e.g. stored id 42 gives "42"; with no stored
     * id it sends "0".
     */
    static void getRelatedNodes(Context context, ResultCallback<String> resultCallback, String token){
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "getRelatedNodes");
        params.put("Data", "" + preferences.getLong("id", 0));
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * Unauthenticated GET; the fixed query value=0 is part of the URL the endpoint is called with.
     */
    static void getDateTime(Context context, ResultCallback<String> resultCallback) {
        Map<String, String> params = new Hashtable<String, String>();

        String URL = apiBaseUrl + "utiliti/getDateTime?value=0";
        postForm(URL, Request.Method.GET, resultCallback, params, null, context);

    }

    /**
     * fromDate and toDate are placed verbatim between quotes in a hand-built JSON string, so they
     * must not contain quote or backslash characters, which are not escaped here.
     */
    static void getReserves(Context context, ResultCallback<String> resultCallback, String token, String fromDate, String toDate) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "getReserves");
        // For id 42 this yields {"docid":"42","fromDt":"<fromDate>","toDt":"<toDate>"}, with the
        // id sent as a quoted string.
        params.put("Data", "{\"docid\":\""+preferences.getLong("id", 0)+"\",\"fromDt\":\"" + fromDate + "\",\"toDt\":\"" + toDate + "\"}");
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";
        postForm(URL, Request.Method.POST, resultCallback, params, null, context);

    }

    /**
     * Same request shape as getRelatedNodes: token field plus the bare stored doctor id in "Data",
     * only the "Func" differs.
     */
    static void getProfileInfo(Context context, ResultCallback<String> resultCallback, String token){
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "getProfileInfo");
        params.put("Data","" + preferences.getLong("id", 0));
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * Sends no token; the request is authorised only by the header built from the stored doctor
     * credentials.
     */
    public static void deleteFreeTime(Context context, ResultCallback<String> resultCallback, long ftId) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "deleteFreeTime");
        params.put("Data", ftId+"");

        Map<String, String> headers = new Hashtable<String, String>();
        // The header value is "Basic " followed by the Base64 of username + ";doc:" + password,
        // e.g. "u" and "p" encode "u;doc:p"; NO_WRAP keeps the result on one line with no trailing
        // newline, which a header value requires.
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Unauthenticated GET whose query value selects the doctor-facing ads.
     */
    static void getAds(Context context, ResultCallback<String> resultCallback){
        Map<String, String> params = new Hashtable<String, String>();

        String URL = apiBaseUrl + "utiliti/getAds?value=doctor";
        postForm(URL, Request.Method.GET, resultCallback, params, null, context);

    }

    /**
     * Unlike its siblings this takes the token before the callback, and it sends both the token
     * field and the Authorization header.
     */
    static void getCommentsOfDoc(Context context, String token, ResultCallback<String> resultCallback){
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);
        Map<String, String> params = new Hashtable<String, String>();

        params.put("Func", "getCommentsOfDoc");
        params.put("token", token);
        // String.valueOf gives the same decimal text that the other methods get from "" + id.
        params.put("Data", String.valueOf(preferences.getLong("id", 0)));

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    // isMd5: the password is already hashed
    static void getDoctorToken(Context context, ResultCallback<String> resultCallback, String medicalCode, String password, boolean isMd5){
        // No form parameters are needed because the credentials travel in the query string.
        Map<String, String> params = new Hashtable<String, String>();

        String passCode = "";
        // When isMd5 is false the raw password is hashed here; when true it is used as given, so
        // it must already be the 32-character hex digest.
        if (!isMd5)
            passCode = md5(password);
        else
            passCode = password;

        // Uri.encode escapes ':' inside medicalCode, so the only literal colon is the separator
        // before passCode; passCode is appended unencoded, which the hex digest does not need.
        String URL = apiBaseUrl + "DocApp/Token?value=" + Uri.encode(medicalCode) + ":" + passCode;

        postForm(URL, Request.Method.GET, resultCallback, params, null, context);
    }

    /**
     * Posts to the "front" endpoint with neither token nor Authorization header, since no stored
     * credentials exist before registration.
     */
    static void registerDoctor(Context context, ResultCallback<String> resultCallback, String medicalCode, String email, String name, String family,
                               String phone, long specialityId){
        Map<String, String> params = new Hashtable<String, String>();

        params.put("Func", "RegisterDoctor");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("doccode", medicalCode);
            jsonObject.put("email", email);
            jsonObject.put("name", name);
            jsonObject.put("family", family);
            jsonObject.put("mobile", phone);
            // A specialityId of -1 leaves "spid" out entirely; any other value is sent as text,
            // e.g. 7 becomes "7".
            if(specialityId != -1)
                jsonObject.put("spid", specialityId + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        String URL = apiBaseUrl + "front";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * Wraps one field/value pair to change; unlike most methods here, docId goes into the JSON as
     * a number rather than as a string.
     */
    static void changeRequest(Context context, ResultCallback<String> resultCallback, String token, String param, String value){
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "changeRequest");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("field",param);
            jsonObject.put("value",value);
            jsonObject.put("docId", preferences.getLong("id", 0));
        } catch (JSONException e) {

        }
        params.put("Data", jsonObject.toString());
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * Carries only the operation name and token; no "Data" field is sent.
     */
    static void getVersion(Context context, ResultCallback<String> resultCallback, String token){
        Map<String, String> params = new Hashtable<String, String>();

        params.put("Func", "getVersion");
        params.put("token", token);

        String URL = apiBaseUrl + "DocApp";

        postForm(URL, Request.Method.POST, resultCallback, params, null, context);
    }

    /**
     * The doctor id, nodeId and capacity are all sent as strings, e.g. capacity 5 becomes "5"; ft,
     * tt and date go through unchanged, so callers must already format them as the server expects.
     */
    static void addFreeTime(Context context, ResultCallback<String> resultCallback, long nodeId, String ft, String tt, String date, int capacity, String desc) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "addFreeTime");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("NodeId", nodeId + "");
            jsonObject.put("ft", ft);
            jsonObject.put("tt", tt);
            jsonObject.put("dt", date);
            jsonObject.put("capacity", capacity + "");
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Identifies the slot only by freeTimeId and sends no DocId or NodeId; every key but ot and tt
     * carries the "ft_" prefix.
     */
    public static void editFreeTime(Context context, ResultCallback<String> resultCallback, long freeTimeId, String ot, String tt, int capacity, boolean status, String desc){
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "editFreeTime");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("ft_id", freeTimeId + "");
            jsonObject.put("ot", ot);
            jsonObject.put("tt", tt);
            jsonObject.put("ft_capacity", capacity + "");
            // The boolean is sent as the text "true" or "false" rather than as a JSON boolean.
            jsonObject.put("ft_status", status + "");
            jsonObject.put("ft_description", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Same request shape as deleteFreeTime, differing only in the "Func" value.
     */
    public static void cancelFreeTime(Context context, ResultCallback<String> resultCallback, long ftId) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        // The operation name is sent exactly as spelled here; changing it changes which server
        // operation is named.
        params.put("Func", "CanselFreeTime");
        params.put("Data", ftId + "");

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Uses the same "Func" as getFreeTimesOfHp but builds "Data" by concatenation, so Hpid goes
     * out as a quoted string, e.g. {"DocId":"42","Hpid":"3","dt":"<date>"}; date is not escaped.
     */
    static void getFreeTimesOfHpForDate(Context context, ResultCallback<String> resultCallback, long nodeId, String date) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "getFreeTimesOfHp");
        params.put("Data", "{\"DocId\":\""+preferences.getLong("id", 0)+"\",\"Hpid\":\"" + nodeId + "\",\"dt\":\"" + date + "\"}");

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    static void getAboutUs(Context context, ResultCallback<String> resultCallback) {
        Map<String, String> params = new Hashtable<String, String>();

        String URL = apiBaseUrl + "utiliti/getPageContent?value=about-us-for-mobile";

        postForm(URL, Request.Method.GET, resultCallback, params, null, context);

    }

    /**
     * NodeId goes into the JSON as a number while DocId is a string; the days array is nested as a
     * JSON array, not as text.
     */
    static void checkEditFreeTimeAdvanced(Context context, long nodeId, String dtOf, String dtTo, JSONArray dayOfWeeks, ResultCallback<String> resultCallback) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "checkEditFreeTimeAdvanced");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NodeId", nodeId);
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("dtOf", dtOf);
            jsonObject.put("dtTo", dtTo);
            // Always false in every advanced call here, so the server is told each request comes
            // from this app.
            jsonObject.put("IsWeb", false);
            jsonObject.put("days", dayOfWeeks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Same operation as getFreeTimesOfHpForDate, but Hpid is put as a JSON number, so the two
     * payloads differ in Hpid's type.
     */
    static void getFreeTimesOfHp(Context context, long nodeId, String date, ResultCallback<String> resultCallback) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "getFreeTimesOfHp");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Hpid", nodeId);
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("dt", date);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Builds exactly the payload of checkEditFreeTimeAdvanced (node, doctor, date range, weekdays,
     * IsWeb), so the two can be called in turn with the same arguments.
     */
    static void cancelFreeTimeAdvanced(Context context, long nodeId, ResultCallback<String> resultCallback, String dtOf, String dtTo, JSONArray dayOfWeeks) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "cancelFreeTimeAdvanced");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NodeId", nodeId);
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("dtOf", dtOf);
            jsonObject.put("dtTo", dtTo);
            jsonObject.put("IsWeb", false);
            jsonObject.put("days", dayOfWeeks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Payload is the check/cancel shape plus ft, tt, capacity as text and desc, and it is
     * identical key for key to addFreeTimeAdvanced; only "Func" tells the server which one to do.
     */
    static void editFreeTimeAdvanced(Context context, long nodeId, ResultCallback<String> resultCallback, String ft, String tt, int capacity,
                                     String desc, String dtOf, String dtTo, JSONArray dayOfWeeks) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "editFreeTimeAdvanced");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NodeId", nodeId);
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("ft", ft);
            jsonObject.put("tt", tt);
            jsonObject.put("dtOf", dtOf);
            jsonObject.put("dtTo", dtTo);
            jsonObject.put("IsWeb", false);
            jsonObject.put("days", dayOfWeeks);
            jsonObject.put("capacity", capacity + "");
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

    /**
     * Same body as editFreeTimeAdvanced apart from "Func"; changes to one key set must be mirrored
     * in the other to keep their payloads alike.
     */
    static void addFreeTimeAdvanced(Context context, long nodeId, ResultCallback<String> resultCallback, String ft, String tt, int capacity,
                                    String desc, String dtOf, String dtTo, JSONArray dayOfWeeks) {
        Map<String, String> params = new Hashtable<String, String>();
        SharedPreferences preferences = context.getSharedPreferences("account", Context.MODE_PRIVATE);

        params.put("Func", "addFreeTimeAdvanced");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("NodeId", nodeId);
            jsonObject.put("DocId", preferences.getLong("id", 0) + "");
            jsonObject.put("ft", ft);
            jsonObject.put("tt", tt);
            jsonObject.put("dtOf", dtOf);
            jsonObject.put("dtTo", dtTo);
            jsonObject.put("IsWeb", false);
            jsonObject.put("days", dayOfWeeks);
            jsonObject.put("capacity", capacity + "");
            jsonObject.put("desc", desc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("Data", jsonObject.toString());

        Map<String, String> headers = new Hashtable<String, String>();
        // Built exactly as in every "utiliti" call, so a change to the credential format has to be
        // repeated in each of these methods.
        headers.put("Authorization", "Basic " + Base64.encodeToString((preferences.getString("doc_username", "") + ";doc:" + preferences.getString("doc_password", "")).getBytes(), Base64.NO_WRAP));

        String URL = apiBaseUrl + "utiliti";

        postForm(URL, Request.Method.POST, resultCallback, params, headers, context);
    }

}
