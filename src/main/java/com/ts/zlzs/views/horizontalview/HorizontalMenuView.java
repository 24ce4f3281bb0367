/*
 * Keeps a horizontal strip of avatar images in step with a list of source-data positions. Index i
 * of positionList matches child i of menuLayout, because adding and removing touch both together.
 * init must be called with the scroll view and its inner layout before addImg. addImg loads the
 * image through ImageLoader, appends it and scrolls to the end.
 */
package com.ts.zlzs.views.horizontalview;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.ts.zlzs.ZlzsApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择成员时顶部横向排列的已选头像：每个头像记着它在源数据中的位置，点击头像交给监听（自身位置，源数据位置）
 */
public class HorizontalMenuView {

	private Context context;
	private ZlzsApplication application;
	private HorizontalScrollView scrollView;
	private LinearLayout menuLayout;
	/**
	 * Runs parallel to menuLayout's children; adding the same source position twice stores it
	 * twice.
	 */
	private List<Integer> positionList = new ArrayList<Integer>();
	private OnHorizontalItemClickListener listener;

	public HorizontalMenuView(Context context, ZlzsApplication application) {
		this.context = context;
		this.application = application;
	}

	public void init(HorizontalScrollView scrollView, LinearLayout menuLayout) {
		this.scrollView = scrollView;
		this.menuLayout = menuLayout;
	}

	public void setOnHorizontalItemClickListener(OnHorizontalItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * 添加一个头像
	 *
	 * @param positionOfSourceData 在源数据中的位置
	 * @param url 头像地址
	 */
	public void addImg(int positionOfSourceData, String url) {
		// A 40dp square with a right margin of one eighth, e.g. 80 px and 10 px at density 2.
		int size = (int) (40 * context.getResources().getDisplayMetrics().density);
		ImageView imageView = new ImageView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		params.rightMargin = size / 8;
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		ImageLoader.getInstance().displayImage(url, imageView, application.imageDisplayOptions);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time rather than captured, because removals
				// shift later avatars left.
				int pos = menuLayout.indexOfChild(v);
				if (listener != null && pos >= 0) {
					listener.onHorizontalItemClick(pos, positionList.get(pos));
				}
			}
		});
		positionList.add(positionOfSourceData);
		menuLayout.addView(imageView);
		// Posted so the scroll runs after the new child is laid out; scrolling at once would stop
		// short of it.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * 按自身中的位置删除头像
	 */
	public void removeImgWithPositionOfSelf(int pos) {
		// Positions out of range are ignored, including the -1 from an indexOf that found nothing.
		if (pos >= 0 && pos < positionList.size()) {
			// pos is a primitive int, so this removes by index, not by value.
			positionList.remove(pos);
			menuLayout.removeViewAt(pos);
		}
	}

	/**
	 * 按源数据中的位置删除头像
	 */
	public void removeImgWithPositionOfSourceData(int positionOfSourceData) {
		// indexOf boxes the int and matches by value, so the first avatar with that source
		// position is removed.
		removeImgWithPositionOfSelf(positionList.indexOf(positionOfSourceData));
	}

	public int getListCount() {
		return positionList.size();
	}

	/**
	 * 已选头像在源数据中的位置
	 */
	public List<Integer> getPositionList() {
		// Returns the live list; changing it elsewhere breaks its match with the views.
		return positionList;
	}

	public interface OnHorizontalItemClickListener {
		void onHorizontalItemClick(int pos, int positionOfSourceData);
	}
}
