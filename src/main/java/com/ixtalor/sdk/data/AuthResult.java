/*
 * Carries a login or real-name result, made of a status code plus uid, nickname, token, ID card
 * and real name, between components as a Parcelable. The static builders fill it from explicit
 * values, from a secondary account, or from AccountManager. createRealNameAuthResultIntent packs
 * one into an Intent under a fixed key. The ID card and real name getters fall back to
 * AccountManager when the stored value is empty, so readers can see values the object never held.
 */
package com.ixtalor.sdk.data;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.core.provider.ApplicationWrapper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.sdk.data.api.Constant;
import com.ixtalor.sdk.data.db.AccountManager;
import com.ixtalor.sdk.data.model.SecondaryAccountLoginResult;

/**
 * @方法描述 授权结果
 */
public class AuthResult implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor; newArray is part of the
     * Parcelable contract.
     */
    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    /**
     * Defaults to 0; each builder that receives completed real-name data sets it to 1.
     */
    private int code = 0;    //实名状态码
    private String uid;     //用户id
    private String nickname;    //用户昵称
    private String token;   //用户token
    private String idCard;  //身份证
    private String realName;    //实名姓名

    /**
     * Leaves all strings null, unlike the int constructor, which sets them to empty strings.
     */
    public AuthResult() {
    }

    public AuthResult(int code) {
        this.code = code;
        this.uid = "";
        this.nickname = "";
        this.token = "";
        this.idCard = "";
        this.realName = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: code, uid, nickname, token,
     * idCard, realName. Changing one order without the other misaligns every string.
     */
    protected AuthResult(Parcel in) {
        code = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        token = in.readString();
        idCard = in.readString();
        realName = in.readString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        // A null or empty stored value falls through to AccountManager's card, so a result built
        // with code 0 still returns whatever card the account store holds.
        return (TextHelper.isNotEmpty(idCard)) ? idCard : AccountManager.with().getIdCard();
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        // Same fallback as getIdCard, using AccountManager's stored real name.
        return (TextHelper.isNotEmpty(realName)) ? realName : AccountManager.with().getRealName();
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null idCard shows as null here even though getIdCard would
        // fall back.
        return "AuthResult{code=" + code + ", uid='" + uid + '\'' + ", nickname='" + nickname + '\'' + ", token='" +
                token + '\'' + ", idCard='" + idCard + '\'' + ", realName='" + realName + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(code);
        dest.writeString(uid);
        dest.writeString(nickname);
        dest.writeString(token);
        dest.writeString(idCard);
        dest.writeString(realName);
    }

    /**
     * 构造实名返回状态
     *
     * @param code 实名状态码
     * @return {@link AuthResult}
     */
    public static AuthResult buildRealNameAuthResult(int code) {
        // Only the code is set; all strings stay null.
        AuthResult result = new AuthResult();
        result.setCode(code);
        return result;
    }

    /**
     * 构造实名身份证信息
     *
     * @param realName 实名姓名
     * @param idCard   实名身份证
     * @return {@link AuthResult}
     */
    public static AuthResult buildRealNameAuthResult(String realName, String idCard) {
        AuthResult result = new AuthResult();
        // Uid and token come from the current secondary account when one exists and stay null
        // otherwise; nickname always comes from AccountManager.
        result.setCode(1);
        result.setIdCard(idCard);
        result.setRealName(realName);
        result.setNickname(AccountManager.with().getNickname());
        SecondaryAccountLoginResult account = AccountManager.with().getSecondaryAccount();
        if (account != null) {
            result.setUid(account.getUid());
            result.setToken(account.getUserPlayToken());
        }
        return result;
    }

    /**
     * 构造实名绑定小号身份证信息
     *
     * @param secondaryAccount 小号登录结果
     * @return {@link AuthResult }
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult secondaryAccount) {
        AuthResult result = new AuthResult();
        result.setCode(1);
        // Every field is copied from the given account object, which must be non-null.
        result.setUid(secondaryAccount.getUid());
        result.setNickname(secondaryAccount.getNickname());
        result.setToken(secondaryAccount.getUserPlayToken());
        result.setIdCard(secondaryAccount.getIdCard());
        result.setRealName(secondaryAccount.getRealName());
        return result;
    }

    /**
     * 构造实名认证信息
     *
     * @param uid                 用户ID
     * @param realName            实名姓名
     * @param idCard              实名身份证信息
     * @param isRealNameCompleted 是否实名认证
     * @return {@link AuthResult }
     */
    public static AuthResult buildRealNameAuthResult(String uid, String realName, String idCard, boolean
            isRealNameCompleted) {
        AuthResult result = new AuthResult();
        // Only a completed verification fills the fields; otherwise the result is code 0 with all
        // strings null. The token here is AccountManager's user play token, not a secondary
        // account's.
        if (isRealNameCompleted) {
            result.setCode(1);
            result.setUid(uid);
            result.setIdCard(idCard);
            result.setRealName(realName);
            result.setNickname(AccountManager.with().getNickname());
            result.setToken(AccountManager.with().getUserPlayToken());
        } else {
            result.setCode(0);
        }
        return result;
    }

    /**
     * 创建实名返回结果Intent
     *
     * @param authResult {@link AuthResult}
     * @return Intent
     */
    public static Intent createRealNameAuthResultIntent(AuthResult authResult) {
        Context context = ApplicationWrapper.context();
        Bundle bundle = new Bundle();
        // Receivers read the result back under this key.
        bundle.putParcelable("real_name_authentication_result", authResult);
        // The action string is built by Constant.getAction from the application context plus this
        // suffix.
        Intent intent = new Intent(Constant.getAction(context, ".RealNameAuthentication"));
        intent.putExtras(bundle);
        return intent;
    }
}
