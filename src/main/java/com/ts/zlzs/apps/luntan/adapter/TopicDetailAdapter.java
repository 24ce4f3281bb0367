/*
 * Renders each floor of a paged thread detail into a recycled row. Topic-only parts are switched
 * on for floor 1. Thumbnails are rebuilt on every bind. Every click goes to the ResponseListener
 * together with the row position; image taps also carry the image index.
 */
package com.ts.zlzs.apps.luntan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter.listener.ResponseListener;
import com.ts.zlzs.apps.luntan.bean.ReplyItem;

import java.util.List;

/**
 * 旧版分页详情的各楼: 头像, 名字, 楼层, 标题 (主题), 内容与"查看全文", 图片, 时间; 主题一楼下有收藏与正序/倒序.
 * 头像、查看全文、收藏、正序、倒序的点击交给 ResponseListener.onItemChildClick, 图片的点击交给 openImageBrowser.
 */
public class TopicDetailAdapter extends BaseAdapter {
	private final Context context;
	private final List<ReplyItem> items;
	private final ResponseListener listener;
	/**
	 * Screen width in pixels; each thumbnail is sized at a quarter of it.
	 */
	private final int screenWidth;

	public TopicDetailAdapter(Context context, List<ReplyItem> items, ResponseListener listener, int screenWidth) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.screenWidth = screenWidth;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.adapter_common_luntan_page_detail_layout, parent, false);
		ReplyItem item = items.get(position);
		// Floor 1 is the topic post: it gets the first-floor label, the title and the collect and
		// ordering bar, all of which are hidden on replies. Replies show the floor number followed
		// by "楼", so floor 12 gives "12楼". Visibility is set both ways because a recycled row may
		// come from the other kind.
		boolean topic = item.floor == 1;
		ImageView header = (ImageView) view.findViewById(R.id.adapter_common_luntan_page_detail_header_iv);
		// The avatar comes from the small-image cache, and the default doctor drawable is passed
		// as the fallback image.
		ImageCacheManager.getInstance(context).getCache("img_small").display(header, item.avatar, R.drawable.ic_detault_doctor_small_img);
		((TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_name_tv)).setText(item.userName);
		((TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_floor_tv))
				.setText(topic ? context.getString(R.string.first_floor) : item.floor + "楼");
		TextView title = (TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_title_tv);
		title.setText(item.title);
		title.setVisibility(topic ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_content_tv)).setText(item.content);
		((TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_date_tv)).setText(item.date);
		// The collect label reads "已收藏" only when collectState is exactly "1"; any other value,
		// null included, gives "收藏".
		view.findViewById(R.id.adapter_common_luntan_page_detail_collect).setVisibility(topic ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.adapter_common_luntan_page_detail_collect_btn)).setText("1".equals(item.collectState) ? "已收藏" : "收藏");
		LinearLayout images = (LinearLayout) view.findViewById(R.id.adapter_common_luntan_page_detail_images);
		// Removes the thumbnails left over from the floor this row last showed before adding this
		// floor's images.
		images.removeAllViews();
		for (int i = 0; i < item.images.size(); i++) {
			final int index = i;
			ImageView image = new ImageView(context);
			// Each thumbnail is a square of screenWidth / 4 pixels. On a 1080-pixel-wide screen
			// that is 270 x 270, and integer division drops any remainder.
			images.addView(image, new LinearLayout.LayoutParams(screenWidth / 4, screenWidth / 4));
			ImageCacheManager.getInstance(context).getCache("img_small").display(image, item.images.get(i).url);
			// Image taps pass the row position and the image's index within this floor.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.openImageBrowser(v, position, index);
				}
			});
		}
		// One listener serves the avatar, read-more, collect and both ordering views. It passes
		// the clicked view itself, which is the only thing that tells these five targets apart.
		View.OnClickListener childClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemChildClick(v, position);
			}
		};
		header.setOnClickListener(childClick);
		view.findViewById(R.id.adapter_common_luntan_page_detail_more_tv).setOnClickListener(childClick);
		view.findViewById(R.id.adapter_common_luntan_page_detail_collect_btn).setOnClickListener(childClick);
		view.findViewById(R.id.adapter_common_luntan_page_detail_old).setOnClickListener(childClick);
		view.findViewById(R.id.adapter_common_luntan_page_detail_new).setOnClickListener(childClick);
		return view;
	}
}
