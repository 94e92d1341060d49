/*
 * Holds a snapshot of telephony values for the current SIM, filled once by getInstance from
 * TelephonyManager. The fields do not update afterwards, so callers hold the instance they got and
 * must call getInstance again for fresh values. The setters let getInstance fill the fields, and
 * mcc and mnc are split out of the SIM operator string.
 */
package com.obtario.apbwlogin.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class SIMProfile {

    private String imsi;
    private String imei;
    private String simSerialNo;
    private String mnc;
    private String mcc;
    private int simState;
    private String networkOperator;
    private String simOperator;
    private int phoneType;

    public SIMProfile(){

        super();
    }

    public String getImsi() {
        return imsi;
    }

    public String getImei() {
        return imei;
    }


    public String getSimSerialNo() {
        return simSerialNo;
    }


    public String getMnc() {
        return mnc;
    }

    public String getMcc() {
        return mcc;
    }

    public int getSimState() {
        return simState;
    }

    public String getNetworkOperator() {
        return networkOperator;
    }

    public String getSimOperator() {
        return simOperator;
    }

    public int getPhoneType() {
        return phoneType;
    }


    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setSimSerialNo(String simSerialNo) {
        this.simSerialNo = simSerialNo;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setSimState(int simState) {
        this.simState = simState;
    }

    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    public void setSimOperator(String simOperator) {
        this.simOperator = simOperator;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    /**
     * Splits the operator string after its third character: "12345" gives mcc "123" and mnc "45".
     * When the string is null or empty, mcc and mnc stay null.
     */
    public static SIMProfile getInstance(Context context) {

        SIMProfile sim = new SIMProfile();
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        sim.setImei(tel.getDeviceId());
        sim.setImsi(tel.getSubscriberId());
        sim.setSimSerialNo(tel.getSimSerialNumber());
        sim.setNetworkOperator(tel.getNetworkOperator());
        sim.setSimOperator(tel.getSimOperator());
        sim.setSimState(tel.getSimState());
        sim.setPhoneType(tel.getPhoneType());

        String simOp = tel.getSimOperator();
        if (!TextUtils.isEmpty(simOp)) {
            sim.setMcc(simOp.substring(0, 3));
            sim.setMnc(simOp.substring(3, simOp.length()));
        }

        return sim;
    }

    /**
     * True only for SIM_STATE_READY as read when the snapshot was taken.
     */
    public boolean isSIMReady() {
        return simState == TelephonyManager.SIM_STATE_READY;
    }

}
