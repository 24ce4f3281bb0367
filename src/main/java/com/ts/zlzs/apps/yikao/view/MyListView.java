/*
 * ListView that keeps one header container and one footer container, each a LinearLayout added
 * once at construction. The set/remove methods swap the content of these containers and show or
 * hide them, rather than adding or removing list headers. initFooter inflates a footer layout that
 * setState then drives through loading, retry and finished displays. Clicks on that footer are
 * forwarded to the listener given to setOnFooterClickListener.
 */
package com.ts.zlzs.apps.yikao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class MyListView extends ListView {

	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private ProgressBar progressBar;
	private TextView statusText;
	public ViewGroup footerView;
	OnClickListener clickListener;
	/**
	 * Footer mode: 0 after removeFooterView or before any setState call, otherwise the last value
	 * passed to setState.
	 */
	private int state = 0;
	private Context context;

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The containers are registered as the list's header and footer exactly once here. Later swaps
	 * only change their children, so the list's header and footer counts never change.
	 */
	private void init(Context context) {
		this.context = context;
		headerLayout = new LinearLayout(context);
		addHeaderView(headerLayout);

		footerLayout = new LinearLayout(context);
		addFooterView(footerLayout);
	}

	/**
	 * Must run before setState, clearFooterStatus or setFooterBackground, because those methods
	 * use footerView, progressBar and statusText without null checks. The ids are looked up inside
	 * the inflated footer, not inside the list.
	 */
	public void initFooter(int footerId, int progressbarId, int textId) {
		footerView = (ViewGroup) LayoutInflater.from(context).inflate(footerId, null);
		progressBar = (ProgressBar) footerView.findViewById(progressbarId);
		statusText = (TextView) footerView.findViewById(textId);
		footerView.setOnClickListener(new FooterClickListener(this));
	}

	public void setHeaderView(View view) {
		// A view without layout params gets fill-parent params before it is placed in the
		// container; params already set on the view are kept.
		if (view.getLayoutParams() == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);
		}
		headerLayout.removeAllViews();
		headerLayout.addView(view);
		headerLayout.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void removeHeaderView() {
		headerLayout.removeAllViews();
		headerLayout.setVisibility(View.GONE);
		postInvalidate();
	}

	public void setFooterView(View view) {
		if (view.getLayoutParams() == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			view.setLayoutParams(params);
		}
		footerLayout.removeAllViews();
		footerLayout.addView(view);
		footerLayout.setVisibility(View.VISIBLE);
		postInvalidate();
	}

	public void setState(int state) {
		this.state = state;
		// The inflated footer is placed into the footer container on every call, so it becomes
		// visible even when the state is unknown.
		setFooterView(footerView);
		switch (state) {
		case 1: // 加载中
			footerView.setClickable(false);
			progressBar.setVisibility(View.VISIBLE);
			statusText.setText("数据加载中...");
			break;
		case 2: // 加载失败，可点击重试
			footerView.setClickable(true);
			progressBar.setVisibility(View.GONE);
			statusText.setText("网络错误，点击重试!");
			break;
		case 3: // 已全部加载
			footerView.setClickable(false);
			progressBar.setVisibility(View.GONE);
			statusText.setText("已是最后");
			break;
		// Other values only record the state and show the footer; clickability and texts stay as
		// they were.
		default:
			break;
		}
	}

	/**
	 * Hiding the footer also resets state to 0, so getState no longer reports the last loading
	 * result.
	 */
	public void removeFooterView() {
		state = 0;
		footerLayout.removeAllViews();
		footerLayout.setVisibility(View.GONE);
		postInvalidate();
	}

	public int getState() {
		return state;
	}

	/**
	 * Shows the footer with no spinner and a single-space label; the stored state and the
	 * clickability are left unchanged.
	 */
	public void clearFooterStatus() {
		setFooterView(footerView);
		progressBar.setVisibility(View.GONE);
		statusText.setText(" ");
	}

	public void setFooterBackground(int resId) {
		footerView.setBackgroundResource(resId);
	}

	public void setOnFooterClickListener(OnClickListener clickListener) {
		this.clickListener = clickListener;
	}

	/** 底部"点击重试"被点时交给 setOnFooterClickListener 设的监听 */
	static class FooterClickListener implements OnClickListener {
		private final MyListView listView;

		FooterClickListener(MyListView listView) {
			this.listView = listView;
		}

		@Override
		public void onClick(View v) {
			if (listView.clickListener != null) {
				listView.clickListener.onClick(v);
			}
		}
	}
}
