/*
 * Shows the friend list, where each row is a map read by key: the friend's avatar, nickname, total
 * earnings, bind date and up to seven day slots from a list of FriendTaskDay. getView inflates or
 * recycles a row and caches its views in a FriendViewHolder tag. It then fills the text, resets
 * the day slots, colors and fills them through setDayBackground, and loads the avatar last.
 * setData replaces the backing list that getCount and getItem read directly.
 */
package com.bravelor.ypai.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.bravelor.ypai.R;
import com.bravelor.ypai.proto.resp.vo.FriendTaskDay;
import com.bravelor.ypai.util.DateUtil;
import com.bravelor.ypai.util.TextImageUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 好友
 */
public class FriendAdapter extends BaseAdapter{

    private Context context;

    private LayoutInflater inflater;

    /**
     * Starts empty, so the adapter shows no rows until a non-null list is set.
     */
    protected List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    public FriendAdapter(Context context, List<Map<String, Object>> data){
        this.context = context;
        inflater = LayoutInflater.from(context);
        setData(data);
    }

    /**
     * A status of 1 paints the slot #FF2F4A. Any other status, including 0 or a negative value,
     * paints it #999999.
     */
    private void setDayBackground(LinearLayout ll, int status){
        ll.setBackgroundColor(Color.parseColor( 1 == status? "#FF2F4A" : "#999999"));
    }

