/*
 * Collects free-text feedback about a drug and posts it to the server, in one of three modes
 * chosen by the "type" extra: 2, 3 or 4. The modes differ in title, input hint, the toast shown
 * for empty content, and whether the drug id and name are sent. Tapping the title-bar text sends a
 * logged-out user to login. A logged-in user with non-empty content gets submitFeedback, whose
 * tag-0 reply lands in showDataView, which thanks the user, closes the keyboard and leaves the
 * screen. Two TextLimitWatcher instances keep the character counters under the inputs current.
 */
package com.ts.zlzs.ui.index.datapack;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ui.ActivityNavigator;

public class MedicateDebugOrBuyActivity extends BaseActivity {
    private TextView titleView, contentCountView, contactCountView;
    private EditText contentEdit, contactEdit;
    private Intent intent;
    private int type;
    private String medicineId, itemName, company, titleFormat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_medicate_debug_buy_layout);

        setViews();
    }

    @Override
    public void initVariable() {
        intent = getIntent();
        // Defaults to 2 when the extra is missing; values outside 2 to 4 match no case in the
        // switches, leaving title, header and hint untouched.
        type = intent.getIntExtra("type", 2);
        itemName = intent.getExtras().getString("itemname");
        company = intent.getExtras().getString("company");
        medicineId = intent.getExtras().getString("mid");
        // Template taking two arguments, the item name then the company, used for the header line
        // in modes 2 and 3.
        titleFormat = getResources().getString(R.string.debug_item_title);
    }

    @Override
    public void setTitleViews() {
        switch (type) {
            case 2:
                titleText.setText("药品纠错");
                break;
            case 3:
                titleText.setText("药品采购");
                break;
            case 4:
                titleText.setText("未收录药品");
                break;
        }
        // The icon is hidden and the right-side text becomes the submit button, whose clicks
        // arrive with id title_tv_right.
        titleRightIcon.setVisibility(View.GONE);
        titleRightText.setText("提交");
        titleRightText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void handleTitleClick(int id) {
        super.handleTitleClick(id);
        switch (id) {
            case R.id.title_tv_right:
                // A logged-out user is sent to login and nothing is posted; the typed text stays
                // in place.
                if (application.isLoggedIn) {
                    // Trimming makes whitespace-only input count as empty. Contact is not checked,
                    // so it may be left blank. A type outside 2 to 4 gets no toast but still
                    // returns without posting.
                    if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                        switch (type) {
                            case 2:
                                showShortToastRes(R.string.debug_content_tips);
                                break;
                            case 3:
                                showShortToastRes(R.string.drug_buy_tips);
                                break;
                            case 4:
                                showShortToastRes(R.string.drug_submit_tips);
                                break;
                        }
                        return;
                    }
                    submitFeedback();
                } else {
                    ActivityNavigator.toLogin(this);

                }
                break;
        }
    }

    @Override
    public void setViews() {
        titleView = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_title);
        contentCountView = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_content_text_count_tips);
        contentCountView.setText(R.string.debug_text_content_count);
        contactCountView = (TextView) findViewById(R.id.activity_medicate_debug_layout_tv_contact_text_count_tips);
        contactCountView.setText(R.string.debug_text_contact_count);
        contentEdit = (EditText) findViewById(R.id.activity_medicate_debug_layout_et_content);
        contactEdit = (EditText) findViewById(R.id.activity_medicate_debug_layout_et_contact);
        // Modes 2 and 3 share the item header, using the company template only when a company was
        // given; mode 3 also swaps the hint. Mode 4 has no item and shows a fixed prompt.
        switch (type) {
            case 2:
                if (!TextUtils.isEmpty(company)) {
                    titleView.setText(String.format(titleFormat, itemName, company));
                } else {
                    titleView.setText(getResources().getString(R.string.drug_detail_name) + "：" + itemName);
                }

                break;
            case 3:
                if (!TextUtils.isEmpty(company)) {
                    titleView.setText(String.format(titleFormat, itemName, company));
                } else {
                    titleView.setText(getResources().getString(R.string.drug_detail_name) + "：" + itemName);
                }

                contentEdit.setHint(R.string.drug_buy_hint);
                break;
            case 4:
                titleView.setText(getString(R.string.drug_to_submit) + ":");
                contentEdit.setHint(R.string.drug_submit_hint);
                break;
        }
        // Limits are 500 for content and 100 for contact; the view id passed in tells the watcher
        // which counter to update.
        contentEdit.addTextChangedListener(new TextLimitWatcher(500, R.id.activity_medicate_debug_layout_tv_content_text_count_tips));
        contactEdit.addTextChangedListener(new TextLimitWatcher(100, R.id.activity_medicate_debug_layout_tv_contact_text_count_tips));
    }

    @Override
    protected void showDataView(int tag, String _info) {
        super.showDataView(tag, _info);
        switch (tag) {
            case 0:
                showShortToastRes(R.string.debug_thanks);
                StorageUtils.closeKeyBoard(this);
                exitWithAnimation();
                break;
        }
    }

    private void submitFeedback() {
        // Posting is skipped while requestFlags[0], the flag for tag 0, is set.
        if (!requestFlags[0]) {
            HttpParams params = new HttpParams();
            // Content and contact are sent as typed, untrimmed, even though the emptiness check
            // used the trimmed text.
            params.put("content", contentEdit.getText().toString(), new boolean[0]);
            params.put("contact", contactEdit.getText().toString(), new boolean[0]);
            // Only the drug-specific modes send the drug id and name; mode 4 sends just content
            // and contact.
            if (type == 2 || type == 3) {
                params.put("mid", medicineId, new boolean[0]);
                params.put("itemname", itemName, new boolean[0]);
            }
            // Tag 0 and this activity as callback route the reply to showDataView case 0.
            HttpClient.post("https://api.example/zlzs/v9/application/drug_feedback", params, 0, this);
        }
    }

    /**
     * Counts characters and warns when input passes a limit; it only reports and never trims or
     * blocks the text.
     */
    class TextLimitWatcher implements TextWatcher {
        int maxLength;
        int countViewId;

        public TextLimitWatcher(int maxLength, int countViewId) {
            this.maxLength = maxLength;
            this.countViewId = countViewId;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, with 120 characters in the content field the counter reads "120/500".
            // At 501 or more the counter keeps its last value and a toast appears on every further
            // change until the text is short enough again.
            if (s.length() <= maxLength) {
                switch (countViewId) {
                    case R.id.activity_medicate_debug_layout_tv_content_text_count_tips:
                        contentCountView.setText(s.length() + "/" + maxLength);
                        break;
                    case R.id.activity_medicate_debug_layout_tv_contact_text_count_tips:
                        contactCountView.setText(s.length() + "/" + maxLength);
                        break;
                }
            } else {
                showShortToastRes(R.string.debug_text_full);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
