/*
 * Shows a list of goods in an Android list widget, each row with name, endorsement count, price, a
 * remote image and a selected or unselected marker. Each row view is inflated once and then
 * recycled, with its child views cached in a GoodsViewHolder stored as the view's tag. setDatas
 * swaps the whole list and triggers a redraw.
 */
package com.ts.zlzs.adapter.goods;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.ZlzsApplication;
import com.ts.zlzs.goods.GoodsItem;

import java.util.List;

public class RecommendGoodsAdapter extends BaseAdapter {

    /**
     * Holds the caller's list reference as given and may be null, in which case the adapter
     * reports no rows.
     */
    private List<GoodsItem> goods;
    private Activity activity;
    /**
     * Used only for its shared imageDisplayOptions when loading each row's picture.
     */
    private ZlzsApplication app;
    LayoutInflater inflater;

    public RecommendGoodsAdapter(List<GoodsItem> goods, Activity activity, ZlzsApplication app) {
        this.goods = goods;
        this.activity = activity;
        this.app = app;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Replaces the list reference and calls notifyDataSetChanged so the attached view re-queries
     * getCount and rebinds its visible rows.
     */
    public void setDatas(List<GoodsItem> goods) {
        this.goods = goods;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return goods == null ? 0 : goods.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        GoodsViewHolder holder;
        // Only a null convertView gets a new inflation and holder; otherwise the holder is read
        // back from the tag set here, which avoids a findViewById per bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_recommend_goods_layout, null);
            holder = new GoodsViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (GoodsViewHolder) convertView.getTag();

        // Both branches set an icon, because a recycled row still shows the previous item's marker
        // until it is overwritten.
        if (goods.get(i).isSelect())
            holder.status.setImageResource(R.drawable.ic_clinic_goods_selecter);
        else holder.status.setImageResource(R.drawable.ic_clinic_goods_unselecter);
        holder.goodsName.setText(goods.get(i).getGoods_name());
        holder.endorsement.setText(goods.get(i).getGoods_agent_docs() + "名医生代言");
        holder.price.setText("¥" + goods.get(i).getGoods_price());
        // ImageLoader fills the ImageView asynchronously, so the row returns before the picture
        // appears.
        ImageLoader.getInstance().displayImage(goods.get(i).getGoods_img(), holder.picture, app.imageDisplayOptions);
        return convertView;
    }

    /**
     * Caches the five child views of one row layout so each bind only sets their contents.
     */
    public static class GoodsViewHolder {

        private TextView goodsName;
        private TextView endorsement;
        private TextView price;
        private ImageView picture;
        private ImageView status;

        public GoodsViewHolder(View convertView) {
            goodsName = (TextView) convertView.findViewById(R.id.adapter_recommend_goods_tv_goods_name);
            endorsement = (TextView) convertView.findViewById(R.id.adapter_recommend_goods_tv_endorsement);
            price = (TextView) convertView.findViewById(R.id.adapter_recommend_goods_tv_price);
            picture = (ImageView) convertView.findViewById(R.id.adapter_recommend_goods_iv_pic);
            status = (ImageView) convertView.findViewById(R.id.adapter_recommend_goods_iv_status);
        }
    }
}
