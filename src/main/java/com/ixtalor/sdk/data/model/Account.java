/*
 * Immutable model of the main account. format builds it from a login JSON object, and
 * AccountManager.getAccount builds it from stored strings. The @Table and @Column annotations name
 * a table and its columns, with token as the id. The column names are the same as the keys
 * AccountManager stores under.
 */
package com.ixtalor.sdk.data.model;

import com.ixtalor.core.db.annotation.Column;
import com.ixtalor.core.db.annotation.Table;

import org.json.JSONObject;

/**
 * The signed-in main account, as the login answer gives it.
 */
@Table(name = "account")
public class Account {

    /**
     * Marked as the id with autoGen false, so the token itself is the key and must be supplied
     * rather than generated.
     */
    @Column(isId = true, autoGen = false, name = "token")
    private String token;

    @Column(name = "user_id")
    private String userId;

    @Column(name = "account")
    private String account;

    @Column(name = "nickname")
    private String nickname;

    @Column(name = "mobile")
    private String mobile;

    @Column(name = "id_card")
    private String idCard;

    @Column(name = "real_name")
    private String realName;

    @Column(name = "pi")
    private String pi;

    /**
     * Arrives from the server as an int and is kept as a boolean.
     */
    @Column(name = "is_report")
    private boolean report;

    @Column(name = "security_code")
    private boolean securityCode;

    public Account(String token, String userId, String account, String nickname, String mobile, String idCard,
                   String realName, String pi, boolean report, boolean securityCode) {
        this.token = token;
        this.userId = userId;
        this.account = account;
        this.nickname = nickname;
        this.mobile = mobile;
        this.idCard = idCard;
        this.realName = realName;
        this.pi = pi;
        this.report = report;
        this.securityCode = securityCode;
    }

    /**
     * optString gives "" and optInt gives 0 for missing keys, so an answer without token yields an
     * Account with an empty token, which AccountManager treats as signed out once saved. Only
     * exactly 1 maps a flag to true; for example, is_report 2 reads as false.
     */
    public static Account format(JSONObject data) {
        return new Account(data.optString("token"), data.optString("user_id"), data.optString("account"),
                data.optString("nickname"), data.optString("mobile"), data.optString("id_card"),
                data.optString("real_name"), data.optString("pi"), data.optInt("is_report") == 1,
                data.optInt("security_code") == 1);
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccount() {
        return account;
    }

    public String getNickname() {
        return nickname;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    public String getPi() {
        return pi;
    }

    public boolean isReport() {
        return report;
    }

    public boolean hasSecurityCode() {
        return securityCode;
    }
}
