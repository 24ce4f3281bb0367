/*
 * Shows drug search results with name, indication and manufacturer behind fixed labels, a
 * thumbnail, and an add button whose text follows isAdd. Taps on that button go to the caller's
 * AddActionListener with the row's position.
 */
package com.ts.zlzs.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.ixvivel.libs.adapter.common.CommonAdapter;
import com.ixvivel.libs.adapter.common.CommonViewHolder;
import com.ixvivel.libs.views.RoundImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.R;
import com.ts.zlzs.data.model.DrugItem;

import java.util.List;

public class SearchDrugsAdapter extends CommonAdapter<DrugItem> {

	/**
	 * A placeholder shows while loading and a failure image for an empty URI or failed load;
	 * RGB_565 uses two bytes per pixel instead of four, with memory and disk caching.
	 */
	public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_default_image_zlzs)
			.showImageForEmptyUri(R.drawable.ic_loading_failure)
			.showImageOnFail(R.drawable.ic_loading_failure)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
	private AddActionListener actionListener;

	/**
	 * Receives the position of the row whose add button was tapped.
	 */
	public interface AddActionListener {
		void addAction(int index);
	}

	public SearchDrugsAdapter(Context context, List<DrugItem> list, AddActionListener actionListener) {
		super(context, list, R.layout.adapter_search_drugs_item);
		this.actionListener = actionListener;
	}

	@Override
	public void convert(CommonViewHolder helper, DrugItem item, final int position) {
		helper.setText(R.id.adapter_search_drugs_tv_name, item.getItemname());
		helper.setText(R.id.adapter_search_drugs_tv_goods, "主治疾病：" + item.getAttending());
		helper.setText(R.id.adapter_search_drugs_tv_company, "生产企业：" + item.getCompany());
		ImageLoader.getInstance().displayImage(item.getPack_pic_thumb(), (RoundImageView) helper.getView(R.id.adapter_search_drugs_iv_img), displayOptions);
		// A new listener per bind captures the current position, so a reused row reports the right
		// index.
		helper.click(R.id.adapter_search_drugs_tv_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionListener.addAction(position);
			}
		});
		helper.setText(R.id.adapter_search_drugs_tv_add, item.isAdd() ? "已添加" : "+ 添加");
	}

}
