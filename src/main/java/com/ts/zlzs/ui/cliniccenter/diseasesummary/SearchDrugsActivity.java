/*
 * Lets the user search a drug catalogue by keyword, pick at most six drugs and return them to the
 * caller as the "myDrugs" extra. Typing fetches suggestion strings (request flag 0), which are
 * shown in a popup under the search bar. Choosing a suggestion, or pressing send or enter, runs a
 * page-one search (flag 1), and scrolling to the end of the list fetches further pages (flag 2).
 * Responses come back through showDataView and failures through showErrorMessage and
 * showNetworkToast, both keyed by those flags. The selectedDrugs list is shared by the add
 * callback, the tag-panel delete callback and the save button.
 */
package com.ts.zlzs.ui.cliniccenter.diseasesummary;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Response;

import com.alibaba.fastjson.JSONArray;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.http.HttpClient;
import com.ixvivel.libs.util.KeyboardUtils;
import com.ixvivel.libs.views.TipsEditText;
import com.ixvivel.libs.views.jkyrefresh.JKYRefreshListView;
import com.ixvivel.libs.views.jkyrefresh.PullableViewListener;
import com.ts.zlzs.BaseActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.adapter2.SearchDrugsAdapter;
import com.ts.zlzs.adapter2.SearchTipsAdapter;
import com.ts.zlzs.adapter.list.DrugTagAdapter;
import com.ts.zlzs.data.model.DrugItem;
import com.ts.zlzs.account.UserBrief;
import com.ts.zlzs.views.DialogHelper;
import com.ts.zlzs.views.tagwidget.flowlayout.TagFlowLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 描述：搜索药物
 */
public class SearchDrugsActivity extends BaseActivity {

    // 控件
    private RelativeLayout searchLayout;
    private TipsEditText searchEdit;
    private TextView resultText;
    private TextView hideView;
    private RelativeLayout mySelLayout;
    private JKYRefreshListView listView;
    private TagFlowLayout tagLayout;

    /**
     * Created only once layout has run, because its width is the measured width of searchLayout;
     * it stays null until then, which is why showTips and hideTips check it.
     */
    private PopupWindow tipsPopup;
    private ListView tipsListView;

    // 适配器
    private SearchTipsAdapter tipsAdapter;
    private SearchDrugsAdapter drugAdapter;
    private DrugTagAdapter drugTagAdapter;

    // 数据
    private List<DrugItem> drugList;
    private List<String> tipsData;
    private String keyword;

    /**
     * Cleared while selectTip writes a suggestion into the box, so that an input callback fired by
     * that write hides the tips instead of requesting new ones.
     */
    private boolean tipsEnabled = true;

    /**
     * One-based number of the last requested result page. A new search resets it to 1, load-more
     * increments it before sending, and a failed load-more decrements it again.
     */
    private int page = 1;

