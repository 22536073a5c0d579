/*
 * Model of one secondary account. format parses it from a list answer, formatAccountList reorders
 * a list of them, and it travels between components as a Parcelable. isDefault is the only value
 * that can change after construction, through setIsDefault. writeToParcel writes id, uid, userId,
 * nickname, isDefault and status, and CREATOR reads them back in that same order.
 */
package com.ixtalor.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One secondary account of the signed-in user. Status 0 marks an account that cannot be played.
 */
public class SecondaryAccount implements Parcelable {

    public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
        @Override
        public SecondaryAccount createFromParcel(Parcel in) {
            // Six reads in write order: int, string, int, string, int, int.
            return new SecondaryAccount(in.readInt(), in.readString(), in.readInt(), in.readString(), in.readInt(), in.readInt());
        }

        @Override
        public SecondaryAccount[] newArray(int size) {
            return new SecondaryAccount[size];
        }
    };

    private final int id;
    private final String uid;
    private final int userId;
    private final String nickname;
    /**
     * The one mutable field. A value of 1 marks the account that formatAccountList moves to the
     * front.
     */
    private int isDefault;
    private final int status;

    public SecondaryAccount(int id, String uid, int userId, String nickname, int isDefault, int status) {
        this.id = id;
        this.uid = uid;
        this.userId = userId;
        this.nickname = nickname;
        this.isDefault = isDefault;
        this.status = status;
    }

    /**
     * The list and the first_user_play flag (0 until the user has seen the tips).
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        JSONObject data = json.optJSONObject("data");
        // Without data, getData is null and the first_user_play flag is lost as well.
        if (data == null) return ResultBody.create(json.optInt("code"), json.optString("msg"));
        List<SecondaryAccount> list = new ArrayList<>();
        JSONArray array = data.optJSONArray("list");
        // A missing list gives an empty list, not null.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new SecondaryAccount(item.optInt("id"), item.optString("uid"), item.optInt("user_id"),
                    item.optString("nickname"), item.optInt("is_default"), item.optInt("status")));
        }
        // optInt makes a missing first_user_play 0.
        return ResultBody.create(Pair.create(list, data.optInt("first_user_play")), json.optInt("code"), json.optString("msg"));
    }

    /**
     * A copy of the list with the default account first; null gives an empty list.
     */
    public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> accounts) {
        // The list is new, but its elements are the same objects, so calling setIsDefault on one
        // also changes it in the input list.
        List<SecondaryAccount> list = new ArrayList<>();
        if (accounts == null) return list;
        for (SecondaryAccount account : accounts) {
            // Each default account is moved to the front as it is met, while the others keep their
            // order. With several defaults, the last one met ends up first; for example, [A, B
            // default, C default] becomes [C, B, A].
            if (account.getIsDefault() == 1) list.add(0, account);
            else list.add(account);
        }
        return list;
    }

    public int getId() {
        return id;
    }

    public String getUid() {
        return uid;
    }

    public int getUserId() {
        return userId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must stay in the same order as the reads in CREATOR.
        dest.writeInt(id);
        dest.writeString(uid);
        dest.writeInt(userId);
        dest.writeString(nickname);
        dest.writeInt(isDefault);
        dest.writeInt(status);
    }
}
