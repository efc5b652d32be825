/*
 * Feeds the six-cell home grid: each cell pairs a label with a drawable resolved by name, and the
 * coupon and inbox cells show a red dot from per-account flags read once from the "letvsdk"
 * preferences in the constructor. Because the flags are read only at construction, a changed flag
 * shows after a new adapter is built. img_text and img_icon must stay in the order the activity's
 * position switch expects.
 */
package com.letv.letvsdk.activity.homepage;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.letv.lepaysdk.utils.ResourceUtil;

public class LeSDKMainGridAdapter extends BaseAdapter {
    private Context mContext;
    private String account = "";
    /**
     * Cached copies of the stored flags; only the value 1 shows a dot.
     */
    private int coupon_red = 0;
    private int message_red = 0;

    // 显示的文字
    public String[] img_text = { "游戏券", "银行卡", "收件箱", "支付安全", "交易记录", "关于我们" };
    // 显示的图片
    public int[] img_icon;

    public LeSDKMainGridAdapter(Context context, String account) {
        this.account = account;
        mContext = context;
        Log.i("LetvSDK", "mContext--------- = " + mContext);
        // Icons are resolved in the same order as img_text, so index i pairs a label with its
        // icon.
        img_icon = new int[] {
                ResourceUtil.getDrawableResource(context, "lesdk_game_coupon_icon"),
                ResourceUtil.getDrawableResource(context, "lesdk_debit_card_icon"),
                ResourceUtil.getDrawableResource(context, "lesdk_messages_inbox_icon"),
                ResourceUtil.getDrawableResource(context, "lesdk_payment_security_icon"),
                ResourceUtil.getDrawableResource(context, "lesdk_trading_record_icon"),
                ResourceUtil.getDrawableResource(context, "lesdk_about_us_icon")
        };

        // Missing keys default to 0, so a new account starts with no dots.
        SharedPreferences hidesp = context.getSharedPreferences("letvsdk", 0);
        coupon_red = hidesp.getInt(account + "_coupon_red", 0);
        message_red = hidesp.getInt(account + "_message_red", 0);
    }

    @Override
    public int getCount() {
        return img_text.length;
    }

    @Override
    public Object getItem(int position) {
        // Each item is just its position; the activity's click handler switches on position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated only when no recycled one is offered; a recycled cell keeps old
        // icon, text and dot, so all three are reset below for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    ResourceUtil.getLayoutResource(mContext, "lesdk_main_grid_item_layout"), parent, false);
        }

        TextView tv = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "tv_item"));
        ImageView iv = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "iv_item"));
        // Set as the background rather than the image source of the ImageView.
        iv.setBackgroundResource(img_icon[position]);
        tv.setText(img_text[position]);
        ImageView rs = LeSDKMainViewHolder.get(convertView, ResourceUtil.getIdResource(mContext, "red_spots"));
        // Only the coupon (0) and inbox (2) entries have badges, and a recycled cell of another
        // entry drops its dot. A dot shows only for a stored value of exactly 1; the default 0 or
        // any other value hides it.
        if (position == 0) {
            if (1 == coupon_red) {
                rs.setVisibility(View.VISIBLE);
            } else {
                rs.setVisibility(View.GONE);
            }
        } else if (2 == position) {
            if (1 == message_red) {
                rs.setVisibility(View.VISIBLE);
            } else {
                rs.setVisibility(View.GONE);
            }
        } else {
            rs.setVisibility(View.GONE);
        }

        return convertView;
    }

}
