/*
 * Lists the downloaded documents of task id 11 whose database file exists on disk. It builds them
 * on a background thread and posts them back to the main thread. The list's container stays hidden
 * until the first refresh shows the rows or the empty view. Tapping a row opens the content screen
 * for type 2 or the article list otherwise. A long press asks for confirmation, then deletes the
 * task record, the database file and the row. It runs inside DocumentActivity, which forwards
 * results to it and whose second page the empty view's button opens.
 */
package com.ts.zlzs.ui.index.document;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.bean.forum.DocumentEntity;
import com.ts.zlzs.content.adapter.DocumentListAdapter;
import com.ts.zlzs.database2.ArticleDatabase;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.ActivityNavigator;
import com.ts.zlzs.ui.index.DocumentArticleListActivity;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.StatusBarTintHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DocumentListActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener {

    private ListView listView;

    private ViewGroup emptyLayout;

    /**
     * Shared by the adapter and the loader. It is changed only on the main thread: in the posted
     * runnable, in deleteDocument and in onActivityResult.
     */
    private List<DocumentEntity> items;

    private DownloadManager taskManager = null;

    private DocumentActivity parentActivity = null;

    private DocumentListAdapter adapter = null;

    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.activity_common_list_layout);
        setViews();
    }

    /**
     * On KitKat and above this only turns tinting off, replacing the base status bar setup and
     * leaving the bar to the hosting DocumentActivity.
     */
    @Override
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            StatusBarTintHelper tintHelper = new StatusBarTintHelper(this);
            tintHelper.setStatusBarTintEnabled(false);
        }
    }

    @Override
    public void initVariable() {
        items = new ArrayList<DocumentEntity>();
        taskManager = DownloadManager.getInstance();
        // getParent returns the hosting ActivityGroup, so this cast holds only when the activity
        // is started by DocumentActivity's LocalActivityManager.
        parentActivity = (DocumentActivity)getParent();
    }

    @Override
    public void setTitleViews() {
        titleText.setVisibility(View.GONE);
    }

    @Override
    protected void setViews() {
        listView = (ListView)findViewById(R.id.activity_common_list_lv);
        emptyLayout = (ViewGroup)findViewById(R.id.activity_common_delete_layout_empty);

        setupEmptyView();

        // The adapter wraps the same items list that DataLoader later fills, so initVariable must
        // have created it before this point.
        adapter = new DocumentListAdapter(this, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        startLoading();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentEntity entity = items.get(position);
        // The loader keeps only types 2 and 3. Type 2 opens the content screen by path, and type 3
        // opens the article list with the database details as extras.
        if (entity.type == 2) {
            ActivityNavigator.toDocumentContentActivity(this, entity.dbPath, entity.title);
        } else {
            Intent intent = new Intent(DocumentListActivity.this, DocumentArticleListActivity.class);

            intent.putExtra("dbId", entity.dbId);
            intent.putExtra("title", entity.title);
            intent.putExtra("time", entity.time);
            intent.putExtra("dbPath", entity.dbPath);
            intent.putExtra("dbName", entity.dbName);

            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        String content = "确定要删除该文献吗?";

        DialogHelper.showDialog(this, content, "确定", "取消", new OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                // The delete runs only when the OK button is the clicked view; the position is the
                // one captured at long-press time.
                if (id == R.id.dialog_prompt_btn_ok) {
                    deleteDocument(position);
                }
            }
        });

        return true;
    }

    /**
     * Runs on the loader thread. A finished task is kept only if its taskId is 11, a database
     * exists at StorageUtils.getDBPath(11, resourceId), and its type is 2 or 3. For example,
     * resourceId 42 gives dbName zlzs_applica_8_42.txt. A null or empty task list yields an empty
     * list.
     */
    private List<DocumentEntity> loadFinishedDocuments() {
        List<DocumentEntity> list = new ArrayList<DocumentEntity>();

        List<DownloadTask> downloadedTasks = taskManager.getFinishTasks();

        if (downloadedTasks != null && downloadedTasks.size() > 0) {
            for (DownloadTask task : downloadedTasks) {
                if (task.taskId == 11) {
                    int resourceId = task.resourceId;

                    String name = "zlzs_applica_8_" + resourceId + ".txt";
                    String dbPath = StorageUtils.getDBPath(11, resourceId);

                    if (ArticleDatabase.checkDBIsExsit(dbPath)) {
                        if (task.type == 2 || task.type == 3) {
                            DocumentEntity entity = new DocumentEntity();

                            entity.dbId = resourceId;
                            entity.time = task.createdAt;
                            entity.type = task.type;
                            entity.title = task.label;
                            entity.dbPath = dbPath;
                            entity.dbName = name;
                            entity.extra = task.extra;
                            entity.category = task.category;

                            list.add(entity);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Removes the finished-task record first, then the database file if it exists, then the row by
     * object identity. Once no rows remain, the ListView shows its empty view.
     */
    private void deleteDocument(int position) {
        DocumentEntity entity = items.get(position);

        taskManager.removeFinishedTask(11, entity.dbId);

        File file = new File(entity.dbPath);
        if (file.exists()) {
            file.delete();
        }

        items.remove(entity);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        // The button comes from the empty view added in inflateEmptyView; it switches the host to
        // its second page.
        if (id == R.id.view_yingyong_no_data_btn) {
            parentActivity.changeToDocumentSortTab();
        }
    }

    private View inflateEmptyView(ViewGroup parent) {
        LayoutInflater inflate = LayoutInflater.from(this);
        // With attachToRoot true, inflate returns the parent (emptyLayout) rather than the new
        // child, and findViewById still finds the button inside it.
        View view = inflate.inflate(R.layout.view_yingyong_no_data_layout, parent, true);
        view.findViewById(R.id.view_yingyong_no_data_btn).setOnClickListener(this);

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 10086 causes a full reload: rows are cleared, the container is hidden, and
        // loading starts again. refreshUi later makes the container visible.
        if (requestCode == 10086) {
            showLoading();
            items.clear();
            adapter.notifyDataSetChanged();
            ((ViewGroup)listView.getParent()).setVisibility(View.INVISIBLE);

            startLoading();
        }
    }

    // load the downloaded documents on a background thread
    private void startLoading() {
        // Each call starts a new thread, and its results are appended, so items must be cleared
        // first, as onActivityResult does, to avoid duplicate rows.
        Thread thread = new Thread(new DataLoader());
        thread.start();
    }

    protected class DataLoader implements Runnable {

        @Override
        public void run() {
            final List<DocumentEntity> entities = loadFinishedDocuments();

            // Posts back to the main thread because items and the adapter must change only there.
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    items.addAll(entities);

                    refreshUi();
                }
            });
        }
    }

    /**
     * Built with the no-argument constructor during field initialization on the main thread, so it
     * is bound to the main looper and posted runnables run there.
     */
    protected final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                isLoading = false;
            }

            refreshUi();
        }
    };

    /**
     * Undoes the GONE set in setupEmptyView and the INVISIBLE set in onActivityResult after the
     * adapter has been notified.
     */
    protected void refreshUi() {
        adapter.notifyDataSetChanged();
        dismissLoading();

        ((ViewGroup)listView.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * The container starts GONE so that neither the empty view nor stale rows appear before the
     * first load finishes.
     */
    protected void setupEmptyView() {
        inflateEmptyView(emptyLayout);
        listView.setEmptyView(emptyLayout);

        ((ViewGroup)listView.getParent()).setVisibility(View.GONE);
    }

}