    /**
     * True while toggleSelectedPanel has moved the selected-drugs panel down by translationY;
     * false while the panel is at its laid-out position.
     */
    private boolean panelShown;
    /**
     * Drugs picked so far, as id and name pairs; the tag panel adapter reads this same list
     * instance.
     */
    private List<UserBrief> selectedDrugs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.act_search_drugs);
        setViews();
    }

    @Override
    protected void initVariable() {
        // The extra may be absent, which yields null, so only a non-empty list is copied into
        // selectedDrugs.
        List<UserBrief> list = (List<UserBrief>) getIntent().getSerializableExtra("myDrugs");
        if (list != null && list.size() > 0) {
            selectedDrugs.addAll(list);
        }
    }

    @Override
    protected void setTitleViews() {
        titleText.setText("药品搜索");
        titleLeftIcon.setVisibility(View.GONE);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("保存");
    }

    @Override
    protected void setViews() {
        searchLayout = (RelativeLayout) findViewById(R.id.act_search_drugs_serarchlayout);
        searchEdit = (TipsEditText) findViewById(R.id.act_search_drugs_et_search);
        findViewById(R.id.act_search_drugs_btn_search).setOnClickListener(this);
        resultText = (TextView) findViewById(R.id.act_search_drugs_tv_rtext);
        mySelLayout = (RelativeLayout) findViewById(R.id.act_search_drugs_rl_mysel);
        listView = (JKYRefreshListView) findViewById(R.id.act_search_drugs_listview);
        // Only load-more paging is used; pull-to-refresh is turned off and onRefresh below does
        // nothing.
        listView.setPullToRefreshEnable(false);
        listView.setPullableViewListener(loadListener);
        hideView = (TextView) findViewById(R.id.act_search_drugs_tv_hide);
        hideView.setOnClickListener(this);
        tagLayout = (TagFlowLayout) findViewById(R.id.act_search_drugs_upload_tag_drug);

        searchEdit.setEditTextInputListener(editInputListener);
        searchEdit.setOnClickListener(this);
        // Posted so that it runs after layout, when getMeasuredWidth returns the real width used
        // for the popup.
        searchLayout.post(new Runnable() {
            @Override
            public void run() {
                initTipsPopup();
            }
        });

        // 设置发送键/Enter键搜索监听
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's send action and a hardware enter key; event is null
                // for some IME actions, hence the null check. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEND ||
                        ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    searchDrugs();
                    return true;
                }
                return false;
            }
        });

        drugTagAdapter = new DrugTagAdapter(this, selectedDrugs, tagDeleteListener);
        tagLayout.setAdapter(drugTagAdapter);
        // The selected-drugs panel is shown only when the caller passed in at least one drug.
        if(selectedDrugs != null && selectedDrugs.size() > 0){
            mySelLayout.setVisibility(View.VISIBLE);
        }else{
            mySelLayout.setVisibility(View.GONE);
        }


        // Runs a first search with the current box text once the views have been laid out.
        tagLayout.post(new Runnable() {
            @Override
            public void run() {
                searchDrugs();
            }
        });
    }

    /**
     * 描述：初始化Tips弹窗
     */
    private void initTipsPopup() {
        if (tipsPopup == null) {
            View popView = LayoutInflater.from(this).inflate(R.layout.pop_search_tips_layout, null);
            // 创建popup对象
            tipsPopup = new PopupWindow(popView, searchLayout.getMeasuredWidth(),
                    WindowManager.LayoutParams.WRAP_CONTENT);
            // A background drawable is set so that, together with setOutsideTouchable, a touch
            // outside the popup dismisses it.
            tipsPopup.setBackgroundDrawable(new BitmapDrawable());
            // 点击popup之外的区域时关闭popup
            tipsPopup.setOutsideTouchable(true);
            // Lets the popup work alongside the soft keyboard, so the user can keep typing while
            // suggestions are shown.
            tipsPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            tipsPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            tipsListView = (ListView) popView.findViewById(R.id.pop_search_tips_lv_list);
            tipsListView.setBackgroundResource(R.drawable.bg_edittext);
            tipsListView.setDivider(this.getResources().getDrawable(R.drawable.bg_searchdrugs_tips_list_line));
            tipsListView.setDividerHeight(1);

            tipsData = new ArrayList<>();
            tipsAdapter = new SearchTipsAdapter(this, tipsData);
            tipsListView.setAdapter(tipsAdapter);
            tipsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectTip(position);
                }
            });
        }
    }

    /**
     * 描述：选中某项Tip
     */
    private void selectTip(int position) {
        // The flag is restored only after searchDrugs has been called, so the text change made in
        // between cannot trigger a new tips request.
        tipsEnabled = false;
        searchEdit.setText(tipsData.get(position));
        searchEdit.setSelection(tipsData.get(position).length());
        tipsPopup.dismiss();
        searchDrugs();
        tipsEnabled = true;
    }

    private void showTips() {
        if (tipsPopup != null) {
            searchLayout.post(new Runnable() {
                @Override
                public void run() {
                    // On SDK 24 the popup is placed at explicit window coordinates: the left edge
                    // of searchLayout and its window y plus its height, for example 200 + 48 =
                    // 248. Other versions anchor it as a drop-down under searchLayout.
                    if (Build.VERSION.SDK_INT == 24) {
                        int[] location = new int[2];
                        //获取控件在窗口中的位置
                        searchLayout.getLocationInWindow(location);
                        tipsPopup.showAtLocation(getWindow().getDecorView(),
                                Gravity.NO_GRAVITY,
                                searchLayout.getLeft(),
                                location[1] + searchLayout.getHeight());
                    } else {
                        tipsPopup.showAsDropDown(searchLayout);
                    }
                }
            });
        }
    }

    private void hideTips() {
        if (tipsPopup != null) {
            if (tipsPopup.isShowing()) {
                tipsPopup.dismiss();
            }
        }
    }

    @Override
    protected void handleTitleClick(int resId) {
        switch (resId) {
            case R.id.title_iv_left:
                // With unsaved picks a confirm dialog appears instead; its buttons come back into
                // this method as dialog_prompt_btn_ok, which cancels and finishes, and
                // dialog_prompt_btn_cancel, which only shows a hint.
                if (selectedDrugs != null && selectedDrugs.size() > 0) {
                    DialogHelper.showDialog(this,
                            "已选产品未保存，是否继续退出",
                            "继续退出", "取消", this);
                } else {
                    setResult(RESULT_CANCELED, null);
                    finish();
                }
                break;
            case R.id.act_search_drugs_btn_search:
                searchDrugs();
                break;
            case R.id.act_search_drugs_et_search:
                // Tapping the box first moves a visible panel down if it has not been moved yet,
                // then restores focus.
                if (mySelLayout.getVisibility() == View.VISIBLE && !panelShown) {
                    toggleSelectedPanel();
                }
                // searchDrugs makes the box non-focusable, so focus must be re-enabled here before
                // the keyboard can be shown.
                if (!searchEdit.hasFocus()) {
                    searchEdit.setFocusable(true);
                    searchEdit.setFocusableInTouchMode(true);
                    searchEdit.requestFocus();
                    searchEdit.requestFocusFromTouch();
                    KeyboardUtils.showKeyBoard(this, searchEdit);
                }
                break;
            case R.id.act_search_drugs_tv_hide://点击收起按钮
                toggleSelectedPanel();
                break;
            case R.id.title_tv_right:
                // Saving needs at least one pick; the list itself is put into the result intent as
                // a Serializable.
                if (selectedDrugs.size() > 0) {
                    Intent data = new Intent();
                    data.putExtra("myDrugs", (Serializable) selectedDrugs);
                    showShortToast("保存成功");
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showShortToast("您没有选择药品");
                }

                break;
            case R.id.dialog_prompt_btn_cancel:
                showShortToast("点击右上角保存");
                break;
            case R.id.dialog_prompt_btn_ok:
                setResult(RESULT_CANCELED, null);
                finish();
                break;
        }
    }

    /**
     * 切换选择面板状态
     */
    private void toggleSelectedPanel() {
        if (panelShown) {
            panelShown = false;
            // A translationY of 0 puts the panel back at its laid-out position.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mySelLayout, "translationY", 0);
            animator.start();
        } else {
            panelShown = true;
            // The panel moves down by its height minus the hide button's height; for example, 300
            // − 40 moves it 260 pixels.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mySelLayout, "translationY",
                    mySelLayout.getHeight() - hideView.getHeight());
            animator.start();
        }
    }

    private TipsEditText.EditTextInputListener editInputListener = new TipsEditText.EditTextInputListener() {
        @Override
        public void InputCallback(boolean flag) {
            // flag comes from TipsEditText; tips are requested only when it is true and no
            // suggestion is being applied.
            if (flag && tipsEnabled) {
                requestTips();
            } else {
                hideTips();
            }
        }

        @Override
        public void FocusCallback(boolean flag) {
            if (flag) {
                String text = searchEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(text) && text.length() > 0) {
                    // If the text still ends with the keyword of the last tips request, the
                    // current suggestions are shown again without a new request.
                    if (!TextUtils.isEmpty(keyword) && text.endsWith(keyword)) {
                        showTips();
                    } else {
                        requestTips();
                    }
                }
            } else {
                hideTips();
            }
        }
    };

    /**
     * 描述：加载搜索提示
     */
    private void requestTips() {
        // Any earlier suggestion request is cancelled by its tag, so only the newest keyword's
        // suggestions arrive.
        HttpClient.getInstance().cancelTag("sendRequset4drugsTips");
        keyword = searchEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(keyword)) {
            // requestFlags slot 0 marks a suggestion request as pending; searchDrugs clears it.
            requestFlags[0] = true;
            HttpParams params = new HttpParams();
            params.put("kw", keyword);
            HttpClient.post("https://api.example/zlzs/v9/clinique/summary_drug_suggest", params, 0, this,
                    "sendRequset4drugsTips");
        }
    }

    /**
     * 描述：搜索药品
     */
    private void searchDrugs() {
        // Focus is taken from the box so that the focus and input callbacks stop driving the tips
        // popup while results load.
        searchEdit.setFocusable(false);
        keyword = searchEdit.getText().toString().trim();
        HttpClient.getInstance().cancelTag("sendRequset4drugsTips");
        requestFlags[0] = false;
        // requestFlags slot 1 blocks a second search while one is pending; the repeated request
        // only shows a toast.
        if (requestFlags[1]) {
            showShortToast("正在搜索，请稍后");
        } else {
            requestFlags[1] = true;
            hideTips();
            showLoading();
            page = 1;
            HttpParams params = new HttpParams();
            params.put("kw", keyword);
            params.put("page", String.valueOf(page));
            HttpClient.post("https://api.example/zlzs/v9/clinique/summary_drug_search", params, 1, this);
        }
    }

    private void loadMoreDrugs() {
        keyword = searchEdit.getText().toString().trim();
        // requestFlags slot 2 does the same for load-more requests.
        if (requestFlags[2]) {
            showShortToast("正在加载，请稍后");
        } else {
            requestFlags[2] = true;
            hideTips();
            showLoading();
            // The page is incremented before sending; the error handlers below undo this on
            // failure.
            page++;
            HttpParams params = new HttpParams();
            params.put("kw", keyword);
            params.put("page", String.valueOf(page));
            HttpClient.post("https://api.example/zlzs/v9/clinique/summary_drug_search", params, 2, this);
        }
    }

    @Override
    protected void showDataView(int flag, String result) {
        super.showDataView(flag, result);
        if (flag == 0) {
            // The suggestion response is parsed as a JSON array of strings. It replaces tipsData
            // and is passed to the adapter; the popup opens only when the array is not empty.
            tipsData = JSONArray.parseArray(result, String.class);
            if (tipsData != null) {
                tipsAdapter.setData(tipsData);
                if (tipsData.size() > 0) {
                    showTips();
                }
            }
        } else if (flag == 1) {
            drugList = JSONArray.parseArray(result, DrugItem.class);
            if (drugList != null && drugList.size() > 0) {
                // Rows already picked are marked as added by comparing ids. For example, with
                // selected ids 5 and 9 and result ids "9" and "12", only row "9" is marked. Result
                // ids are strings parsed with Integer.valueOf.
                for (int i = 0; i < selectedDrugs.size(); i++) {
                    for (int j = 0; j < drugList.size(); j++) {
                        if (selectedDrugs.get(i).getId() == Integer.valueOf(drugList.get(j).getId())) {
                            drugList.get(j).setAdd(true);
                        }
                    }
                }
                // A fresh search builds a new adapter, so rows loaded from earlier pages are
                // dropped.
                drugAdapter = new SearchDrugsAdapter(this, drugList, drugAddListener);
                listView.setAdapter(drugAdapter);
                // A first page of 20 or more rows enables load-more; a shorter page is taken to
                // mean there are no further pages.
                if (drugList.size() >= 20) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            } else {
                // An empty or unparsable result clears the list, if an adapter exists, and turns
                // paging off.
                drugList = new ArrayList<>();
                if (drugAdapter != null) {
                    drugAdapter.setData(drugList);
                }
                listView.setPullLoadEnable(false);
                showShortToast("很抱歉，未搜索到数据");
            }
        } else if (flag == 2) {
            // The load-more spinner is stopped before the response is parsed, whatever the result.
            listView.onFinishLoadMore();
            List<DrugItem> itemList = JSONArray.parseArray(result, DrugItem.class);
            if (itemList != null && itemList.size() > 0) {
                for (int i = 0; i < selectedDrugs.size(); i++) {
                    for (int j = 0; j < itemList.size(); j++) {
                        if (selectedDrugs.get(i).getId() == Integer.valueOf(itemList.get(j).getId())) {
                            itemList.get(j).setAdd(true);
                        }
                    }
                }
                // New rows are appended to the list that the current adapter already shows.
                drugList.addAll(itemList);
                drugAdapter.setData(drugList);
            } else {
                listView.setPullLoadEnable(false);
                showShortToast("已经没有数据了-_-||");
            }
        }
    }

    @Override
    protected void showErrorMessage(int flag, String errMsg) {
        super.showErrorMessage(flag, errMsg);
        // Undoes the increment made in loadMoreDrugs, so the next load-more asks for the same page
        // again. For example, if page 3 fails, page goes back to 2 and the retry requests 3.
        if (flag == 2) {
            page--;
            listView.onFinishLoadMore();
        }
    }

    @Override
    protected void showNetworkToast(Response error, int flag) {
        super.showNetworkToast(error, flag);
        if (flag == 2) {
            // Network failures of a load-more get the same rollback as server errors.
            page--;
            listView.onFinishLoadMore();
        }
    }

    private SearchDrugsAdapter.AddActionListener drugAddListener = new SearchDrugsAdapter.AddActionListener() {
        @Override
        public void addAction(int position) {
            // Picks are capped at six; a seventh attempt is refused with a toast.
            if (selectedDrugs.size() < 6) {
                int id = Integer.valueOf(drugList.get(position).getId());
                // If the id is already picked, the row is only marked as added and nothing is
                // appended.
                for (int i = 0; i < selectedDrugs.size(); i++) {
                    if (selectedDrugs.get(i).getId() == id) {
                        showShortToast("已经添加");
                        drugList.get(position).setAdd(true);
                        drugAdapter.setData(drugList);
                        return;
                    }
                }
                drugList.get(position).setAdd(true);
                drugAdapter.setData(drugList);
                UserBrief userBrief = new UserBrief();
                userBrief.setId(Integer.valueOf(drugList.get(position).getId()));
                userBrief.setName(drugList.get(position).getItemname());
                selectedDrugs.add(userBrief);
                drugTagAdapter.setDatas(selectedDrugs);

                if(mySelLayout.getVisibility() != View.VISIBLE){
                    mySelLayout.setVisibility(View.VISIBLE);
                }

                // If the panel was moved down, it is moved back so the newly added tag can be
                // seen.
                if(panelShown){
                    toggleSelectedPanel();
                }
            } else {
                showShortToast("最多能选择六个药品");
            }

        }
    };

    private DrugTagAdapter.DeleteListener tagDeleteListener = new DrugTagAdapter.DeleteListener() {
        @Override
        public void onDelete(int position) {
            if (selectedDrugs != null) {
                // position indexes selectedDrugs. Its id is read before the removal below, so that
                // matching result rows can have their added mark cleared.
                int id = selectedDrugs.get(position).getId();
                // 搜索结果可能尚未返回或为空
                if (drugList != null) {
                    for (int i = 0; i < drugList.size(); i++) {
                        if (id == Integer.valueOf(drugList.get(i).getId())) {
                            drugList.get(i).setAdd(false);
                        }
                    }
                }
                if (drugAdapter != null) {
                    drugAdapter.setData(drugList);
                }
                selectedDrugs.remove(position);
                drugTagAdapter.setDatas(selectedDrugs);

                // When the last tag is removed, the panel is hidden again and the user is told
                // nothing is selected.
                if(selectedDrugs.size() == 0){
                    mySelLayout.setVisibility(View.GONE);
                    showShortToast("您还没有选择药品");
                }
            }
        }
    };

    PullableViewListener loadListener = new PullableViewListener() {
        @Override
        public void onRefresh() {

        }

        @Override
        public void onLoadMore() {
            // Scrolling to the end of the list requests the next page through loadMoreDrugs.
            loadMoreDrugs();
        }
    };
}
