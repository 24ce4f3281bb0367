/*
 * Shows a grid of department options in a dialog 90% of the screen width wide. Only one option can
 * be marked selected at a time. A tap clears all the selected flags, marks the tapped option,
 * refreshes the adapter and reports the position and id to the listener. The chosen name stays in
 * the dialog for getDeptName. The list can be given before or after creation, because setDatas
 * also updates an existing adapter.
 */
package com.ts.zlzs.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.ts.zlzs.R;
import com.ts.zlzs.offline.adapter.DeptSelectAdapter;
import com.ts.zlzs.model2.ChoiceOption;

import java.util.ArrayList;
import java.util.List;

public class DeptSelectDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    private Context context;
    private GridView gridView;
    private DeptSelectAdapter adapter;
    /**
     * Starts as an empty list, so the adapter built in onCreate is never given null; setDatas
     * replaces the reference.
     */
    private List<ChoiceOption> depts = new ArrayList<>();
    private ImageView closeButton;
    private String deptName;
    private DeptSelectListener selectListener;
    private boolean finishOnDismiss;

    public DeptSelectDialog(Context context) {
        super(context, R.style.DialogStyle1);
        this.context = context;
    }

    public DeptSelectDialog(Context context, boolean finishOnDismiss) {
        super(context, R.style.DialogStyle1);
        this.context = context;
        this.finishOnDismiss = finishOnDismiss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dept_select_layout);

        // The context is cast to Activity, both here and in initAdapter, so it must be an
        // Activity.
        WindowManager windowManager = ((Activity) context).getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (dm.widthPixels * 0.9); // 宽度设置为屏幕的0.9

        bindViews();
        initAdapter();
    }

    private void bindViews() {
        closeButton = (ImageView) findViewById(R.id.dialog_dept_iv_close);
        gridView = (GridView) findViewById(R.id.dialog_dept_select_gd);
        gridView.setOnItemClickListener(this);
        closeButton.setOnClickListener(this);
    }

    private void initAdapter() {
        adapter = new DeptSelectAdapter((Activity) context, depts);
        gridView.setAdapter(adapter);
    }

    /**
     * Before onCreate only the reference is stored, and initAdapter picks it up. Afterwards the
     * adapter is updated right away.
     */
    public void setDatas(List<ChoiceOption> depts) {
        this.depts = depts;
        if (adapter != null) {
            adapter.setDatas(depts);
        }
    }

    @Override
    public void show() {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        super.show();
        setCancelable(true);
    }

    /**
     * Returns "" until an item has been tapped.
     */
    public String getDeptName() {
        if (TextUtils.isEmpty(deptName)) {
            deptName = "";
        }
        return deptName;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (finishOnDismiss && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    /**
     * Clears every option's flag before setting the tapped one to 1, so exactly one option shows
     * as selected after each tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        for (int i = 0; i < depts.size(); i++) {
            depts.get(i).setSelected(0);
        }
        deptName = depts.get(position).getName();
        depts.get(position).setSelected(1);
        adapter.setDatas(depts);
        if (selectListener != null) {
            selectListener.onSelect(position, depts.get(position).getId());
        }
    }

    /**
     * Only the close icon is registered with this listener; it dismisses the dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_dept_iv_close) {
            dismiss();
        }
    }

    public void setSelectListener(DeptSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    public interface DeptSelectListener {
        void onSelect(int position, int id);
    }
}
