/*
 * Lets a user pick which of the doctor's labels apply to one chat user (identified by the "openid"
 * extra) and add or delete labels on the server. The label list lives in the shared
 * application.doctorLabels list. The current selection is kept in tagIds as comma-terminated ids
 * and handed to ClinicLabelAdapter so it can mark chosen cells. Each server call posts with a
 * request code (0 add, 1 delete, 2 submit), and showDataView applies the matching local change.
 * Leaving the screen first submits the selection, and the activity closes only after that request
 * succeeds.
 */
package com.ts.zlzs.ui.clinic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.Logger;
import com.ixvivel.libs.util.ToastUtil;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.chat.adapter.ClinicLabelAdapter;
import com.ts.zlzs.data.model.NamedEntity;

import org.json.JSONObject;

public class LabelActivity extends BaseActivity {

    private String openId;
    /**
     * Selected label ids, each followed by a comma (for example "3,7,"). The toggle, add and
     * submit paths all depend on that trailing comma.
     */
    private String tagIds;
    private GridView gridView;
    private LinearLayout addLayout;
    private ClinicLabelAdapter tagAdapter;
    private TextView noItemView;
    private RelativeLayout inputLayout;
    private EditText tagInput;
    /**
     * Name typed for the add request in flight; showDataView reads it once the server returns the
     * new id.
     */
    private String pendingTagName;
    /**
     * Index into application.doctorLabels of the label being deleted; showDataView removes that
     * entry when request code 1 succeeds.
     */
    private int deletePosition;
    /**
     * Closes the screen when the "intent_action_Kickout" broadcast arrives; it is registered in
     * onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver kickoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };
    /**
     * Grid cells carry their adapter position as the view tag. In edit mode a tap deletes that
     * label; otherwise it toggles the label in or out of tagIds.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            int position = (int) v.getTag();
            if (tagAdapter.isEditable()) {
                deleteTag(position);
            } else {
                try {
                    // Toggle example with tagIds "3,7,": tapping id 3 gives id "3,", padded
                    // ",3,7,", which contains ",3,", so the replace yields ",7," and substring(1)
                    // leaves "7,". Tapping id 5 is not found, so it appends and gives "3,7,5,".
                    // The leading comma stops id 3 from matching inside id 13.
                    String id = application.doctorLabels.get(position).getId() + ",";
                    String padded = "," + tagIds;
                    if (padded.contains("," + id)) {
                        tagIds = padded.replace("," + id, ",").substring(1);
                    } else {
                        tagIds += id;
                    }
                    // The adapter only learns the new selection from setTags; notifyDataSetChanged
                    // then redraws the cells.
                    tagAdapter.setTags(tagIds);
                    tagAdapter.notifyDataSetChanged();
                } catch (Exception e) { }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_clinic_label_layout);
        registerReceiver(kickoutReceiver, new IntentFilter("intent_action_Kickout"));
        setViews();
        // With no labels in the shared list, the empty-state text replaces the grid; showDataView
        // switches back when the first label is added.
        if (application.doctorLabels.size() == 0) {
            noItemView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initVariable(){
        openId = getIntent().getStringExtra("openid");
        // Appending the comma makes the incoming list comma-terminated, which the ",id," matching
        // in the click listener requires.
        tagIds = getIntent().getStringExtra("tags") + ",";
        Logger.i("tags = " + tagIds);
        tagAdapter = new ClinicLabelAdapter(this, application.doctorLabels, itemClickListener, tagIds);
    }

    @Override
    protected void setTitleViews(){
        titleText.setText("标签");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("编辑");
    }

    @Override
    protected void setViews() {
        gridView = (GridView) findViewById(R.id.act_clinic_label_gridview);
        noItemView = (TextView) findViewById(R.id.act_clinic_label_noitem);
        addLayout = (LinearLayout) findViewById(R.id.act_clinic_label_layout_add);
        inputLayout = (RelativeLayout) findViewById(R.id.act_clinic_label_layout_input);
        tagInput = (EditText) findViewById(R.id.act_clinic_label_et_add);
        // The add row and the add icon use the activity as their listener; their ids are among
        // those branched on in handleTitleClick.
        findViewById(R.id.act_clinic_label_iv_add).setOnClickListener(this);
        addLayout.setOnClickListener(this);

        gridView.setNumColumns(3);
        gridView.setAdapter(tagAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shared flag marking that a clinic screen is in the foreground; onPause clears it.
        application.isClinicPageShowing = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        application.isClinicPageShowing = false;
    }

    @Override
    protected void exitWithAnimation(){
        submitTags();
    }

    @Override
    protected void handleTitleClick(int viewId){
        if (viewId == R.id.title_iv_left) {
            exitWithAnimation();
        } else if (viewId == R.id.title_tv_right) {
            // The right title text switches the adapter between selection mode and edit (delete)
            // mode and shows the label of the action a tap will perform next.
            if (tagAdapter.isEditable()) {
                titleRightText.setText("编辑");
                tagAdapter.setEditable(false);
            } else {
                titleRightText.setText("完成");
                tagAdapter.setEditable(true);
            }
            tagAdapter.notifyDataSetChanged();
        } else if (viewId == R.id.act_clinic_label_layout_add) {
            // Tapping the add row swaps it for the text input; after a successful add,
            // showDataView swaps them back.
            addLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        } else if (viewId == R.id.act_clinic_label_iv_add) {
            addTag();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(kickoutReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addTag(){
        // requestFlags[0] blocks a second add request while one is in flight; index 1 does the
        // same for delete and index 2 for submit.
        if (requestFlags[0])
            return;
        if (!application.isLoggedIn) {
            ToastUtil.showToastShort(this, "请先登录");
            return;
        }
        String name = tagInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.showToastShort(this, "请输入标签名称");
            return;
        }
        requestFlags[0] = true;
        showLoading();
        // Kept here because the add response carries only the new id, not the name.
        pendingTagName = name;
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("tag", name);
        // Request code 0 routes the success response to the add branch of showDataView.
        HttpClient.post("https://api.example/im/soft/tag_add", params, 0, this);
    }

    private void deleteTag(int position){
        if (requestFlags[1])
            return;
        if (!application.isLoggedIn) {
            ToastUtil.showToastShort(this, "请先登录");
            return;
        }
        requestFlags[1] = true;
        showLoading();
        deletePosition = position;
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        // Delete sends the label's server id; the local list entry is removed only after the
        // server confirms.
        params.put("tag_id", application.doctorLabels.get(position).getId());
        HttpClient.post("https://api.example/im/soft/tag_del", params, 1, this);
    }

    private void submitTags(){
        if (requestFlags[2])
            return;
        if (!application.isLoggedIn) {
            ToastUtil.showToastShort(this, "请先登录");
            return;
        }
        requestFlags[2] = true;
        showLoading();
        HttpParams params = new HttpParams();
        params.put("sid", application.userInfo.kuaiwen_sid);
        params.put("openid", openId);
        // Sends the whole comma-terminated selection as one value.
        params.put("tag_id", tagIds);
        HttpClient.post("https://api.example/im/soft/user_tag_add", params, 2, this);
    }

    @Override
    protected void showDataView(int requestCode, String response) {
        super.showDataView(requestCode, response);
        if (requestCode == 0) {
            try {
                // The new label goes into the shared list and is selected at once by appending its
                // id to tagIds. The broadcast tells other screens that the label set changed.
                String id = new JSONObject(response).optString("id");
                NamedEntity tag = new NamedEntity();
                tag.setName(pendingTagName);
                tag.setId(id);
                application.doctorLabels.add(tag);
                // Size 1 right after the add means the list was empty, so the grid has to replace
                // the empty-state text.
                if (application.doctorLabels.size() == 1) { // 第一个tag
                    gridView.setVisibility(View.VISIBLE);
                    noItemView.setVisibility(View.GONE);
                }
                tagInput.setText("");
                tagIds += id + ",";
                tagAdapter.setTags(tagIds);
                tagAdapter.notifyDataSetChanged();
                sendBroadcast(new Intent("intent_action_custom_label_changed"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // These lines run even when parsing the response fails, so the input row always
            // returns to the add button.
            tagAdapter.notifyDataSetChanged();
            addLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else if (requestCode == 1) {
            // Removes the entry at the stored position from the shared list.
            application.doctorLabels.remove(deletePosition);
            tagAdapter.notifyDataSetChanged();
            sendBroadcast(new Intent("intent_action_custom_label_changed"));
        } else if (requestCode == 2) {
            Intent intent = new Intent();
            intent.putExtra("tags", tagIds);
            intent.putExtra("openid", openId);
            setResult(RESULT_OK, intent);
            // Calls the base exit directly, because this class's own exitWithAnimation would
            // submit again instead of leaving.
            super.exitWithAnimation();
        }
    }
}
