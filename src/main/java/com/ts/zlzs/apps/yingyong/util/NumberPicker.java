/*
 * A scrolling wheel picker for strings, built in code as five rows of itemHeight pixels: a
 * three-row ListView in the middle, a fixed TextView over the centre row that shows the chosen
 * value, and arrow images on the top and bottom rows. The list's top visible row and the bottom
 * edge of its first child are recorded on every scroll event. When scrolling settles, they decide
 * which row snaps into the centre, and the value is written to the overlay and sent to the
 * PickListener. Near either end of the list the scroll position jumps back by a third of the
 * source list so that scrolling can continue. setItems must be called before updateItems, because
 * only setItems creates the adapter.
 */
package com.ts.zlzs.apps.yingyong.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class NumberPicker extends RelativeLayout implements View.OnTouchListener, AbsListView.OnScrollListener {

    private Context context;
    /**
     * Row height in pixels, 50 unless the three-argument constructor reads another value; every
     * size and margin in the layout is a multiple of it.
     */
    private int itemHeight = 50;
    private ListView listView;
    private RelativeLayout topItemView;
    private List<String> items;
    private PickerAdapter adapter;
    private List<String> sourceItems;
    private PickListener pickListener;
    private TextView valueView;
    private ImageView arrowUp;
    private ImageView arrowDown;
    /**
     * firstVisible and topItemBottom are written by onScroll and read by onScrollStateChanged to
     * choose the row to snap to.
     */
    private int firstVisible;
    private int topItemBottom;

    public NumberPicker(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initViews(this.context);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.a);
        // Reads the attribute at index 0 as a pixel size, defaulting to 50. This happens before
        // initViews because all child sizes are derived from itemHeight.
        itemHeight = arr.getDimensionPixelSize(0, 50);
        arr.recycle();
        initViews(this.context);
    }

    public void setPickListener(PickListener pickListener) {
        this.pickListener = pickListener;
    }

    @SuppressLint("NewApi")
    private void initViews(Context context) {
        items = new ArrayList<>();
        listView = new ListView(context);
        RelativeLayout listContainer = new RelativeLayout(context);
        // The list is three rows tall and pushed down one row, so it fills rows 2 to 4 of the
        // five-row container below; its middle row lines up with the value overlay.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight * 3);
        params.topMargin = itemHeight;
        params.bottomMargin = itemHeight;
        listView.setLayoutParams(params);
        listView.setDividerHeight(0);
        listView.setSelector(R.color.color_f5f5f5);
        listView.setBackgroundResource(R.color.color_f5f5f5);
        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));
        listContainer.addView(listView);
        listContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(listContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * 5));
        RelativeLayout valueContainer = new RelativeLayout(context);
        valueView = new TextView(context);
        valueView.setBackgroundResource(R.drawable.ic_yingyong_mt_double_blue_line);
        valueView.setGravity(Gravity.CENTER);
        valueView.setTextSize(20);
        valueView.setTextColor(Color.BLACK);
        LayoutParams valueParams = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
        // A top margin of two rows puts the value overlay exactly over the list's centre row,
        // which is row 3 of 5.
        valueParams.topMargin = itemHeight * 2;
        valueView.setLayoutParams(valueParams);
        valueContainer.setGravity(Gravity.CENTER);
        valueContainer.setFocusable(true);
        valueContainer.addView(valueView);
        addView(valueContainer,
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        RelativeLayout arrowContainer = new RelativeLayout(context);
        arrowUp = new ImageView(context);
        arrowDown = new ImageView(context);
        arrowUp.setImageResource(R.drawable.ic_yingyong_mt_dialog_arrow_up);
        arrowDown.setImageResource(R.drawable.ic_yingyong_mt_dialog_arrow_down);
        LayoutParams upParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        LayoutParams downParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
        arrowUp.setLayoutParams(upParams);
        // The up arrow sits on row 1 with no margin, and the down arrow is pushed four rows down
        // onto row 5, outside the list area.
        downParams.topMargin = itemHeight * 4;
        arrowDown.setLayoutParams(downParams);
        arrowContainer.setGravity(Gravity.CENTER);
        arrowContainer.addView(arrowUp);
        arrowContainer.addView(arrowDown);
        addView(arrowContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnTouchListener(this);
    }

    public void setItems(List<String> sourceItems) {
        this.sourceItems = sourceItems;
        // The adapter is given this same list, so later changes to items show up after
        // notifyDataSetChanged. addAll appends, so a second call adds to what is already there.
        this.items.addAll(sourceItems);
        adapter = new PickerAdapter(this.items, context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    public void updateItems(List<String> список) {
        if (список != null) {
            sourceItems = список;
            // The adapter shares the items list, so clearing and refilling it in place replaces
            // the rows without building a new adapter; adapter is null if setItems was never
            // called.
            items.clear();
            adapter.notifyDataSetChanged();
            items.addAll(список);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Snap to the nearest row unless the list is still flinging
        if (scrollState != SCROLL_STATE_FLING) {
            // If more than half of the top row is still showing, that row stays on top and the row
            // below it becomes the value; otherwise the list advances one row. With itemHeight 50,
            // a bottom edge of 30 keeps firstVisible, while 20 moves to firstVisible + 1. Any
            // state other than a fling triggers this, including the start of a touch scroll.
            if (topItemBottom > itemHeight / 2) {
                listView.setSelection(firstVisible);
                valueView.setText(this.items.get(firstVisible + 1));
                if (pickListener != null) {
                    pickListener.onPicked(this, this.items.get(firstVisible + 1));
                }
            } else {
                listView.setSelection(firstVisible + 1);
                valueView.setText(this.items.get(firstVisible + 2));
                if (pickListener != null) {
                    pickListener.onPicked(this, this.items.get(firstVisible + 2));
                }
            }
        }
    }

    /**
     * position is the row placed at the top, and the value shown is the one below it, so position
     * + 1 must exist. The listener is not called here.
     */
    public void selectPosition(int position) {
        if (listView.getCount() > position + 1 && position >= 0) {
            listView.setSelection(position);
            valueView.setText(this.items.get(position + 1));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.firstVisible = firstVisibleItem;
        // The first child's bottom edge is in list coordinates, and onScrollStateChanged compares
        // it with half a row.
        topItemView = (RelativeLayout) listView.getChildAt(0);
        if (topItemView != null) {
            topItemBottom = topItemView.getBottom();
        }
        // Jump back toward the middle near either end so the list appears endless
        if (firstVisibleItem <= 2) {
            listView.setSelection(sourceItems.size() / 3 + 2);
        } else if (firstVisibleItem + visibleItemCount > this.items.size() - 2) {
            listView.setSelection(firstVisibleItem - sourceItems.size() / 3);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // The overlay is blanked while a finger drags the list, and false is returned so
                // that the ListView still scrolls.
                valueView.setText("");
                break;
        }
        return false;
    }

    public interface PickListener {
        void onPicked(View v, String value);
    }

    /**
     * Each row is a RelativeLayout holding one centred grey label that is one itemHeight tall, so
     * three rows fill the list exactly; recycled rows reuse their label through the ViewHolder
     * tag.
     */
    class PickerAdapter extends BaseAdapter {
        private List<String> items;
        private Context context;

        public PickerAdapter(List<String> items, Context context) {
            this.items = items;
            this.context = context;
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                holder.container = new RelativeLayout(context);
                holder.label = new TextView(context);
                holder.label.setGravity(Gravity.CENTER);
                holder.label.setTextSize(20);
                holder.label.setTextColor(Color.GRAY);
                RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
                holder.label.setLayoutParams(params);
                holder.container.addView(holder.label);
                convertView = holder.container;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.label.setText(items.get(position));
            return convertView;
        }

        class ViewHolder {
            RelativeLayout container;
            TextView label;
        }
    }

}
