/*
 * Holds one public static String per server endpoint. All of them are null until initUrl runs, and
 * each call to initUrl overwrites every one of them, so the last base given wins. Each address is
 * the base, with a slash added if it lacks one, followed by the endpoint name; for example, a base
 * of "api" gives a login of "api/login".
 */
package com.ixtalor.sdk.data.api;

/**
 * Endpoint addresses of the platform's server, rebuilt by initUrl from the option's ipAddress.
 */
public class HostConstants {
    /**
     * Null until initUrl is called. new URL(null) throws, so a post to an endpoint before initUrl
     * fails inside send and reaches onError.
     */
    public static String login;
    public static String logout;
    public static String getSdkConfig;
    public static String getSubList;
    public static String userPlayAdd;
    public static String userPlayModify;
    public static String userPlayDel;
    public static String userPlayTransfer;
    public static String userPlayLogin;
    public static String loginLayer;
    public static String getUserPi;
    public static String getUserIndulgeNew;
    public static String real_report;
    public static String manySendCode;
    public static String bindPhone;
    public static String setSecurityCode;
    public static String getSpendOrder;
    public static String getOrderDetail;
    public static String getPayList;
    public static String recharge;
    public static String userPlayerCharacters;
    public static String getNotice;
    public static String checkUpdate;

    /**
     * Normalizing the trailing slash makes "base" and "base/" both give "base/login". A null base
     * throws at endsWith before any field changes.
     */
    public static void initUrl(String base) {
        String host = base.endsWith("/") ? base : base + "/";
        login = host + "login";
        logout = host + "logout";
        getSdkConfig = host + "getSdkConfig";
        getSubList = host + "getSubList";
        userPlayAdd = host + "userPlayAdd";
        userPlayModify = host + "userPlayModify";
        userPlayDel = host + "userPlayDel";
        userPlayTransfer = host + "userPlayTransfer";
        userPlayLogin = host + "userPlayLogin";
        loginLayer = host + "loginLayer";
        getUserPi = host + "getUserPi";
        getUserIndulgeNew = host + "getUserIndulgeNew";
        real_report = host + "real_report";
        manySendCode = host + "manySendCode";
        bindPhone = host + "bindPhone";
        setSecurityCode = host + "setSecurityCode";
        getSpendOrder = host + "getSpendOrder";
        getOrderDetail = host + "getOrderDetail";
        getPayList = host + "getPayList";
        recharge = host + "recharge";
        userPlayerCharacters = host + "userPlayerCharacters";
        getNotice = host + "getNotice";
        checkUpdate = host + "checkUpdate";
    }
}
