/*
 * Shows order rows with buyer avatar and name, order time, goods image, name, spec and price,
 * styled by one status shared by all rows. Status 1 shows the unpaid label and hides the reward;
 * status 2 or any other value shows the paid or succeeded label with a reward line whose amount is
 * colored. A return-visit button appears when an order's visit flag is "1"; a click builds a
 * ConversationItem from the order and passes it to the listener registered with
 * setOnReturnVisitClickListener. Widths measured once in the constructor cap the name width on
 * every row.
 */
package com.ts.zlzs.clinic.recommend.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixvivel.libs.util.DensityUtil;
import com.ixvivel.libs.util.ScreenInfo;
import com.ixvivel.libs.util.TimeUtil;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.model.OrderInfo;
import com.ts.zlzs.data.model.ConversationItem;
import com.ts.zlzs.views.roundimageview.RoundAvatarImageView;

import java.util.List;

public class RecommendUnpayAdapter extends BaseAdapter {

    private Activity activity;
    private ZlzsApplication app;
    private List<OrderInfo> datas;
    /**
     * One status for the whole list; the pager passes 1, 2 or 3 from its page, and setDatas can
     * change it together with the data.
     */
    private int status;
    private LayoutInflater inflater;
    private ReturnVisitListener listener;
    /**
     * Computed once in the constructor, so a later change in screen width is not seen by existing
     * adapters.
     */
    private int nameReserve, buttonReserve, contentWidth;

    public RecommendUnpayAdapter(Activity activity, ZlzsApplication app, List<OrderInfo> datas, int status) {
        this.app = app;
        this.activity = activity;
        this.datas = datas;
        this.status = status;

        inflater = LayoutInflater.from(activity);

        nameReserve = DensityUtil.dip2px(activity, 85);
        buttonReserve = DensityUtil.dip2px(activity, 48);
        // contentWidth is the screen width less dip2px(94); getView subtracts both reserves from
        // it to cap the name width.
        contentWidth =ScreenInfo.getInstance(activity).screenWidth - DensityUtil.dip2px(activity, 94);
    }

    /**
     * Data and status change together, and then notifyDataSetChanged rebinds every visible row.
     */
    public void setDatas(List<OrderInfo> datas, int status) {
        this.datas = datas;
        this.status = status;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas != null ? datas.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        RecommendViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_cliniccenter_recommend_unpay, null);
            holder = new RecommendViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecommendViewHolder) convertView.getTag();
        }

        OrderInfo mOrderInfo = datas.get(position);

        ImageLoader.getInstance().displayImage(mOrderInfo.getHeadimgurl(), holder.avatar,app.imageDisplayOptions);
        holder.nameView.setText(mOrderInfo.getNickname() + "");
        holder.orderDateView.setText("下单时间：" + TimeUtil.getDateStringFromTime(mOrderInfo.getAdd_times()));

        ImageLoader.getInstance().displayImage(mOrderInfo.getGoods_list_img(), holder.goodsImage,app.imageDisplayOptions);
        holder.goodsNameView.setText(mOrderInfo.getGoods_name() + "");
        holder.specView.setText("规格：" + mOrderInfo.getGoods_spec());
        holder.priceView.setText("¥ " + mOrderInfo.getOrder_money());

        // Status 1 hides the reward line; 2 and every other value show it, so anything outside 1
        // and 2 is drawn like status 3.
        if (status == 1) {
            holder.statusView.setText("未支付");
            holder.rewardView.setVisibility(View.GONE);
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_red_f05051));
        } else if (status == 2) {
            holder.statusView.setText("已支付");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_green_2fbf17));
            holder.rewardView.setVisibility(View.VISIBLE);
            setRewardText(holder.rewardView, mOrderInfo.getOrder_money_reward());
        } else {
            holder.statusView.setText("已成功");
            holder.statusView.setTextColor(activity.getResources().getColor(R.color.color_orange_ff985a));
            holder.rewardView.setVisibility(View.VISIBLE);
            setRewardText(holder.rewardView, mOrderInfo.getOrder_money_reward());
        }

        // equals is called on the flag itself, so the flag must be non-null.
        if (mOrderInfo.getVisit_able().equals("1")) {
            holder.returnVisitButton.setVisibility(View.VISIBLE);
        } else {
            holder.returnVisitButton.setVisibility(View.GONE);
        }

        // The whole bottom bar is hidden only for unpaid orders with flag "0"; for example, a paid
        // order with flag "0" keeps the bar (showing the reward) but hides the button.
        if (status == 1 && mOrderInfo.getVisit_able().equals("0")) {
            holder.bottomLayout.setVisibility(View.GONE);
        } else {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        }

        // For example, with a screen width of 1080 and dip2px giving 282, 255 and 144 for 94, 85
        // and 48, the name is capped at 1080 - 282 - 255 - 144 = 399.
        holder.nameView.setMaxWidth(contentWidth - nameReserve - buttonReserve);

        // The order goes in the button's tag, so the click handler reads the order bound at click
        // time; the position passed to the listener is the one captured when this row was bound.
        holder.returnVisitButton.setTag(mOrderInfo);
        holder.returnVisitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OrderInfo data = (OrderInfo) v.getTag();

                // Clicks on an order with an empty or null openid do nothing, and nothing happens
                // either when no listener is set.
                if (!TextUtils.isEmpty(data.getOpenid())) {
                    ConversationItem conversationItem = new ConversationItem();
                    conversationItem.setOpenid(data.getOpenid());
                    conversationItem.setFace(data.getHeadimgurl());
                    conversationItem.setNickname(data.getNickname());
                    conversationItem.setGroupid(data.getGroupid());

                    if (listener!=null){
                        listener.onReturnVisitClick(position, conversationItem);
                    }

                }
            }
        });

        return convertView;
    }

    public void setOnReturnVisitClickListener(ReturnVisitListener listener) {
        this.listener = listener;
    }

    /**
     * The span starts at index 6, after the six-character label, and covers the space, "¥", the
     * second space and the amount; for example, for "12.5" it covers indices 6 to 13, which is the
     * full string of length 13.
     */
    private void setRewardText(TextView reward, String rewardMoney){
        SpannableString spanString = new SpannableString("获得推荐奖励 ¥ " + rewardMoney);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#f05051"));
        spanString.setSpan(span, 6, 9 + rewardMoney.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        reward.setText(spanString);
    }

    public interface ReturnVisitListener {
        public void onReturnVisitClick(int position,ConversationItem item);
    }

    private class RecommendViewHolder {
        private RoundAvatarImageView avatar;
        private TextView nameView;
        private TextView orderDateView;
        private TextView statusView;
        private ImageView goodsImage;
        private TextView goodsNameView;
        private TextView specView;
        private TextView priceView;
        private TextView returnVisitButton;
        private TextView rewardView;
        private RelativeLayout bottomLayout;

        public RecommendViewHolder(View view) {
            avatar = (RoundAvatarImageView) view.findViewById(R.id.adapter_recommend_unpay_riv_avatar);
            nameView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_name);
            orderDateView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_order_date);
            statusView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_order_status);
            goodsImage = (ImageView) view.findViewById(R.id.adapter_recommend_unpay_iv_goods);
            goodsNameView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_goods_name);
            specView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_specifications);
            priceView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_price);
            returnVisitButton = (TextView) view.findViewById(R.id.adapter_recommend_unpay_btn_returnvisit);
            rewardView = (TextView) view.findViewById(R.id.adapter_recommend_unpay_tv_reward);
            bottomLayout = (RelativeLayout) view.findViewById(R.id.adapter_recommend_rl_bottom);
        }
    }
}
