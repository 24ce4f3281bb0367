/*
 * Reads department data from a raw resource, parses it into a flat list, and groups it into a
 * two-level tree: top-level departments with children taken from the same list. The tree is shown
 * in an expandable list with a sticky group header, and the group given by the caller's "position"
 * extra is selected and expanded. Tapping a child returns its name, its group's id, its own id and
 * the group position as the activity result, then closes with a slide-down animation. The `groups`
 * field is filled by `buildGroups` in `onCreate` before `setViews` hands it to the adapter, and
 * `onChildClick` indexes the same list.
 */
package com.ts.zlzs.apps.account.more;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.bean.AccountBean;
import com.ts.zlzs.apps.account.bean.DeptChild;
import com.ts.zlzs.data.Department;
import com.ts.zlzs.apps.account.parser.AccountDataParser;
import com.ts.zlzs.adapter.CategoryAdapter;
import com.ixvivel.libs.views.IphoneTreeView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 选择科室首页activity
 */
public class SelectOfficeActivity extends BaseZlzsLoadingActivity implements ExpandableListView.OnChildClickListener {

    /**
     * Group indexes in this list match the expandable list's group positions, which `onChildClick`
     * relies on.
     */
    private List<AccountBean> groups = new ArrayList<AccountBean>();

    private ArrayList<Department> depts;
    /**
     * Group index to select and expand on open, read from the "position" extra with a default of
     * 0.
     */
    private int groupPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_city_layout);
        // If the resource cannot be read, this holds whatever was read before the failure,
        // possibly nothing, and parsing may then throw.
        String readDeptFile = readDeptFile();
        // 解析数据
        try {
            // 所有科室数据
            depts = AccountDataParser.getInstance().parseDepts(readDeptFile);
            // `buildGroups` runs only if parsing succeeded; on a `JSONException` `groups` stays
            // empty but `setViews` still runs.
            buildGroups();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Must come after `buildGroups`, because the adapter is built from `groups`.
        setViews();
    }

    @Override
    public void initVariable() {
        Intent intent = getIntent();
        groupPosition = intent.getIntExtra("position", 0);
    }

    @Override
    public void setTitleViews() {
        titleLeftIcon.setVisibility(View.VISIBLE);
        titleRightText.setVisibility(View.INVISIBLE);
        titleText.setText("科室");
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setViews() {
        IphoneTreeView lv = (IphoneTreeView) findViewById(R.id.activity_select_city_layout_lv);
        lv.setStickyHeader(
                (ViewGroup) findViewById(R.id.activity_select_city_layout_rl_top),
                R.id.activity_select_city_layout_tv_top);

        // A null indicator removes the default expand arrows from group rows.
        lv.setGroupIndicator(null);
        lv.setOnChildClickListener(this);
        CategoryAdapter buildAdapter = new CategoryAdapter(this,
                groups);
        lv.setGroupAdapter(buildAdapter,
                groups);
        // Scrolls to the requested group and opens it, so the caller's previously chosen group is
        // visible at once.
        lv.setSelection(groupPosition);
        lv.expandGroup(groupPosition);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        onViewClicked(v.getId());
    }

    /**
     * Every forwarded click closes the screen without setting a result, so the caller receives the
     * default cancelled result.
     */
    protected void onViewClicked(int resourceId) {
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
    }

    @Override
    protected void exitWithAnimation() {
        super.exitWithAnimation();
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
    }

    /**
     * 读取科室数据
     *
     */
    private String readDeptFile() {
        String content;
        StringBuffer sb = new StringBuffer();
        InputStream inputStream = null;
        BufferedReader bfReader = null;
        sb.append("");
        try {
            inputStream = getResources().openRawResource(R.raw.dept);
            // Uses the platform default charset, and lines are joined without separators, which is
            // harmless for JSON text.
            bfReader = new BufferedReader(new InputStreamReader(inputStream));
            while ((content = bfReader.readLine()) != null) {
                sb.append(content);
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both the stream and its reader are closed here, so they are released whether reading
            // succeeded or threw.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bfReader != null) {
                    bfReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 构建科室列表
     */
    private List<AccountBean> buildGroups() {
        // 一级科室
        for (Department dept : depts) {
            // Parent id "0" marks a top-level department; because `equals` is called on
            // `getParentId()`, a department with a null parent id would throw here.
            if (dept.getParentId().equals("0")) {
                AccountBean group = new AccountBean();
                group.id = dept.getId();
                group.name = dept.getName();
                groups.add(group);
            }
        }

        // 二级科室
        for (AccountBean group : groups) {
            ArrayList<DeptChild> childList = new ArrayList<DeptChild>();
            for (Department dept : depts) {
                if (group.id.equals(dept.getParentId())) {
                    DeptChild child = new DeptChild();
                    child.id = dept.getId();
                    child.name = dept.getName();
                    childList.add(child);
                }
            }
            group.children = childList;
        }
        return groups;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        try {
            // Out-of-range positions set no result, but the screen still closes below, so the
            // caller then gets a cancelled result.
            if (groupPosition < groups.size() && childPosition < groups.get(groupPosition).children.size()) {
                String deptName = groups.get(groupPosition).children.get(childPosition).name;
                String group_id = groups.get(groupPosition).id;
                String child_id = groups.get(groupPosition).children.get(childPosition).id;
                Intent data = new Intent();
                data.putExtra("dept_name", deptName);
                data.putExtra("group_id", group_id);
                data.putExtra("child_id", child_id);
                data.putExtra("position", groupPosition);
                setResult(RESULT_OK, data); //  RESULT_OK 为Activity 系统常量，状态码为-1
            }
        } catch (Exception e) {
            // Reached if, for example, a group's `children` is null; the caller gets an empty
            // cancelled result.
            setResult(RESULT_CANCELED, new Intent()); //   RESULT_CANCELED 也是系统常量，状态码为0
        }
        finish();
        overridePendingTransition(R.anim.push_no_move, R.anim.push_bottom_out);
        // Returning false reports the click as unhandled; the activity is already finishing.
        return false;
    }
}
