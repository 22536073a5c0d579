/*
 * Immutable carrier of five values from the answer given after login: visitors, visitor_time_out
 * and id_card_status as ints, and id_card and real_name as strings. format fills it from data with
 * opt getters, so missing keys become 0 or "". When data is absent, format returns only code and
 * msg. As a Parcelable it writes the three ints and then the two strings, and CREATOR reads them
 * back in that order, matching the constructor's argument order.
 */
package com.ixtalor.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.data.api.ResultBody;

import org.json.JSONObject;

/**
 * The game's real-name settings and the account's real-name data, as the server gives them after
 * login.
 */
public class SdkConfiguration implements Parcelable {

    public static final Creator<SdkConfiguration> CREATOR = new Creator<SdkConfiguration>() {
        @Override
        public SdkConfiguration createFromParcel(Parcel in) {
            // Reads must match the write order. Swapping two writes or two reads would silently
            // mix up fields of the same type, such as visitors and visitorTimeOut.
            return new SdkConfiguration(in.readInt(), in.readInt(), in.readInt(), in.readString(), in.readString());
        }

        @Override
        public SdkConfiguration[] newArray(int size) {
            return new SdkConfiguration[size];
        }
    };

    private final int visitors;
    private final int visitorTimeOut;
    private final int idCardStatus;
    private final String idCard;
    private final String realName;

    public SdkConfiguration(int visitors, int visitorTimeOut, int idCardStatus, String idCard, String realName) {
        this.visitors = visitors;
        this.visitorTimeOut = visitorTimeOut;
        this.idCardStatus = idCardStatus;
        this.idCard = idCard;
        this.realName = realName;
    }

    public static ResultBody<SdkConfiguration> format(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        JSONObject data = json.optJSONObject("data");
        // Without data, getData is null and no configuration is built.
        if (data == null) return ResultBody.create(json.optInt("code"), json.optString("msg"));
        return ResultBody.create(new SdkConfiguration(data.optInt("visitors"), data.optInt("visitor_time_out"),
                        data.optInt("id_card_status"), data.optString("id_card"), data.optString("real_name")),
                json.optInt("code"), json.optString("msg"));
    }

    public int getVisitors() {
        return visitors;
    }

    public int getVisitorTimeOut() {
        return visitorTimeOut;
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the order CREATOR reads in.
        dest.writeInt(visitors);
        dest.writeInt(visitorTimeOut);
        dest.writeInt(idCardStatus);
        dest.writeString(idCard);
        dest.writeString(realName);
    }
}
