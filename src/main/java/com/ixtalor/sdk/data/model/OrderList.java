/*
 * Immutable view of one order, read from a JSON item with opt getters, so missing keys become ""
 * or 0. format parses a whole answer whose data is an array into a list wrapped in a ResultBody.
 * getCreateTime turns the stored seconds into display text through DateHelper.
 */
package com.ixtalor.sdk.data.model;

import com.ixtalor.core.util.DateHelper;
import com.ixtalor.sdk.data.api.ResultBody;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One order of the user. Status: 0 unpaid, 1 paid, 2 failed, 4 closed.
 */
public class OrderList {
    private final String orderNumber;
    private final long createTime;
    private final String orderGoodsName;
    private final int status;
    /**
     * Kept as text, so its formatting is whatever the server sent.
     */
    private final String orderAmount;

    public OrderList(JSONObject item) {
        this.orderNumber = item.optString("order_number");
        this.createTime = item.optLong("create_time");
        this.orderGoodsName = item.optString("goods_name");
        this.status = item.optInt("status");
        this.orderAmount = item.optString("amount");
    }

    /**
     * One page of orders; the data is an array.
     */
    public static ResultBody<List<OrderList>> format(String raw) throws Throwable {
        JSONObject json = new JSONObject(raw);
        JSONArray array = json.optJSONArray("data");
        // When data is missing or is not an array, only code and msg are kept, and getData returns
        // null rather than an empty list.
        if (array == null) return ResultBody.create(json.optInt("code"), json.optString("msg"));
        List<OrderList> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws if an element is not an object, which fails the whole page.
            list.add(new OrderList(array.getJSONObject(i)));
        }
        return ResultBody.create(list, json.optInt("code"), json.optString("msg"));
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    /**
     * The time of creation as "yyyy-MM-dd HH:mm:ss"; the server sends seconds.
     */
    public String getCreateTime() {
        // Multiplying by 1000L turns seconds into milliseconds, so 1 becomes 1000 ms. A missing
        // time is 0, which is the epoch.
        return DateHelper.formatDate(createTime * 1000L, "yyyy-MM-dd HH:mm:ss");
    }

    public String getOrderGoodsName() {
        return orderGoodsName;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
