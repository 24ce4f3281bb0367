/*
 * Adds swipe-left row menus to the refreshable list. setAdapter wraps the given adapter in
 * MenuAdapter, which puts every row view inside a RowLayout: the content at full list width, with
 * menu buttons laid out past its right edge. onInterceptTouchEvent records the down point and the
 * touched row and closes any other open row; onTouchEvent then scrolls that row and snaps it open
 * or shut on release. openRow, the single open row, is shared by touch handling, menu clicks and
 * recycling.
 */
package com.ixvivel.libs.views.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;

/**
 * 可下拉刷新、上拉加载，每行左滑出菜单的列表
 */
public class SwipeMenuListView extends JKYRefreshListView {

	/** 菜单项点击，position为adapter中的位置，index为菜单项序号；返回false时收起菜单 */
	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Fills each new row's menu; without it every menu is empty, menuWidth is 0 and rows never
	 * swipe.
	 */
	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener onMenuItemClickListener;
	private final int touchSlop;
	/**
	 * Per-gesture state: the down point, whether the gesture became a horizontal swipe, and the
	 * RowLayout under the finger, or null.
	 */
	private float downX, downY;
	private boolean swiping;
	private RowLayout touchRow;
	/**
	 * The one row left open, or null; cleared on touching another row, on a closing menu click, or
	 * on recycling.
	 */
	private RowLayout openRow;

	public SwipeMenuListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
		this.onMenuItemClickListener = onMenuItemClickListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			// Off any row, pointToPosition gives -1; the negative index makes getChildAt return
			// null, so touchRow is null.
			View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = child instanceof RowLayout ? (RowLayout) child : null;
			if (openRow != null && openRow != touchRow) {
				openRow.scrollTo(0, 0);
				openRow = null;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (touchRow != null && touchRow.menuWidth > 0) {
			float dx = ev.getX() - downX;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:
				// A swipe starts once horizontal travel passes touchSlop and exceeds vertical
				// travel; until then moves go to the list as usual.
				if (!swiping && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				if (swiping) {
					// Dragging starts from the row's resting offset: with menuWidth 200, an open
					// row dragged right 50 gives 150 and a closed row dragged left 80 gives 80,
					// clamped to 0..200.
					int start = touchRow == openRow ? touchRow.menuWidth : 0;
					touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, (int) (start - dx))), 0);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (swiping) {
					swiping = false;
					// Snaps to the nearer state: with menuWidth 200, scrollX 120 opens fully and
					// scrollX 100 closes.
					boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
					touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
					openRow = open ? touchRow : null;
					// The list gets a CANCEL copy instead of the real UP so the swipe is not also
					// taken as a press; the copy is recycled.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				}
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	/** 一行：内容（与列表同宽）+ 右侧菜单 */
	private class RowLayout extends LinearLayout {
		View content;
		SwipeMenu menu;
		int position;
		/**
		 * The sum of the menu item widths, fixed when the row is built; it is also the largest
		 * scroll offset.
		 */
		int menuWidth;

		RowLayout(Context context, View content, SwipeMenu menu) {
			super(context);
			this.content = content;
			this.menu = menu;
			setOrientation(HORIZONTAL);
			addView(content);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				final int index = i;
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView itemView = new TextView(context);
				itemView.setGravity(Gravity.CENTER);
				itemView.setText(item.title);
				itemView.setTextColor(item.titleColor);
				if (item.titleSize > 0) {
					itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
				}
				itemView.setBackground(item.background);
				itemView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A listener that returns true keeps the menu open; no listener, or false,
						// scrolls the row shut.
						boolean keepOpen = onMenuItemClickListener != null
								&& onMenuItemClickListener.onMenuItemClick(position, RowLayout.this.menu, index);
						if (!keepOpen) {
							scrollTo(0, 0);
							openRow = null;
						}
					}
				});
				addView(itemView, new LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
				menuWidth += item.width;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The content is measured at the row's full width, pushing the menu past the visible
			// edge; menu items get their own width and the content's height.
			int width = MeasureSpec.getSize(widthMeasureSpec);
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
			int height = content.getMeasuredHeight();
			for (int i = 1; i < getChildCount(); i++) {
				View item = getChildAt(i);
				item.measure(MeasureSpec.makeMeasureSpec(item.getLayoutParams().width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			// Children are placed left to right from x 0, so the menu sits just past the content
			// and shows only when the row is scrolled.
			int x = content.getMeasuredWidth();
			content.layout(0, 0, x, content.getMeasuredHeight());
			for (int i = 1; i < getChildCount(); i++) {
				View item = getChildAt(i);
				item.layout(x, 0, x + item.getMeasuredWidth(), item.getMeasuredHeight());
				x += item.getMeasuredWidth();
			}
		}
	}

	/** 把原Adapter的每一行包进RowLayout */
	private class MenuAdapter implements ListAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowLayout row;
			if (convertView instanceof RowLayout) {
				row = (RowLayout) convertView;
				// The old content is offered back as convertView; if the adapter returns a
				// different view, it replaces child 0.
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.removeViewAt(0);
					row.addView(content, 0);
					row.content = content;
				}
				// A recycled row now shows another position, so it is reset closed and stops being
				// openRow.
				row.scrollTo(0, 0);
				if (openRow == row) {
					openRow = null;
				}
			} else {
				// The menu is built once per new row and kept on recycling, so it cannot vary by
				// position.
				SwipeMenu menu = new SwipeMenu(getContext());
				if (menuCreator != null) {
					menuCreator.create(menu);
				}
				row = new RowLayout(getContext(), adapter.getView(position, null, parent), menu);
			}
			row.position = position;
			return row;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return adapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return adapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return adapter.isEmpty();
		}
	}
}
