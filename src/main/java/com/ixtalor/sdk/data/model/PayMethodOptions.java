/*
 * Parses the server's pay-method answer and carries it between components as a Parcelable. format
 * reads data.pay_list into PayList entries, each holding a code and an open flag. The outer object
 * writes its list with writeTypedList, and its CREATOR reads the list back through
 * PayList.CREATOR, so the two must stay in step. Each PayList writes its code and then its flag as
 * 1 or 0, and its CREATOR reads them back in that same order.
 */
package com.ixtalor.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pay methods the server offers, each with its code and whether it is open.
 */
public class PayMethodOptions implements Parcelable {

    public static final Creator<PayMethodOptions> CREATOR = new Creator<PayMethodOptions>() {
        @Override
        public PayMethodOptions createFromParcel(Parcel in) {
            // createTypedArrayList is the counterpart of writeTypedList in writeToParcel.
            return new PayMethodOptions(in.createTypedArrayList(PayList.CREATOR));
        }

        @Override
        public PayMethodOptions[] newArray(int size) {
            return new PayMethodOptions[size];
        }
    };

    private final List<PayList> payList;

    public PayMethodOptions(List<PayList> payList) {
        this.payList = payList;
    }

    public static ResultBody<PayMethodOptions> format(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        JSONObject data = json.optJSONObject("data");
        // With no data object, only code and msg are kept and getData is null. Data without a
        // pay_list still gives an empty list.
        if (data == null) return ResultBody.create(json.optInt("code"), json.optString("msg"));
        List<PayList> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("pay_list");
        // The array != null check in the loop condition skips a missing pay_list.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            // Only pay_status 1 counts as open; any other number, or a missing key, counts as
            // closed.
            list.add(new PayList(item.optString("pay_code"), item.optInt("pay_status") == 1));
        }
        return ResultBody.create(new PayMethodOptions(list), json.optInt("code"), json.optString("msg"));
    }

    public List<PayList> getPayList() {
        return payList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each entry is written through its own writeToParcel.
        dest.writeTypedList(payList);
    }

    public static class PayList implements Parcelable {

        public static final Creator<PayList> CREATOR = new Creator<PayList>() {
            @Override
            public PayList createFromParcel(Parcel in) {
                // Reads in write order: the string first, then the int, which is turned back into
                // a boolean.
                return new PayList(in.readString(), in.readInt() == 1);
            }

            @Override
            public PayList[] newArray(int size) {
                return new PayList[size];
            }
        };

        private final String payCode;
        private final boolean payStatus;

        public PayList(String payCode, boolean payStatus) {
            this.payCode = payCode;
            this.payStatus = payStatus;
        }

        public String getPayCode() {
            return payCode;
        }

        public boolean isPayStatus() {
            return payStatus;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(payCode);
            // The boolean is stored as 1 or 0 because it is written as an int.
            dest.writeInt(payStatus ? 1 : 0);
        }
    }
}
