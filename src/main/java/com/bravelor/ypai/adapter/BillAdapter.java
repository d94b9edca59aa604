/*
 * Shows a list of Bill records, one row per bill with its name and its amount followed by 金. Rows
 * are read by index from the list given to the constructor.
 */
package com.bravelor.ypai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravelor.ypai.R;
import com.bravelor.ypai.proto.resp.vo.Bill;

import java.util.List;

/**
 * 账单详情
 */
public class BillAdapter extends BaseAdapter {

    private List<Bill> bills;
    private Context context;

    /**
     * Keeps the caller's list itself rather than a copy. It must hold Bill objects, because
     * getView reads its entries as Bill.
     */
    public BillAdapter(Context context, List datas) {
        this.bills = datas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return bills.size();
    }

    @Override
    public Object getItem(int i) {
        return bills.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View contentView, ViewGroup viewGroup) {
        // A new row inflates item_view_notecase and caches its two text views in the row's tag. A
        // recycled row swaps in that stored holder instead of the fresh one.
        NotecaseViewHolder holder = new NotecaseViewHolder();
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.item_view_notecase, null);
            holder.nameView = (TextView) contentView.findViewById(R.id.item_tx_user);
            holder.moneyView = (TextView) contentView.findViewById(R.id.item_tx_usermoney);
            contentView.setTag(holder);
        } else {
            holder = (NotecaseViewHolder) contentView.getTag();
        }
        holder.nameView.setText(bills.get(i).getName());
        holder.moneyView.setText(bills.get(i).getMoney() + "金");
        return contentView;
    }

    private final class NotecaseViewHolder {
        TextView nameView;
        TextView moneyView;
    }

}
