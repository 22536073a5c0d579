package com.ixtalor.sdk.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One answer of the server: its code (1 is success), its message and the parsed data.
 */
public class ResultBody<T> {
    private final T data;
    private final int code;
    private final String msg;

    private ResultBody(T data, int code, String msg) {
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<>(data, code, msg);
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<>(null, code, msg);
    }

    /**
     * Reads code and msg only.
     */
    public static <T> ResultBody<T> format(String raw) throws JSONException {
        JSONObject json = new JSONObject(raw);
        return create(json.optInt("code"), json.optString("msg"));
    }

    public T getData() {
        return data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
