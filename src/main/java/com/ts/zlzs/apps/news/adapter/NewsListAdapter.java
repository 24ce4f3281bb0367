/*
 * Adapter for news rows showing a title, an optional time and an optional picture. One constructor
 * builds the fixed section list of the news home page. The other wraps a caller-owned list of news
 * items and an image cache. getItemId turns each item's string id into the row id, which callers
 * use as the news or category id.
 */
package com.ts.zlzs.apps.news.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivel.libs.util.TimeUtil;
import com.ixvivel.struct2.bitmap.ImageCache;
import com.ts.zlzs.R;
import com.ts.zlzs.task.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表: 新闻模块首页的栏目(专题, 警讯, 药讯各分类, 条目 id 为药讯分类号), 或一页页的新闻(条目 id 为新闻 id).
 */
public class NewsListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<NewsItem> items;
	private final ImageCache imageLoader;

	/** 新闻模块首页的栏目 */
	public NewsListAdapter(Context context) {
		// No image cache is passed, so section rows never show a picture.
		this(context, new ArrayList<NewsItem>(), null);
		String[] sortNames = context.getResources().getStringArray(R.array.MedicineTrendsSortNames);
		// The topic and drug-news sections both get id "0", and each sort name then gets its
		// 1-based index. With three sort names, the ids run 0, 0, 1, 2, 3.
		addSection(context.getString(R.string.medicine_topic), "0");
		addSection(context.getString(R.string.drugnews), "0");
		for (int i = 0; i < sortNames.length; i++) {
			addSection(sortNames[i], String.valueOf(i + 1));
		}
	}

	public NewsListAdapter(Context context, List<NewsItem> items, ImageCache imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.imageLoader = imageLoader;
	}

	private void addSection(String title, String id) {
		NewsItem item = new NewsItem();
		item.setTitle(title);
		item.setId(id);
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public NewsItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		try {
			// A non-numeric or null id falls back to the row position. For example, id "42" gives
			// 42, while id "x" at position 3 gives 3.
			return Long.parseLong(items.get(position).getId());
		} catch (NumberFormatException e) {
			return position;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_news_list_item, parent, false);
		}
		NewsItem item = items.get(position);
		((TextView) convertView.findViewById(R.id.adapter_news_list_item_tv_title)).setText(item.getTitle());
		TextView timeView = (TextView) convertView.findViewById(R.id.adapter_news_list_item_tv_time);
		// Visibility is set both ways on every bind because the row may be recycled; the time text
		// is set even when the view is hidden.
		timeView.setVisibility(item.getTime() > 0 ? View.VISIBLE : View.GONE);
		timeView.setText(TimeUtil.formatPhotoDate(item.getTime()));
		ImageView imageView = (ImageView) convertView.findViewById(R.id.adapter_news_list_item_iv_img);
		// A picture shows only when a cache was given and the item has an image URL. Otherwise the
		// view is hidden, so a recycled row does not keep an old picture visible.
		if (imageLoader != null && !TextUtils.isEmpty(item.getImageUrl())) {
			imageView.setVisibility(View.VISIBLE);
			imageLoader.display(imageView, item.getImageUrl(), R.drawable.ic_default_img_big);
		} else {
			imageView.setVisibility(View.GONE);
		}
		return convertView;
	}
}