    /**
     * A null argument is ignored and the current list is kept. Otherwise the caller's list is used
     * as is, not copied. This method does not call notifyDataSetChanged.
     */
    public void setData(List<Map<String, Object>> data){
        if(data != null){
            this.data = data;
        }
    }
    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The fresh holder is only used when a row is inflated. A recycled row replaces it with
        // the holder stored in its tag.
        FriendViewHolder holder = new FriendViewHolder();
        if(convertView == null){
            convertView = inflater.inflate(R.layout.list_item_friends, null);
            holder. headerImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_friend_item_header_img);
            holder. nicknameView = (TextView) convertView.findViewById(R.id.tv_friend_item_nickname);
            holder. moneyView = (TextView) convertView.findViewById(R.id.tv_friend_item_money);
            holder. dateView = (TextView) convertView.findViewById(R.id.tv_friend_item_date);
            holder. dayLayout1 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day01);
            holder. dayLayout2 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day02);
            holder. dayLayout3 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day03);
            holder. dayLayout4 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day04);
            holder. dayLayout5 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day05);
            holder. dayLayout6 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day06);
            holder. dayLayout7 = (LinearLayout) convertView.findViewById(R.id.ll_friend_item_day07);
            holder. dayText1 = (TextView) convertView.findViewById(R.id.tv_friend_item_day01);
            holder. dayText2 = (TextView) convertView.findViewById(R.id.tv_friend_item_day02);
            holder. dayText3 = (TextView) convertView.findViewById(R.id.tv_friend_item_day03);
            holder. dayText4 = (TextView) convertView.findViewById(R.id.tv_friend_item_day04);
            holder. dayText5 = (TextView) convertView.findViewById(R.id.tv_friend_item_day05);
            holder. dayText6 = (TextView) convertView.findViewById(R.id.tv_friend_item_day06);
            holder. dayText7 = (TextView) convertView.findViewById(R.id.tv_friend_item_day07);
            convertView.setTag(holder);
        }else{
            holder = (FriendViewHolder) convertView.getTag();
        }
        Long incomeTotal = 0L;
        // String.valueOf turns a missing key into the text "null", which is why that text is
        // checked, and a missing income counts as 0. Any other text must parse as a long, or
        // Long.valueOf throws.
        String income = String.valueOf(data.get(position).get("income"));
        if(income != null && !"null".equals(income)){
            incomeTotal = Long.valueOf(income);
        }
        String nickname = String.valueOf(data.get(position).get("nickname"));
        if(nickname != null && !"null".equals(nickname)){
            // An 11-digit nickname keeps only its last four digits after a star, so 13800001234
            // becomes *1234. A name of any other length, or one with non-digits, passes unchanged.
            if(Pattern.matches("^\\d{11}$", nickname)){
                nickname = nickname.replaceAll("(\\d{7})(\\d{4})", "*$2");
            }
        }
        holder.nicknameView.setText(nickname);
        // Income is divided by 1000 and shown with one decimal: 2560 gives 已赚2.6元 and 0 gives
        // 已赚0.0元.
        holder.moneyView.setText("已赚" + String.format("%.1f", incomeTotal / 1000.0) + "元");
        // bindDate must be present and numeric, because Long.valueOf parses its text form before
        // DateUtil formats it as yyyy-MM-dd.
        holder.dateView.setText("" + DateUtil.formatDate(Long.valueOf(""+data.get(position).get("bindDate")), "yyyy-MM-dd"));

        // tasks is cast without a check, so its entries must be FriendTaskDay. A missing key gives
        // null, and every slot then stays blank.
        @SuppressWarnings("unchecked")
        List<FriendTaskDay> taskDays = (List<FriendTaskDay>) data.get(position).get("tasks");
        // Every slot starts blank, as the layout has it, so a recycled row keeps nothing of its
        // previous friend.
        LinearLayout[] dayLayouts = {holder.dayLayout1, holder.dayLayout2, holder.dayLayout3, holder.dayLayout4, holder.dayLayout5, holder.dayLayout6, holder.dayLayout7};
        TextView[] dayTexts = {holder.dayText1, holder.dayText2, holder.dayText3, holder.dayText4, holder.dayText5, holder.dayText6, holder.dayText7};
        for (int i = 0; i < dayLayouts.length; i++) {
            dayLayouts[i].setBackgroundResource(R.color.page_bg);
            dayTexts[i].setText("");
        }
        if(taskDays != null){
            // Entry i fills day slot i+1. Only seven slots exist, so entries past the seventh are
            // ignored. Slots with no entry stay blank.
            for(int i =0; i< taskDays.size(); i++){
                // The same entry supplies both the slot's color, through its status, and the
                // amount shown as plain text.
                int taskStatus = taskDays.get(i).getStatus();
                switch (i){
                    case 0:
                        setDayBackground(holder.dayLayout1, taskStatus);
                        holder.dayText1.setText("" + taskDays.get(i).getAmount());
                        break;
                    case 1:
                        setDayBackground(holder.dayLayout2, taskStatus);
                        holder.dayText2.setText("" + taskDays.get(i).getAmount());
                        break;
                    case 2:
                        setDayBackground(holder.dayLayout3, taskStatus);
                        holder.dayText3.setText("" + taskDays.get(i).getAmount());
                        break;
                    case 3:
                        setDayBackground(holder.dayLayout4, taskStatus);
                        holder.dayText4.setText(""+ taskDays.get(i).getAmount());
                        break;
                    case 4:
                        setDayBackground(holder.dayLayout5, taskStatus);
                        holder.dayText5.setText(""+ taskDays.get(i).getAmount());
                        break;
                    case 5:
                        setDayBackground(holder.dayLayout6, taskStatus);
                        holder.dayText6.setText(""+ taskDays.get(i).getAmount());
                        break;
                    case 6:
                        setDayBackground(holder.dayLayout7, taskStatus);
                        holder.dayText7.setText(""+ taskDays.get(i).getAmount());
                        break;
                }
            }
        }

        // The avatar is requested at 100 by 100. A missing headImg is passed on as the text
        // "null".
        TextImageUtils.loadImage(holder.headerImage, ""+data.get(position).get("headImg"), 100, 100);
        return convertView;
    }

    /**
     * Holds one row's views so that recycled rows skip findViewById. Day slot n pairs dayLayoutn
     * with dayTextn.
     */
    class FriendViewHolder {
        //用户头像
        public SimpleDraweeView headerImage;

        //用户昵称
        public TextView nicknameView;

        //已赚
        public TextView moneyView;

        //成为好友时间
        public TextView dateView;

        //第1天金子
        public LinearLayout dayLayout1;

        //第2天金子
        public LinearLayout dayLayout2;

        //第3天金子
        public LinearLayout dayLayout3;

        //第4天金子
        public LinearLayout dayLayout4;

        //第5天金子
        public LinearLayout dayLayout5;

        //第6天金子
        public LinearLayout dayLayout6;

        //第7天金子
        public LinearLayout dayLayout7;

        //第1天金额
        public TextView dayText1;

        //第2天金额
        public TextView dayText2;

        //第3天金额
        public TextView dayText3;

        //第4天金额
        public TextView dayText4;

        //第5天金额
        public TextView dayText5;

        //第6天金额
        public TextView dayText6;

        //第7天金额
        public TextView dayText7;
    }
}
