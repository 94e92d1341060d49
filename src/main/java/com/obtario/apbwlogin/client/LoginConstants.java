/*
 * String keys for Intent extras, state and result strings, and int event codes, all shared by the
 * login client classes.
 */
package com.obtario.apbwlogin.client;

public class LoginConstants {

    //接入方字段

    /**
     * 客户端应用名字
     */
    public static final String PARAM_APCODE = "param_apCode";

    /**
     * 客户端应用版本
     */
    public static final String PARAM_APVERSION = "param_apVersion";

    /**
     * app的类型
     */
    public static final String CLIENTAPTYPE = "AP";


    /**
     * 客户端渠道代码
     */
    public static final String PARAM_CLIENTCHANNELCODE = "param_clientChannelCode";

    /**
     * 客户端平台代码
     */
    public static final String PARAM_CLIENTPLATFORMCODE = "param_clientPlatformCode";

    /**
     * 客户端业务代码
     */
    public static final String PARAM_CLIENTSERVICECODE = "param_clientServiceCode";


    public static final String ISGUESTUSER = "IsGuestUser";

    public static final String CHANNELUSERID = "ChannelUserId";



    public static final String LOGONURL = "LogonUrl";

    public static final String SSOURL = "ssoUrl";


    public static final String LOGINSTATE = "loginState";


    /**
     * The key's value is spelled "statue", and code that reads it has to use exactly that
     * spelling.
     */
    public static final String RESULT_STATUE = "statue";


    public static final String RESULT_SIMCHANGED = "event_simChanged";



    /**
     * RESULT_SSO and EVENT_SSO have the same value, "event_sso", so the two compare equal as
     * strings. WGLoginClient.executeSSO sends EVENT_SSO as the LOGINSTATE extra.
     */
    public static final String RESULT_SSO = "event_sso";


    public static final String EVENT_SSO = "event_sso";


    /**
     * 事件类型
     */
    public static final int EVENT_START = 0;
    /**
     * The event codes run in order from 0 to 6 with no two alike, so each one names a single
     * state.
     */
    public static final int EVENT_ISAPBW = 1;
    public static final int EVENT_NOTAPBW = 2;
    public static final int EVENT_EXECUTESSO = 3;
    public static final int EVENT_SSOCALLAPI = 4;
    public static final int EVENT_RESTART = 5;
    public static final int EVENT_SIMCHANGED = 6;

    /**
     * 用于标记执行状态
     */
    public static final String RESULT_START = "event_start";
    /**
     * executeLogin sends RESULT_START as the LOGINSTATE extra. RESULT_RESTART is the matching
     * value for a restart.
     */
    public static final String RESULT_RESTART = "event_restart";

    /**
     * 客户端常量
     */
    public static final String PROFILE = "profile";


    public static final String APBWOPERATOR = "46605";
    public static final String APNTYPE = "wifi";

    //返回的信息提示
    public static final String LOGOUT_SUCCESS = "logout_success";
    /**
     * Result strings come in success/failure pairs for each operation: logout, login, reg, unreg,
     * SSO and update.
     */
    public static final String LOGOUT_FAILED = "logout_failed";
    public static final String LOGIN_SUCCESS = "login_success";
    public static final String LOGIN_FAILED = "login_failed";
    public static final String REG_SUCCESS = "reg_success";
    public static final String REG_FAILED = "reg_failed";
    public static final String UNREG_SUCCESS = "unreg_success";
    public static final String UNREG_FAILED = "unreg_failed";
    public static final String SSO_SUCCESS = "sso_success";
    public static final String SSO_FAILED = "sso_failed";
    public static final String UPDATE_SUCCESS = "update_success";
    public static final String UPDATE_FAILED = "update_failed";

    //异常
    public static final String ERROR_USER_CANCEL = "error_user_cancel";
    /**
     * Error strings for a user cancel, a user who cannot register or unregister, and a missing
     * profile.
     */
    public static final String USER_CANNOT_REG = "user_cannot_reg";
    public static final String USER_CANNOT_UNREG = "user_cannot_unreg";
    public static final String ERROR_NULL_PROFILE = "error_null_profile";

}
