/*
 * Shows the interactions of one drug component in an expandable list. The component name comes
 * from the "component" intent extra, and initViews starts a background task that queries
 * DrugRemoteApi for that name. The task shows the loading view before it starts, runs the query
 * off the main thread, and on completion hides the loading view and binds the returned Cursor
 * through a CursorListAdapter. The left title button asks for confirmation before leaving.
 */
package com.ts.zlzs.apps.yongyao.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.yongyao.adapter.CursorListAdapter;
import com.ts.zlzs.apps.yongyao.db.DrugRemoteApi;

public class ComponentInteractActivity extends BaseZlzsLoadingActivity {

    String componentName;
    ExpandableListView expandableList;
    CursorListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_component_interact_layout);
        initViews();
    }

    @Override
    public void setupTitle() {
        super.setupTitle();
        titleText.setText(R.string.yongyao_component_interact);
        titleRightButton.setVisibility(View.GONE);
    }

    @Override
    public void readIntent() {
        super.readIntent();
        Intent intent = getIntent();
        // The query uses whatever componentName holds when the task runs, and a missing extra
        // leaves it null.
        componentName = intent.getStringExtra("component");
    }

    @Override
    public void initViews() {
        super.initViews();
        expandableList = (ExpandableListView) findViewById(R.id.activity_component_interact_layout_elv);
        // The list must be found before the task starts, because bindCursor sets its adapter on
        // the main thread when the query returns.
        new CursorLoadTask().execute();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.title_btn_left:
                confirmExit();
                break;

            default:
                break;
        }
    }

    class CursorLoadTask extends
            AsyncTask<Object, Object, Cursor> {

        @Override
        protected Cursor doInBackground(Object... params) {
            return queryCursor(params);
        }

        @Override
        protected void onPostExecute(Cursor result) {
            bindCursor(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            initViewsLoading();
        }

        protected Cursor queryCursor(Object... params) {
            // Runs on the background thread, and its Cursor is handed unchanged to onPostExecute.
            return DrugRemoteApi.getInstance("").queryInteractions(componentName);
        }

        protected void bindCursor(Cursor result) {
            super.onPostExecute(result);
            hideLoading();
            // A new adapter is created for each load, wrapping the Cursor for the expandable list.
            adapter = new CursorListAdapter(result, ComponentInteractActivity.this);
            expandableList.setAdapter(adapter);
        }
    }


}
