/*
 * Base for list adapters whose rows are maps: it holds the row list, maps each row's data_type to
 * a list view type and defines the holder for ad rows. HotVideoAdapter overrides the count, item
 * and view methods to read items.
 */
package com.bravelor.ypai.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseListAdapter extends BaseAdapter {
    protected List<Map<String, Object>> items = new ArrayList<>();

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public int getItemViewType(int position){
        // data_type is parsed from its string form, so 1 and "1" both give 1. A missing key
        // becomes "null", which Integer.valueOf rejects with NumberFormatException.
        int dataType = Integer.valueOf("" + items.get(position).get("data_type"));
        switch (dataType){
            case 0:
                return 0;
            case 1:
                return 1;
            default:
                return IGNORE_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    class AdViewHolder {
        public TextView adId;
        public TextView adName;
        public TextView adPos;
        public TextView adSid;
        public TextView adSession;
        public TextView adLink;
        public TextView dataType;
        public SimpleDraweeView adImage;
    }
}
