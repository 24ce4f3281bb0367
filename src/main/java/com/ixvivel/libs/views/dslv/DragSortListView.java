/*
 * A ListView whose rows can be dragged vertically by a child with the id drag_handle, and which
 * can also drop or remove a row. A down on a handle is claimed in onInterceptTouchEvent, which
 * records the row, its adapter position and the down point. onTouchEvent then moves that row by
 * view translation on each move and calls autoScroll. On up or cancel it clears the translation
 * and either reports a removal or reports a drop at a position clamped to the data rows. Positions
 * given to the listeners never count header views.
 */
package com.ixvivel.libs.views.dslv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 按住行内id为drag_handle的控件上下拖动排序；拖动中横向拖出半屏松手即删除该行
 */
public class DragSortListView extends ListView {

	/** 拖动放下：from为原位置，to为放下的位置（都不含头部） */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** 拖出删除 */
	public interface RemoveListener {
		void remove(int which);
	}

	/** 拖到上下边缘时的自动滚动速度，w为进入边缘区的深度(0~1)，t为已滚动的毫秒数；返回每毫秒像素 */
	public interface DragScrollProfile {
		float getSpeed(float w, long t);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private DragScrollProfile dragScrollProfile;
	/**
	 * Looked up by name once, at construction; it is 0 when the app defines no drag_handle id, and
	 * then onDragHandle always answers false, so no drag can start.
	 */
	private final int dragHandleId;

	/**
	 * The row being dragged, set together with dragPosition by a claimed down and cleared by the
	 * matching up or cancel; while it is null every event goes to ListView unchanged.
	 */
	private View dragView;
	private int dragPosition = INVALID_POSITION;
	private float downX, downY;
	/**
	 * lastMoveTime gives autoScroll the milliseconds between two moves. scrollStartTime is 0 while
	 * the finger is outside the edge zones; otherwise it holds the time the current edge scroll
	 * began.
	 */
	private long lastMoveTime, scrollStartTime;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragHandleId = getResources().getIdentifier("drag_handle", "id", context.getPackageName());
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
	}

	public void setDragScrollProfile(DragScrollProfile dragScrollProfile) {
		this.dragScrollProfile = dragScrollProfile;
	}

	/** 手指是否按在某行的拖动把手上 */
	private boolean onDragHandle(View row, float x, float y) {
		View handle = dragHandleId == 0 ? null : row.findViewById(dragHandleId);
		if (handle == null) {
			return false;
		}
		int[] rowLoc = new int[2];
		int[] handleLoc = new int[2];
		row.getLocationInWindow(rowLoc);
		handle.getLocationInWindow(handleLoc);
		// x and y are in list coordinates, so the handle's offset inside its row is taken as the
		// difference of the two window locations. hy also subtracts the row's top: with the row
		// top at 200, the handle 10 px below it and y 215, hy is 5.
		float hx = x - (handleLoc[0] - rowLoc[0]);
		float hy = y - row.getTop() - (handleLoc[1] - rowLoc[1]);
		return hx >= 0 && hx <= handle.getWidth() && hy >= 0 && hy <= handle.getHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			// getChildAt takes an index among the visible children, so the adapter position is
			// shifted by the first visible position.
			View row = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
			// Header rows are refused, so dragPosition is never below the header count.
			if (row != null && position >= getHeaderViewsCount() && onDragHandle(row, ev.getX(), ev.getY())) {
				dragView = row;
				dragPosition = position;
				downX = ev.getX();
				downY = ev.getY();
				scrollStartTime = 0;
				lastMoveTime = ev.getEventTime();
				// Returning true takes the gesture from the list, so the moves and the up that
				// follow reach onTouchEvent instead of scrolling or clicking.
				return true;
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragView == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			// The row follows the finger sideways only when a RemoveListener is set, because only
			// then can a sideways drag remove it.
			dragView.setTranslationX(removeListener != null ? ev.getX() - downX : 0);
			dragView.setTranslationY(ev.getY() - downY);
			autoScroll(ev);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int from = dragPosition - getHeaderViewsCount();
			dragView.setTranslationX(0);
			dragView.setTranslationY(0);
			// Only an up can remove a row; a cancel only resets the row. With a width of 1080, the
			// finger must end more than 540 px left or right of the down point.
			if (ev.getAction() == MotionEvent.ACTION_UP && removeListener != null && Math.abs(ev.getX() - downX) > getWidth() / 2) {
				removeListener.remove(from);
			} else {
				// The drop row is probed at the horizontal centre, so the sideways drift of the
				// finger does not change which row is hit.
				int to = pointToPosition(getWidth() / 2, (int) ev.getY());
				if (to == INVALID_POSITION) {
					// A release where pointToPosition finds no row maps to the first visible row
					// when above the list (y below 0) and to the last visible row otherwise.
					to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
				}
				// Clamps to the data rows: with 1 header, 10 items and 1 footer, getCount is 12
				// and to stays within 1 to 10, so drop receives 0 to 9.
				to = Math.max(getHeaderViewsCount(), Math.min(to, getCount() - getFooterViewsCount() - 1));
				if (ev.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
					dropListener.drop(from, to - getHeaderViewsCount());
				}
			}
			// Cleared on both paths, so the next gesture starts from onInterceptTouchEvent again.
			dragView = null;
			dragPosition = INVALID_POSITION;
			break;
		}
		return true;
	}

	/** 拖到上下各1/3区域时按DragScrollProfile滚动 */
	private void autoScroll(MotionEvent ev) {
		// The time since the previous move, or since the down for the first move, scales the
		// scroll distance so that the speed does not depend on how often move events arrive.
		long elapsed = ev.getEventTime() - lastMoveTime;
		lastMoveTime = ev.getEventTime();
		float edge = getHeight() / 3f;
		// The depth is 0 in the middle third and rises towards each edge. With a height of 900 the
		// edge band is 300, so y 60 gives (300 − 60) / 300 = 0.8. A finger above the list gives
		// more than 1, which is capped below.
		float depth = ev.getY() < edge ? (edge - ev.getY()) / edge : ev.getY() > getHeight() - edge
				? (ev.getY() - (getHeight() - edge)) / edge : 0;
		if (depth <= 0 || dragScrollProfile == null) {
			// Resetting the start time makes the t passed to the profile restart at 0 each time
			// the finger enters an edge band.
			scrollStartTime = 0;
			return;
		}
		if (scrollStartTime == 0) {
			scrollStartTime = ev.getEventTime();
		}
		// The speed in pixels per millisecond times the elapsed milliseconds: 0.5 × 16 gives 8 px.
		// The cast truncates, so products below 1 scroll nothing.
		int dy = (int) (dragScrollProfile.getSpeed(Math.min(depth, 1f), ev.getEventTime() - scrollStartTime) * elapsed);
		smoothScrollBy(ev.getY() < edge ? -dy : dy, 0);
	}
}
