/*
 * Holds the rows of the order list and binds each order into a recycled row view. The fragment
 * feeds pages through setDataChanged, which replaces or extends the backing list and then notifies
 * the ListView. getView reuses row views through a holder stored in each view's tag, so view
 * lookups run only once per inflated row.
 */
package com.ixtalor.sdk.ui.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalor.core.util.ResHelper;
import com.ixtalor.core.util.TextHelper;
import com.ixtalor.core.util.ToastHelper;
import com.ixtalor.sdk.data.model.OrderList;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends BaseAdapter {

    /**
     * Changed only by setDataChanged; positions passed in by the ListView index into it.
     */
    private final List<OrderList> currentList = new ArrayList<>();

    /**
     * When isRefresh is true the list is cleared first, so three rows plus a page of two leaves
     * two rows; when it is false the same call leaves five.
     */
    public void setDataChanged(List<OrderList> dataChanged, boolean isRefresh) {
        if (isRefresh) {
            currentList.clear();
        }
        currentList.addAll(dataChanged);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return currentList.size();
    }

    @Override
    public OrderList getItem(int position) {
        return currentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across refreshes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final OrderList item = getItem(position);
        final Context context = parent.getContext();
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; a reused row gets its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(ResHelper.getLayout(context, "xt_item_order_list"), null);

            holder.orderId = (TextView) ResHelper.findViewById(convertView, "xt_tv_spend_order_id");
            holder.orderCreateTime = (TextView) ResHelper.findViewById(convertView, "xt_tv_spend_order_create_time");
            holder.orderCommName = (TextView) ResHelper.findViewById(convertView, "xt_tv_spend_order_comm_name");

            holder.orderStates = (TextView) ResHelper.findViewById(convertView, "xt_tv_spend_order_status");
            holder.orderAmount = (TextView) ResHelper.findViewById(convertView, "xt_tv_spend_order_amount");
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.orderId.setText(String.format("订单号：%s", item.getOrderNumber()));
        // Drops the last three characters of the creation time, so a 19-character time shows its
        // first 16; the time needs at least three characters.
        holder.orderCreateTime.setText(item.getCreateTime().substring(0,item.getCreateTime().length() - 3));
        holder.orderCommName.setText(String.format("购买游戏内%s商品",item.getOrderGoodsName()));
        // Statuses 0, 1, 2 and 4 have their own text and colors; any other shows no status, so a
        // reused row keeps nothing of the order it showed before.
        switch (item.getStatus()) {
            case 0:
                holder.orderStates.setText("待支付");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 1:
                holder.orderStates.setText("交易成功");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            case 2:
                holder.orderStates.setText("交易失败");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_accent"));
                break;
            case 4:
                holder.orderStates.setText("交易关闭");
                holder.orderStates.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui2"));
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
            default:
                holder.orderStates.setText("");
                holder.orderAmount.setTextColor(ResHelper.getColor(context, "xt_color_zi_hui"));
                break;
        }
        // The amount is shown with a leading minus sign to mark a spend.
        holder.orderAmount.setText(String.format("-%s",item.getOrderAmount()));
        // The listener is set again on every bind, so a reused row copies its current order's
        // number rather than the number of the order it first showed.
        holder.orderId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextHelper.plainText(item.getOrderNumber(), new Runnable() {
                    @Override
                    public void run() {
                        ToastHelper.show("复制成功");
                    }
                });
            }
        });
        return convertView;
    }
    /**
     * Caches one row's text views and is stored as that row view's tag.
     */
    public static class ViewHolder {
        public TextView orderId;
        public TextView orderCreateTime;
        public TextView orderCommName;
        public TextView orderStates;
        public TextView orderAmount;
    }
}
