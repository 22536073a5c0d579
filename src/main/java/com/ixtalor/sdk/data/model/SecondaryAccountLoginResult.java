/*
 * Parses a userPlayLogin answer into an immutable holder of the played secondary account's uid,
 * play token, nickname, id card and real name, wrapped in a ResultBody together with the answer's
 * code and msg.
 */
package com.ixtalor.sdk.data.model;

import com.ixtalor.sdk.data.api.ResultBody;

import org.json.JSONObject;

/**
 * The secondary account being played, as userPlayLogin answers it.
 */
public class SecondaryAccountLoginResult {
    private final String uid;
    /**
     * Read from the user_play_token key. Like the other fields, it is fixed at construction.
     */
    private final String userPlayToken;
    private final String nickname;
    private final String idCard;
    private final String realName;

    public SecondaryAccountLoginResult(String uid, String userPlayToken, String nickname, String idCard, String realName) {
        this.uid = uid;
        this.userPlayToken = userPlayToken;
        this.nickname = nickname;
        this.idCard = idCard;
        this.realName = realName;
    }

    /**
     * Text that is not a JSON object makes the JSONObject constructor throw out of this method.
     * Missing fields become empty strings through optString, and a missing code becomes 0. With no
     * data object, the body is built from code and msg alone and carries no result.
     */
    public static ResultBody<SecondaryAccountLoginResult> format(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return ResultBody.create(json.optInt("code"), json.optString("msg"));
        return ResultBody.create(new SecondaryAccountLoginResult(data.optString("uid"), data.optString("user_play_token"),
                        data.optString("nickname"), data.optString("idcard"), data.optString("real_name")),
                json.optInt("code"), json.optString("msg"));
    }

    public String getUid() {
        return uid;
    }

    public String getUserPlayToken() {
        return userPlayToken;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getRealName() {
        return realName;
    }
}
