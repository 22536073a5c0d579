/*
 * Holds the pay methods and the index of the checked one. getView checks the box only on that row,
 * so setItemCheck and setDataChanged move the check by redrawing. setDataChanged keeps the user's
 * choice across a reload when the same method is in the new list. Otherwise it falls back to the
 * first method the data marks as checked.
 */
package com.ixtalor.sdk.ui.payment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.core.util.ResHelper;
import com.ixtalor.sdk.data.model.PayMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * Pay methods with at most one checked row: a tap checks a row, a tap on the checked row unchecks
 * it.
 */
public class PayMethodListAdapter extends BaseAdapter {
    private final List<PayMethod> methods = new ArrayList<>();
    /**
     * -1 means no row is checked.
     */
    private int checked = -1;

    public void setDataChanged(List<PayMethod> methods) {
        // Read before clearing, because getSelected looks the method up by index.
        PayMethod selected = getSelected();
        this.methods.clear();
        this.methods.addAll(methods);
        // indexOf matches by equals. If the kept method now sits at index 2, checked becomes 2; if
        // it is absent, checked is -1 and the loop below runs.
        checked = selected != null ? this.methods.indexOf(selected) : -1;
        // Stops at the first preset row. If rows 1 and 3 are both marked, checked becomes 1.
        for (int i = 0; checked < 0 && i < this.methods.size(); i++) {
            if (this.methods.get(i).isChecked()) checked = i;
        }
        notifyDataSetChanged();
    }

    public void setItemCheck(int position) {
        // With row 2 checked, tapping 2 gives -1 and tapping 0 gives 0.
        checked = position == checked ? -1 : position;
        notifyDataSetChanged();
    }

    public PayMethod getSelected() {
        // Any index outside the list gives null instead of throwing.
        return checked >= 0 && checked < methods.size() ? methods.get(checked) : null;
    }

    @Override
    public int getCount() {
        return methods.size();
    }

    @Override
    public PayMethod getItem(int position) {
        return methods.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // Rows are reused. Every field below is set again, so a reused row shows its new method.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(ResHelper.getLayout(context, "xt_item_pay_method"), parent, false);
        }
        PayMethod method = getItem(position);
        ((ImageView) ResHelper.findViewById(convertView, "pay_method_icon")).setImageDrawable(method.getIcon());
        ((TextView) ResHelper.findViewById(convertView, "pay_method_title")).setText(method.getTitle());
        ((CompoundButton) ResHelper.findViewById(convertView, "pay_method_check")).setChecked(position == checked);
        return convertView;
    }
}
