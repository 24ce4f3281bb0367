/*
 * A scrolling wheel control. A ListView three rows tall sits in a five-row frame; a fixed text row
 * covers the ListView's second visible row, and arrow images sit in the rows above and below it.
 * Callers pass a list made of their values repeated, and setSelection(p) scrolls row p to the top
 * and shows item p + 1 as the centre text. onScroll keeps the list away from either end by jumping
 * a third of the list length. When a scroll settles, onScrollStateChanged snaps to the nearest
 * row, updates the centre text and reports the value to OnDataChangeListener. Dragging clears the
 * centre text until the snap fills it again.
 */
package com.ts.zlzs.ui.index.utils;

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

    /* 背后的ListView */
    private ListView listView;

    /* 滚轮内部选择 */
    private TextView selectedText;

    /* ListView的Item View */
    private RelativeLayout currentItemView;

    /* ListView的适配器 */
    private PickerAdapter adapter;

    /* 需要显示的列表数据 */
    private List<String> displayList;

    /* 传入的原始数据 */
    private List<String> sourceList;


    private ImageView arrowUp;
    private ImageView arrowDown;

    /* 当前的选项 */
    private int currentPosition;
    /* Item View底部距离列表顶部的距离 */
    private int itemBottom;

    /* 数据更改监听器 */
    private OnDataChangeListener dataChangeListener;

    /* Item View的高度 */
    private int itemHeight = 50;

    private Context context;
    public NumberPicker(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberPicker);
        // Reads the styleable's first attribute as a pixel size, defaulting to 50.
        itemHeight = a.getDimensionPixelSize(0, 50);
        a.recycle();
        initViews(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
        initViews(context);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        this.dataChangeListener = listener;
    }

    /**
     * 初始化控件
     * @param context
     */
    @SuppressLint("NewApi")
	private void initViews(Context context){
        displayList = new ArrayList<String>();
        listView = new ListView(context);
		RelativeLayout relativeLayout = new RelativeLayout(context);

		// Three rows tall with one row of margin above and below, so the list fills rows 1 to 3 of
		// the frame.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight * 3);
		lp.topMargin = itemHeight;
		lp.bottomMargin = itemHeight;
        listView.setLayoutParams(lp);
        listView.setDividerHeight(0);
		listView.setSelector(R.color.color_f5f5f5);
        listView.setBackgroundResource(R.color.color_f5f5f5);

        listView.setVerticalScrollBarEnabled(false);
        listView.setCacheColorHint(context.getResources().getColor(android.R.color.transparent));

        relativeLayout.addView(listView);
        relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(relativeLayout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, itemHeight * 5));

		RelativeLayout selectedLayout = new RelativeLayout(context);

        selectedText = new TextView(context);
		selectedText.setBackgroundResource(R.drawable.ic_toolhandbook_mt_double_blue_line);
        selectedText.setGravity(Gravity.CENTER);
        selectedText.setTextSize(20);
        selectedText.setTextColor(Color.BLACK);
		LayoutParams textLp = new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight);
		// Two rows down puts the centre text over the ListView's second visible row.
		textLp.topMargin = itemHeight * 2;
		selectedText.setLayoutParams(textLp);

		selectedLayout.setGravity(Gravity.CENTER);
		selectedLayout.setFocusable(true);

		selectedLayout.addView(selectedText);
		addView(selectedLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		RelativeLayout arrowLayout = new RelativeLayout(context);
		
		arrowUp = new ImageView(context);
		arrowDown = new ImageView(context);

		arrowUp.setImageResource(R.drawable.ic_toolhandbook_mt_dialog_arrow_up);
		arrowDown.setImageResource(R.drawable.ic_toolhandbook_mt_dialog_arrow_down);
		
		RelativeLayout.LayoutParams upParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
		RelativeLayout.LayoutParams downParams = new LayoutParams(LayoutParams.WRAP_CONTENT, itemHeight);
		
		arrowUp.setLayoutParams(upParams);
		// The down arrow sits in the fifth row, below the list.
		downParams.topMargin = itemHeight * 4;
		arrowDown.setLayoutParams(downParams);
		
		arrowLayout.setGravity(Gravity.CENTER);
		arrowLayout.addView(arrowUp);
		arrowLayout.addView(arrowDown);
		addView(arrowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        listView.setOnTouchListener(this);
    }

    /**
     * 设置数据源
     * @param list 数据源
     */
    public void setList(List<String> list) {
        // Keeps the list for the wraparound arithmetic, appends it to displayList and attaches a
        // new adapter. The scroll listener is set only here, so wrapping and snapping begin after
        // the first setList.
        this.sourceList = list;
        displayList.addAll(list);
        adapter = new PickerAdapter(displayList, context);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(this);
    }

    /**
     * Replaces displayList's contents in place so the existing adapter shows them; setList must
     * have run first so adapter exists. Null leaves the list as it is, which happens when
     * DateTimePickerDialog's getDayList finds the month length unchanged.
     */
    public void resetList(List<String> list){
        if(list != null){
            this.sourceList = list;
            displayList.clear();
            adapter.notifyDataSetChanged();
            displayList.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Acts on the idle and touch-scroll states but not during a fling. If more than half the
        // top row is visible, the list stays on it and centres the next row; otherwise it moves on
        // one row. E.g. itemHeight 50 and itemBottom 20 select currentPosition + 1 and report item
        // currentPosition + 2.
        if (scrollState != SCROLL_STATE_FLING) {
            if (itemBottom > (itemHeight / 2)) {
                listView.setSelection(currentPosition);
                selectedText.setText(displayList.get(currentPosition + 1));
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSet(NumberPicker.this, displayList.get(currentPosition + 1));
                }
            } else {
                listView.setSelection(currentPosition + 1);
                selectedText.setText(displayList.get(currentPosition + 2));
                if (dataChangeListener != null) {
                    dataChangeListener.onDataSet(NumberPicker.this, displayList.get(currentPosition + 2));
                }
            }
        }
    }

    public void setSelection(int position){
        // Ignores a negative position, or one whose centred item p + 1 would fall outside the
        // list; it does not notify the listener.
        if(listView.getCount() <= position + 1 || position < 0){

        }else{
            listView.setSelection(position);
            selectedText.setText(displayList.get(position + 1));
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Records the top row and its bottom edge for the snap in onScrollStateChanged.
        currentPosition = firstVisibleItem;
        currentItemView = (RelativeLayout) listView.getChildAt(0);
        if (currentItemView != null) {
            itemBottom = currentItemView.getBottom();
        }

        // Wraparound: near the top the list jumps to a third of its length plus 2, and near the
        // bottom it jumps back a third. E.g. 12 months tripled (36 rows): top row 2 jumps to 14
        // and top row 32 jumps to 20, each showing the same month.
        if (firstVisibleItem <= 2) {
            listView.setSelection(sourceList.size()/3+2);
        } else if (firstVisibleItem + visibleItemCount > displayList.size() - 2){
            listView.setSelection(firstVisibleItem - sourceList.size()/3);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
        	// Blanks the centre text while dragging; the snap sets it again when the scroll
        	// settles.
        	selectedText.setText("");
            break;
        case MotionEvent.ACTION_UP:
            break;
        }
        // Returning false lets the ListView handle the touch and scroll.
        return false;
    }

    /**
     * Works on the displayList object itself, so resetList's in-place changes appear after
     * notifyDataSetChanged.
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
            ViewHolder holder = null;
            // Rows are built in code at itemHeight, which the snapping arithmetic depends on;
            // recycled rows reuse the holder stored in their tag.
            if (convertView == null) {
                holder = new ViewHolder();
                holder.root = new RelativeLayout(context);
                holder.text = new TextView(context);
                holder.text.setGravity(Gravity.CENTER);
                holder.text.setTextSize(20);
                holder.text.setTextColor(Color.GRAY);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
                holder.text.setLayoutParams(lp);
                holder.root.addView(holder.text);
                convertView = holder.root;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.text.setText(items.get(position));
            return convertView;
        }

        class ViewHolder {
            RelativeLayout root;
            TextView text;
        }
    }

    /**
     * The picker argument is the NumberPicker itself, so listeners can switch on its view id.
     */
    public static interface OnDataChangeListener {
        void onDataSet(View picker, String result);
    }
}
