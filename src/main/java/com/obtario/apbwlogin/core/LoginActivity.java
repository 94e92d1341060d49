/*
 * Runs a login flow picked by the "loginState" extra: onCreate maps it to an event code, and
 * executeLogic dispatches each event. Events chain into background tasks that call LoginAPI and
 * store a successful response as a JSON "profile" string in default SharedPreferences. The start
 * event checks the SIM operator, which leads either to the MIN login or to the channel-user-id or
 * guest login; the SSO step goes through WEBGate, onActivityResult and ssoTask. Results reach
 * WGLoginClient.delegate as status strings through goBack, which also finishes the activity.
 * Client codes live in static fields so they outlive the instance; setParams persists them, and
 * setMidnightParams reloads them on restart.
 */
package com.obtario.apbwlogin.core;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtario.apbwlogin.client.LoginConstants;
import com.obtario.apbwlogin.client.WGLoginClient;
import com.obtario.apbwlogin.sso.WEBGate;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {

    private String TAG = LoginActivity.class.getSimpleName();


    /**
     * Set to this on the first onCreate and passed as the Context for preference, SIM and task
     * calls, including from the tasks' onPostExecute.
     */
    private LoginActivity instance;
    private SharedPreferences sharedPreferences;
    private AlarmManager alarmManager;
    private PendingIntent sender;
    /**
     * Telephony snapshot read once by initSIM; isAPBW and getMin read from it rather than querying
     * again.
     */
    private SIMProfile sim;
    /**
     * Set from the SSO result in onActivityResult and read by ssoTask on its background thread.
     */
    private String ssoUrl;

    /**
     * Static so the values survive across activity objects; setParams, reg and unreg overwrite
     * them, and setMidnightParams refills them from preferences only when the channel code is
     * empty.
     */
    private static String clientChannelCode = null,
            clientPlatformCode = null,
            clientServiceCode = null,
            apVersion = null,
            apCode = null;

    /**
     * Chooses guestLoginTask's status pair: true gives "event_sso" or "login_failed", false gives
     * "logout_success" or "logout_failed". Each path that starts guestLoginTask assigns it first.
     */
    private static Boolean mustLog;

    /**
     * True for the restart event and logOut; while true, channelUserIdLoginTask and minLoginTask
     * store the profile without reporting, and a failed MIN login does not fall back to guest
     * login.
     */
    private Boolean update = false;

    private int mHour = 0;
    private int mMinute = 0;
    /**
     * Repeat interval in milliseconds: 1000 * 60 * 60 * 24 = 86,400,000, one day.
     */
    private int DAY = 1000 * 60 * 60 * 24;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (instance == null) instance = this;
        // SIM data is read before any event runs because isAPBW and getMin depend on it.
        initSIM(instance);

        if (getIntent().getExtras() == null) {
            Log.e(TAG, "intentData_is_null");

        } else {

            String loginState = getIntent().getExtras().getString("loginState");

            // An empty or unrecognised loginState runs no event.
            if(!(TextUtils.isEmpty(loginState))){

                if(loginState.equalsIgnoreCase("event_restart")){
                    executeLogic(LoginConstants.EVENT_RESTART);
                    Log.i(TAG, "onCreate: EVENT_RESTART");
                }else if(loginState.equalsIgnoreCase("event_simChanged")){
                    executeLogic(LoginConstants.EVENT_SIMCHANGED);
                    Log.i(TAG, "onCreate: EVENT_SIMCHANGED");
                }else if(loginState.equalsIgnoreCase("event_sso")){
                    executeLogic(LoginConstants.EVENT_EXECUTESSO);
                    Log.i(TAG, "onCreate: EVENT_EXECUTESSO");
                }else if(loginState.equalsIgnoreCase("event_start")){
                    // Only the start event carries client parameters, and they are stored before
                    // executeLogic so the login tasks can read them.
                    setParams(getIntent().getExtras());
                    executeLogic(LoginConstants.EVENT_START);
                    Log.i(TAG, "onCreate: EVENT_START");
                }
            }
        }

    }

    // flow

    private void setParams(Bundle params) {

        clientChannelCode = params.getString("param_clientChannelCode");
        clientPlatformCode = params.getString("param_clientPlatformCode");
        clientServiceCode = params.getString("param_clientServiceCode");
        apCode = params.getString("param_apCode");
        apVersion = params.getString("param_apVersion");

        // Must run before the edits because sharedPreferences may still be null on this path.
        initSharedPreferences(instance);
        sharedPreferences.edit().putString("param_clientChannelCode", clientChannelCode).apply();
        sharedPreferences.edit().putString("param_clientPlatformCode", clientPlatformCode).apply();
        sharedPreferences.edit().putString("param_clientServiceCode", clientServiceCode).apply();
        sharedPreferences.edit().putString("param_apVersion", apVersion).apply();
        sharedPreferences.edit().putString("param_apCode", apCode).apply();

    }

    private void initSharedPreferences(Context context) {

        if (sharedPreferences == null) {
            sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    private void initSIM(Context context) {
        if (sim == null) {
            sim = SIMProfile.getInstance(context);
        }
    }

    /**
     * Schedules a repeating broadcast to AlarmReceiver at mHour:mMinute, which is 00:00 as
     * initialised, in GMT+8 and then once every DAY. The wall-clock gap to the target is added to
     * elapsedRealtime because the ELAPSED_REALTIME_WAKEUP clock has no time of day.
     */
    private void setMidnightAlarm(){

        Intent intent = new Intent(this, AlarmReceiver.class);     // 与接收器相关联
        // clrAlarm builds the same receiver intent with the same request code, so both resolve to
        // one PendingIntent and cancel can match it.
        sender = PendingIntent.getBroadcast(this, 55968, intent, 0);

        long firstTime = SystemClock.elapsedRealtime();
        long systemTime = System.currentTimeMillis();

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Setting the zone after the instant keeps the instant but makes the field sets below
        // apply in GMT+8.
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        calendar.set(Calendar.HOUR_OF_DAY, mHour);

        calendar.set(Calendar.MINUTE, mMinute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long selectTime = calendar.getTimeInMillis();

        // 如果当前时间大于设置的时间，那么就从第二天的设定时间开始
        if (systemTime > selectTime) {
            // Example: at 22:30 GMT+8 today's 00:00 has already passed, so the target moves to
            // tomorrow's 00:00 and the gap becomes 1.5 h = 5,400,000 ms.
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            selectTime = calendar.getTimeInMillis();
        }

        // 计算现在时间到设定时间的时间差
        long time = selectTime - systemTime;
        // Example: an elapsedRealtime of 1,000,000 plus that gap gives a first trigger at
        // 6,400,000.
        firstTime += time;

        // 进行闹铃注册
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // setRepeating with the same PendingIntent replaces any alarm already scheduled for it, so
        // repeated start events do not stack alarms.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, DAY, sender);

        Log.i(TAG, "time: " + time + ", selectTime: " + selectTime + ", systemTime: " + systemTime +
                ", firstTime: " + firstTime);

    }

    // 0 start, 1 min login, 2 update, 3 sso, 4 execute sso, 5 restart, 6 sim changed
    public void executeLogic(int event){

        // Events recurse: EVENT_START and EVENT_RESTART call isAPBW, which calls back into
        // executeLogic with EVENT_ISAPBW or EVENT_NOTAPBW.
        switch (event){

            case LoginConstants.EVENT_START:

                // Clearing update makes the login tasks report their results through goBack.
                update = false;
                isAPBW();
                setMidnightAlarm();
                break;

            case LoginConstants.EVENT_ISAPBW:

                // The old profile is dropped before the MIN login, whose success stores a new one.
                clrProfile(instance);
                (new minLoginTask()).execute(instance);
                break;

            case LoginConstants.EVENT_NOTAPBW:

                // A stored non-guest profile logs in again by its ChannelUserId. Otherwise a guest
                // login runs; this includes the no-profile case, where getIsGuest returns
                // "error_null_profile". A successful guest login then reports "event_sso".
                if(getIsGuest(instance).equals("false")&&getCUID(instance)!=null){
                    (new channelUserIdLoginTask()).execute(instance);
                }else{
                    mustLog = true;
                    (new guestLoginTask()).execute(instance);
                }
                break;

            case LoginConstants.EVENT_EXECUTESSO:

                // Reads LogonUrl from the stored profile. The result comes back through
                // onActivityResult, or at once as "sso_failed" when no profile holds a LogonUrl.
                sso(getLogonUrl(instance));
                break;

            // Reached from setSsoUrl after the SSO page returns a URL.
            case LoginConstants.EVENT_SSOCALLAPI:

                (new ssoTask()).execute(instance);
                break;

            case LoginConstants.EVENT_RESTART:

                // update = true keeps the started login tasks from reporting. finish runs at once,
                // while those tasks carry on in the background and still write the profile.
                update = true;
                setMidnightParams();
                initSIM(instance);
                isAPBW();
                finish();
                break;

            case LoginConstants.EVENT_SIMCHANGED:

                // A changed SIM clears the stored profile; no new login runs on this event.
                clrProfile(instance);
                Log.i(TAG, "onCreate: EVENT_SIMCHANGED");
                finish();
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // "error_user_cancel" ends the flow, and "sso_success" carries the URL that ssoTask
            // sends to LoginAPI.sso. Other statuses and non-OK results are ignored.
            if ((data.getStringExtra("statue").equals("error_user_cancel"))) {
                goBack("error_user_cancel", instance);
            } else if (data.getStringExtra("statue").equals("sso_success")) {
                setSsoUrl(data.getStringExtra("ssoUrl"));
            }
        }
    }

    private void isAPBW() {

        String simOperator = sim.getSimOperator();
        Log.i(TAG, "simOperator:" + simOperator);

        // Only the SIM operator string "46605" takes the MIN login path; any other value,
        // including an empty one, takes the non-APBW path.
        if(simOperator.equals("46605")){
            executeLogic(LoginConstants.EVENT_ISAPBW);
        }else {
            executeLogic(LoginConstants.EVENT_NOTAPBW);
        }

    }

    private String getApnType(Context context) {

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Returns "wifi" only for a connected active network whose type name is "WIFI". Mobile
        // data or no network gives null, which the tasks pass on to LoginAPI unchanged.
        if (networkInfo != null && networkInfo.isConnected() && networkInfo.getTypeName().equals("WIFI")) {
            return "wifi";
        } else {
            return null;
        }
    }

    // sso

    private void sso(String LogonUrl) {

        // Without a logon page there is nothing to sign in on, so SSO fails at once.
        if (LogonUrl == null) {
            goBack("sso_failed", instance);
            return;
        }

        WEBGate webGate = new WEBGate();
        webGate.authorize(LogonUrl, instance);
    }

    private void setSsoUrl(String ssoUrl) {

        // The URL is stored before the event fires because ssoTask reads the field rather than a
        // parameter.
        this.ssoUrl = ssoUrl;
        executeLogic(LoginConstants.EVENT_SSOCALLAPI);
    }

    // profile

    private String getCUID(Context context) {

        // Returns null when no profile is stored or when the JSON lacks ChannelUserId; getString
        // throws in that case and the catch leaves the null.
        initSharedPreferences(context);
        String sProfile = sharedPreferences.getString("profile",null);

        String channelUserId = null;

        if(sProfile!=null){

            JSONObject profile;
            try {
                profile = new JSONObject(sProfile);
                channelUserId =  profile.getString("ChannelUserId");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return channelUserId;
    }

    private void setProfile(JSONObject profile, Context context) {

        initSharedPreferences(context);
        // The whole API response replaces the stored profile, so later profile reads look up their
        // keys in that response.
        sharedPreferences.edit().putString("profile", profile.toString()).apply();
        Log.d(TAG, "setProfile done");
    }

    private void clrProfile(Context context) {

        initSharedPreferences(context);
        // Putting null removes the key, so later getString("profile", null) calls return null and
        // readers take their no-profile branch.
        sharedPreferences.edit().putString("profile", null).apply();
        Log.i(TAG, "clrProfile done");
    }

    private String getMin(Context context) {

        if(sim == null){
            sim = SIMProfile.getInstance(context);
        }

        String min = null;

        // Drops the first five characters of the IMSI, so a 15-character IMSI gives a 10-character
        // MIN. A null or empty IMSI gives null.
        if (!TextUtils.isEmpty(sim.getImsi())) {
            min =sim.getImsi().substring(5);
            Log.i(TAG, "getMin:"+min);
        }

        return  min;
    }

    private String getLogonUrl(Context context) {

        initSharedPreferences(context);
        String sProfile = sharedPreferences.getString("profile",null);

        String LogonUrl = null;

        // Returns null when no profile is stored or the profile lacks LogonUrl.
        if(sProfile==null){
            return null;
        }

        JSONObject profile;
        try {
            profile = new JSONObject(sProfile);
            LogonUrl =  profile.getString("LogonUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return LogonUrl;
    }


    /**
     * Passes the status to WGLoginClient.delegate when one is set, then finishes this activity, so
     * each call ends the current flow.
     */
    private void goBack(String resultStatue, Context context) {

        Intent intent = new Intent(context, WGLoginClient.class);
        intent.putExtra("statue", resultStatue);

        if(update){
            if (WGLoginClient.delegate != null) {
                WGLoginClient.delegate.onResultCallBack(resultStatue);
            }
        }else{
            if (WGLoginClient.delegate != null) {
                WGLoginClient.delegate.onResultCallBack(resultStatue);
            }
        }

        finish();
    }

    private void setMidnightParams() {

        initSharedPreferences(instance);

        // The fields are refilled only when clientChannelCode is empty, so values still held in
        // the static fields take priority over stored ones.
        if(TextUtils.isEmpty(clientChannelCode)){
            clientChannelCode =  sharedPreferences.getString("param_clientChannelCode",null);
            clientPlatformCode =  sharedPreferences.getString("param_clientPlatformCode",null);
            clientServiceCode =  sharedPreferences.getString("param_clientServiceCode",null);
            apCode =  sharedPreferences.getString("param_apCode",null);
            apVersion =  sharedPreferences.getString("param_apVersion",null);
        }
    }

    // api

    public String getIsGuest(Context context) {

        initSharedPreferences(context);
        String sProfile = sharedPreferences.getString("profile",null);

        String IsGuestUser = null;

        // Returns the stored IsGuestUser string, "error_null_profile" when no profile is stored,
        // or null when the key is missing.
        if(sProfile != null){

            JSONObject profile;
            try {
                profile = (new JSONObject(sProfile));
                IsGuestUser = profile.getString("IsGuestUser");
                Log.i(TAG, "getIsGuest: " + IsGuestUser);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {

            IsGuestUser = "error_null_profile";
            Log.i(TAG, "getIsGuest: null" );
        }

        return IsGuestUser;

    }

    public void clrAlarm(Context context) {

        // When this object set no alarm, an equal PendingIntent is rebuilt from the same receiver
        // and request code, and AlarmManager.cancel matches it against the scheduled alarm.
        if(alarmManager != null && sender != null){

            alarmManager.cancel(sender);

        }else{

            Intent intent = new Intent(context, AlarmReceiver.class);     // 与接收器相关联
            sender = PendingIntent.getBroadcast(context, 55968, intent, 0);
            alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }

        Log.i(TAG, "clrAlarm: SUCCESS");
    }

    public void logOut(Context context){

        initSharedPreferences(context);
        // Drops the profile and runs a guest login; mustLog = false makes guestLoginTask report
        // "logout_success" or "logout_failed".
        clrProfile(context);
        update = true;
        mustLog = false;
        (new guestLoginTask()).execute(context);
        Log.i(TAG, "logOut");

    }

    public String getProfile(String key, Context context) {

        initSharedPreferences(context);
        String sProfile = sharedPreferences.getString("profile",null);

        String param = null;

        // Returns the value under key, "error_null_profile" when no profile is stored, or null
        // when the key is missing. That sentinel is neither empty nor "false", so reg and unreg
        // refuse.
        if(sProfile != null){

            JSONObject profile;

            try {
                profile = (new JSONObject(sProfile));
                param = profile.getString(key);
                Log.i(TAG, "getProfile: " + param);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {

            param = "error_null_profile";
        }

        return param;

    }

    public String getProfile(Context context) {

        initSharedPreferences(context);
        String sProfile = sharedPreferences.getString("profile",null);

        String param = null;

        if(sProfile != null){

            JSONObject profile;

            try {
                profile = (new JSONObject(sProfile));
                // Parsing and re-serialising returns the stored JSON in JSONObject's compact form;
                // unparsable text yields null.
                param = profile.toString();
                Log.i(TAG, "getProfile: " + param);

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }else {
            param = "error_null_profile";
        }

        return param;
    }

    public void reg(String clientChannelCode, String clientPlatformCode, String clientServiceCode, Activity activity){

        // The codes go into the static fields that the reg task reads in the background,
        // overwriting any values set by setParams.
        LoginActivity.clientChannelCode = clientChannelCode;
        LoginActivity.clientPlatformCode = clientPlatformCode;
        LoginActivity.clientServiceCode = clientServiceCode;

        new reg().execute(activity);
    }


    private class reg extends AsyncTask<Activity, Void, JSONObject> {

        /**
         * Records whether the API was called, so onPostExecute can tell a failed call
         * ("reg_failed") from a refused one ("user_cannot_reg").
         */
        Boolean callAPI;
        Activity activity;

        @Override
        protected JSONObject doInBackground(Activity... params) {

            activity = params[0];

            String gust = getProfile("IsGuestUser", activity);
            String privilege = getProfile("UserPrivilege",activity);

            // Only a non-guest profile whose UserPrivilege is not "10" is sent to LoginAPI.reg;
            // unreg applies the opposite privilege test.
            if(!TextUtils.isEmpty(gust)&&!TextUtils.isEmpty(privilege)&&gust.equals("false")&&!privilege.equals("10")){
                callAPI = true;
                return LoginAPI.reg(clientChannelCode, clientPlatformCode, clientServiceCode, getProfile("ChannelUserId", activity), getApnType(activity));
            }else{
                callAPI = false;
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            super.onPostExecute(result);

            // A response whose ResultCode is "success" becomes the new stored profile before the
            // status is reported.
            if (result != null && result.optString("ResultCode").equals("success")) {
                setProfile(result, activity);
                goBack("reg_success", activity);
            } else if(callAPI){
                goBack("reg_failed", activity);
            }else {
                goBack("user_cannot_reg",activity);
            }
        }
    }

    public void unreg(String clientChannelCode, String clientPlatformCode, String clientServiceCode, Activity activity) {

        LoginActivity.clientChannelCode = clientChannelCode;
        LoginActivity.clientPlatformCode = clientPlatformCode;
        LoginActivity.clientServiceCode = clientServiceCode;

        new unreg().execute(activity);
    }

    public class unreg extends AsyncTask<Activity, Void, JSONObject> {

        Boolean callAPI;
        Activity activity;

        @Override
        protected JSONObject doInBackground(Activity... params) {

            activity = params[0];

            String gust = getProfile("IsGuestUser", activity);
            String privilege = getProfile("UserPrivilege",activity);

            // Mirror of reg: only a non-guest profile whose UserPrivilege is exactly "10" calls
            // LoginAPI.unreg.
            if(!TextUtils.isEmpty(gust)&&!TextUtils.isEmpty(privilege)&&gust.equals("false")&&privilege.equals("10")){
                callAPI = true;
                return LoginAPI.unreg(clientChannelCode, clientPlatformCode, clientServiceCode, getProfile("ChannelUserId", activity), getApnType(activity));
            }else{
                callAPI = false;
                return null;
            }
        }

        @Override
        protected void onPostExecute(JSONObject result) {

            super.onPostExecute(result);

            if (result != null && result.optString("ResultCode").equals("success")) {
                setProfile(result, activity);
                goBack("unreg_success", activity);
            }else if(callAPI){
                goBack("unreg_failed", activity);
            }else {
                goBack("user_cannot_unreg",activity);
            }
        }
    }

    // AsyncTask

    private class ssoTask extends AsyncTask<Context, Void, JSONObject> {

        Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {

            context = params[0];

            return LoginAPI.sso(ssoUrl, getApnType(context));
        }

        @Override
        protected void onPostExecute(JSONObject sso) {

            super.onPostExecute(sso);

            // On success the response becomes the profile and "sso_success" is reported; a null or
            // non-success response reports "sso_failed".
            if (sso != null && sso.optString("ResultCode").equals("success")) {
                setProfile(sso, instance);
                goBack("sso_success", instance);
            } else {
                goBack("sso_failed", instance);
            }
        }
    }

    private class guestLoginTask extends AsyncTask<Context, Void, JSONObject> {

        Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {

            context = params[0];

            return LoginAPI.guestLogin(clientChannelCode, clientPlatformCode, clientServiceCode, getApnType(context), apVersion, apCode);
        }

        @Override
        protected void onPostExecute(JSONObject guestlogin) {

            super.onPostExecute(guestlogin);

            if (guestlogin != null && guestlogin.optString("ResultCode").equals("success")) {
                setProfile(guestlogin, instance);

                // "event_sso" is the same string that onCreate maps to the SSO event.
                if(mustLog){
                    goBack("event_sso", context);
                }else {
                    goBack("logout_success", context);
                }

            } else {

                if(mustLog){
                    goBack("login_failed", context);
                }else {
                    goBack("logout_failed", context);
                }
            }
        }
    }

    private class channelUserIdLoginTask extends AsyncTask<Context, Void, JSONObject> {

        Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {

            context = params[0];

            // Logs in again with the ChannelUserId from the stored profile, read on the background
            // thread.
            return LoginAPI.channelUserIdLogin(clientChannelCode, clientPlatformCode, clientServiceCode, getProfile("ChannelUserId",instance), getApnType(context), apVersion, apCode);
        }

        @Override
        protected void onPostExecute(JSONObject channelUserIdlogin) {

            super.onPostExecute(channelUserIdlogin);


            if (channelUserIdlogin != null && channelUserIdlogin.optString("ResultCode").equals("success")) {
                setProfile(channelUserIdlogin, context);
                // During restart the profile is still refreshed, but nothing is reported; the
                // restart event has already called finish.
                if(!update){
                    goBack("update_success", context);
                }
            }else {
                if(!update){
                    goBack("update_failed", context);
                }
            }
        }
    }

    private class minLoginTask extends AsyncTask<Context, Void, JSONObject> {

        Context context;

        @Override
        protected JSONObject doInBackground(Context... params) {

            context = params[0];

            return LoginAPI.minLogin(clientChannelCode, clientPlatformCode, clientServiceCode, getMin(instance), getApnType(context), apVersion, apCode);
        }

        @Override
        protected void onPostExecute(JSONObject minLogin) {

            super.onPostExecute(minLogin);

            if (minLogin != null && minLogin.optString("ResultCode").equals("success")) {
                setProfile(minLogin, instance);

                if(!update){
                    goBack("login_success", instance);
                }
            }else {

                // A failed MIN login falls back to a guest login that reports "event_sso" on
                // success, except during restart, where the failure is dropped.
                if(!update){
                    mustLog = true;
                    (new guestLoginTask()).execute(instance);
                }
            }
        }
    }
}
