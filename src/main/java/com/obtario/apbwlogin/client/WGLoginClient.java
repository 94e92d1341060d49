/*
 * Collects the channel, platform and service codes plus the calling Activity, and starts
 * LoginActivity through an Intent. executeLogin checks that all four are present, then sends them
 * together with a start state and the host app's package name and version. The profile, alarm,
 * logout, reg and unreg calls are handed to a LoginActivity object built in the constructor. The
 * result delegate is static, so whichever instance calls setDelegate last sets it for every
 * instance.
 */
package com.obtario.apbwlogin.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.obtario.apbwlogin.core.LoginActivity;

public class WGLoginClient {

    /**
     * Static, so every instance reads and writes this one field.
     */
    public static AsyncResponse delegate = null;

    private String clientChannelCode;
    private String clientPlatformCode;
    private String clientServiceCode;
    private Activity activity;
    private LoginActivity loginActivity;
    private static final String CLIENT_VERSION = "1.6";

    /**
     * 构造登录客户端
     *
     * @param clientChannelCode   客户端渠道代码
     * @param clientPlatformCode  客户端平台代码
     * @param clientServiceCode   客户端业务代码
     * @param activity            调用登录客户端的activity
     */
    public WGLoginClient(String clientChannelCode, String clientPlatformCode, String clientServiceCode,
                         Activity activity) {
        this.clientChannelCode = clientChannelCode;
        this.clientPlatformCode = clientPlatformCode;
        this.clientServiceCode = clientServiceCode;

        this.activity = activity;
        // Built directly with new rather than launched through an Intent; every delegating method
        // below calls this same object.
        loginActivity=new LoginActivity();
    }

    /**
     * 登录
     *
     * @throws LoginException 参数缺失时抛出
     */
    public void executeLogin() throws LoginException {
        // Every missing code adds a space and its key name, so an empty channel code and an empty
        // service code give " param_clientChannelCode param_clientServiceCode". A null activity
        // replaces the whole list with just "activity".
        if (TextUtils.isEmpty(clientChannelCode) || TextUtils.isEmpty(clientPlatformCode)
                || TextUtils.isEmpty(clientServiceCode) || activity == null) {
            String missing = "";
            if (TextUtils.isEmpty(clientChannelCode)) {
                missing += " " + LoginConstants.PARAM_CLIENTCHANNELCODE;
            }
            if (TextUtils.isEmpty(clientPlatformCode)) {
                missing += " " + LoginConstants.PARAM_CLIENTPLATFORMCODE;
            }
            if (TextUtils.isEmpty(clientServiceCode)) {
                missing += " " + LoginConstants.PARAM_CLIENTSERVICECODE;
            }
            if (activity == null) {
                missing = "activity";
            }
            throw new LoginException("executeLogin", LoginException.ERROR_PARAM_NOT_EXIST, missing);
        }

        // The extras use the same key names that the missing-parameter message lists.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginConstants.PARAM_CLIENTCHANNELCODE, clientChannelCode);
        intent.putExtra(LoginConstants.PARAM_CLIENTPLATFORMCODE, clientPlatformCode);
        intent.putExtra(LoginConstants.PARAM_CLIENTSERVICECODE, clientServiceCode);
        intent.putExtra(LoginConstants.LOGINSTATE, LoginConstants.RESULT_START);
        intent.putExtra(LoginConstants.PARAM_APCODE, getAppCode(activity));
        intent.putExtra(LoginConstants.PARAM_APVERSION, getAppVersion(activity));
        activity.startActivity(intent);
    }

    /**
     * 获取客户端appCode
     */
    private String getAppCode(Activity activity) {
        return activity.getApplicationContext().getPackageName();
    }

    /**
     * 获取客户端appVersion
     */
    private String getAppVersion(Activity activity) {
        // Any failure makes the method return null, so the version extra may be null.
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * 获取 Profile 字符串
     *
     * @return Profile 字符串
     */
    public String getProfile(String internalChannelCode){

        return loginActivity.getProfile(internalChannelCode, activity);
    }

    /**
     * 获取 Profile 字符串
     *
     * @return Profile 字符串
     */
    public String getProfile(){

        return loginActivity.getProfile(activity);
    }

    public void clrAlarm(Context context){
        loginActivity.clrAlarm(context);
    }

    /**
     * 返回客户端版本号
     */
    public String getVersion(){
        return CLIENT_VERSION;
    }

    public void setDelegate(AsyncResponse delegate){
        // The field is static, so the instance reference still changes the shared delegate.
        this.delegate = delegate;

    }

    public void logOut(Context context){
        loginActivity.logOut(context);
    }


    /**
     * 注册
     */
    public void reg(String ChannelCode, String PlatformCode, String ServiceCode, Activity activity){
        loginActivity.reg(ChannelCode, PlatformCode, ServiceCode, activity);
    }

    public void unreg(String ChannelCode, String PlatformCode, String ServiceCode, Activity activity){
        loginActivity.unreg(ChannelCode, PlatformCode, ServiceCode, activity);
    }

    /**
     * 主动尝试SSO登陆
     */
    public void executeSSO(){
        // Unlike executeLogin, this skips the parameter check and sends only the LOGINSTATE extra,
        // set to EVENT_SSO, with no client codes.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(LoginConstants.LOGINSTATE, LoginConstants.EVENT_SSO);
        activity.startActivity(intent);
    }


    /**
     * 回调，需要实现返回不同消息的处理方法
     */
    public interface AsyncResponse{
        void onResultCallBack(String output);
    }
}
