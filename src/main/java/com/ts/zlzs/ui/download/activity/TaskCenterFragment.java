/*
 * Shows the download manager's task list in a RecyclerView, and switches to an empty view when
 * there are no tasks. initVariable copies the current tasks from the DownloadManager singleton
 * into a local list and builds the adapter over that list. setViews wires the adapter in and picks
 * which view is visible. The host activity must implement TaskObserver; onAttach captures it and
 * hands it to the adapter. Callers push updates through refreshTasks, which replaces the whole
 * list, or through refreshTask, which redraws a single row.
 */
package com.ts.zlzs.ui.download.activity;

import android.app.Activity;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ts.zlzs.BaseFragment;
import com.ts.zlzs.R;
import com.ts.zlzs.download.DownloadManager;
import com.ts.zlzs.download.listener.TaskObserver;
import com.ts.zlzs.download.task.DownloadTask;
import com.ts.zlzs.ui.download.adapter.TaskCenterAdapter;

import java.util.ArrayList;
import java.util.List;

public class TaskCenterFragment extends BaseFragment {
    /**
     * 分类
     */
    public String category;
    TaskCenterAdapter adapter;
    RecyclerView recyclerView;
    DownloadManager taskManager;
    /**
     * Cast from the host activity in onAttach. It reaches the adapter either through the adapter's
     * constructor or, if the adapter already exists, through setRefresher.
     */
    TaskObserver refresher;
    /**
     * The list handed to the adapter. refreshTasks clears and refills this same instance rather
     * than assigning a new one.
     */
    List<DownloadTask> tasks = new ArrayList<DownloadTask>();
    private View rootView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        setContentLayout(R.layout.frag_taskcenter_layout);
        setViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement TaskObserver.
        this.refresher = (TaskObserver) activity;
        if (adapter != null)
            this.adapter.setRefresher(refresher);
    }

    public static TaskCenterFragment newInstance(String category) {
        TaskCenterFragment f = new TaskCenterFragment();
        f.category = category;
        return f;
    }

    @Override
    protected void initViews() {
        titleLayout.setVisibility(View.GONE);
    }

    @Override
    public void initVariable() {
        taskManager = DownloadManager.getInstance();
        tasks.addAll(taskManager.getDownloadTasks());
        adapter = new TaskCenterAdapter(tasks, getActivity(), refresher);
    }

    @Override
    public void setViews() {
        // Change animations are turned off on the next line, so notifyItemChanged rebinds a row in
        // place without the default cross-fade.
        recyclerView = (RecyclerView) rootView.findViewById(R.id.frag_taskcenter_rv_main);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        emptyView = rootView.findViewById(R.id.frag_taskcenter_ll_emptyview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        if (tasks.size() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    public void refreshTasks(List<DownloadTask> tasks) {
        // An update that arrives before the adapter is created is dropped.
        if (adapter != null) {
            this.tasks.clear();
            this.tasks.addAll(tasks);
            adapter.notifyDataSetChanged();
            // The visibility choice repeats setViews, so an update that empties the list brings
            // back the empty view.
            if (tasks.size() > 0) {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
        }
    }

    public void refreshTask(DownloadTask task) {
        if (adapter != null) {
            // indexOf matches by equals, so a task that equals no entry is ignored. Otherwise the
            // matching entry is replaced and only that row is rebound.
            int index = this.tasks.indexOf(task);
            if (index < 0) {
                return;
            }
            this.tasks.set(index, task);
            adapter.notifyItemChanged(index);
        }
    }
}
