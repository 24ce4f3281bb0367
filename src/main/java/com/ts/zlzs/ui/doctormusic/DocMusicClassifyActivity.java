/*
 * Lists the music categories held in application.musicClassifies. It returns the one the user taps
 * to the calling activity as the selected extra with RESULT_OK, then closes with the exit
 * animation. Rows and the returned item are both read straight from that shared list, so its order
 * decides both what is shown and what is sent back.
 */
package com.ts.zlzs.ui.doctormusic;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;

/**
 * @Function : 选择分类
 */
public class DocMusicClassifyActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.view_listview_default);
        setViews();
    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void setTitleViews() {
        titleText.setText("选择分类");
        titleRightIcon.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        JKYRefreshListView pull2RefreshLv = (JKYRefreshListView) findViewById(R.id.view_listview_pull2refresh);

        pull2RefreshLv.setAdapter(new CategoryAdapter());
        // Pull-to-refresh and load-more are both off, since the list is only read from memory and
        // never fetched here.
        pull2RefreshLv.setPullToRefreshEnable(false);
        pull2RefreshLv.setPullLoadEnable(false);
        pull2RefreshLv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        Intent intent = new Intent();
        // The click position is one ahead of the adapter index, so the row clicked at position 1
        // returns musicClassifies entry 0.
        intent.putExtra("selected", application.musicClassifies.get(position - 1));
        setResult(Activity.RESULT_OK, intent);
        exitWithAnimation();
    }

    class CategoryAdapter extends BaseAdapter {

        LayoutInflater inflater;

        public CategoryAdapter() {
            inflater = LayoutInflater.from(DocMusicClassifyActivity.this);
        }

        @Override
        public int getCount() {
            // The row count follows the shared list's current size each time the list view asks.
            return application.musicClassifies.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @SuppressLint("ViewHolder")
        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is not reused, which is
            // why the ViewHolder lint warning is suppressed.
            View layout = inflater.inflate(R.layout.adapter_music_classify, null);
            TextView textView = (TextView) layout.findViewById(R.id.adapter_music_classify_textview);
            textView.setText(application.musicClassifies.get(position).getName());
            return layout;
        }
    }
}
