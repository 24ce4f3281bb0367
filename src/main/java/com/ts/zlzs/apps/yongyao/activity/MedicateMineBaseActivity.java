/*
 * Hosts a single fragment under a custom title row and, in tab mode, lets a drop-down popup swap
 * it for another category. Subclasses supply the tab labels and build the fragment for a category
 * type, and decoratePopup lets them append popup items. A popup item's view id is its item number:
 * onClick's default branch turns that number into a fragment type through tabIds, replaces the
 * fragment, and setSelectedTab updates the title and closes the popup. When the intent carries
 * appointType, tab mode is off, and the screen shows that one type with a right button for writing
 * a new article.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ts.zlzs.ZlzsApplication;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsFragmentActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ixvivel.libs.util.AnimationHelper;

public abstract class MedicateMineBaseActivity extends BaseZlzsFragmentActivity {
	
	/**
	 * 1 to 4 are popup item numbers, used as view ids and as 1-based indexes into tabNames and
	 * tabIds; tabDrug is reached only through tabIds[4].
	 */
	protected final int tabPurchase = 1;
	protected final int tabMarketing = 2;
	protected final int tabNews = 3;
	protected final int tabExperience = 4;
	protected final int tabDrug = 9;
	private TextView tabTitleView = null;
	private View titleLayout = null;
	private PopupWindow popupWindow = null;
	/**
	 * Item number currently shown; it starts at 1, so the first fragment uses tabIds[0].
	 */
	private int selectedTab = 1;
	// fragment type shown for each popup item, indexed by item id - 1
	private int[] tabIds = new int[] { tabNews, tabExperience, tabPurchase,
			tabMarketing , tabDrug};
	/**
	 * Vertical drop-down offset; stays 0 until computed from non-zero laid-out heights.
	 */
	private int popupOffsetY = 0;
	/**
	 * Written by PopupDismissListener, hence package access.
	 */
	long lastClickTime = 0;
	private String[] tabNames = null;
	private String titleName = null;
	/**
	 * -1 when the intent has no appointType, which switches tab mode on.
	 */
	private int appointType = -1;
	protected boolean tabMenuEnabled = true;

	/**
	 * Builds the fragment for a category type; tabMenu tells whether the tab menu is active.
	 */
	protected abstract Fragment createFragment(boolean tabMenu,int type);
	/**
	 * Labels indexed by item number minus 1; they must cover every item number the popup uses.
	 */
	protected abstract String[] getTabNames();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.setContentLayout(R.layout.activity_medicate_publish_layout);
		this.setViews();
	}

	@Override
	public void initVariable()
	{
		tabNames = getTabNames();
		titleName = getIntent().getStringExtra("titleName");
		appointType = getIntent().getIntExtra("appointType", -1);
		// Tab mode is on only when no fixed type was requested.
		tabMenuEnabled = (appointType==-1);
	}

	@Override
	public void setTitleViews()
	{
		super.setTitleViews();
		
		// Hides the inherited title bar; this layout brings its own title row.
		super.titleLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void setViews()
	{
		super.setViews();

		tabTitleView = (TextView)this.findViewById(R.id.activity_medicate_publish_title_tv);
		if(tabMenuEnabled){
			tabTitleView.setOnClickListener(this);
			// Label for the initial item 1, tabNames[0].
			tabTitleView.setText(tabNames[selectedTab-1]);
		}else{
			this.findViewById(R.id.activity_medicate_publish_title_iv).setVisibility(View.GONE);
			tabTitleView.setText(titleName);
			View rightbtn = this.findViewById(R.id.activity_medicate_publish_title_btn_right);
			rightbtn.setVisibility(View.VISIBLE);
			rightbtn.setOnClickListener(this);
		}

		this.findViewById(R.id.activity_medicate_publish_title_btn)
				.setOnClickListener(this);
		
		titleLayout = this.findViewById(R.id.activity_medicate_publish_title_layout);

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// In tab mode the type comes from tabIds, e.g. item 1 gives tabIds[0] = 3 (tabNews);
		// otherwise appointType is used as is.
		transaction.add(R.id.activity_medicate_publish_container, createFragment(tabMenuEnabled, tabMenuEnabled?tabIds[selectedTab - 1]:appointType));
		transaction.commit();

		// Heights may still be 0 before layout, so showTabPopup recomputes when the offset is 0.
		computePopupOffset();
	}
	
	private int computePopupOffset(){
		int titleHeight = titleLayout.getHeight();
		int tvHeight = tabTitleView.getHeight();
		// Subtraction binds tighter than the shift, so this is half the height difference, e.g.
		// (96 - 48) >> 1 = 24.
		this.popupOffsetY = titleHeight-tvHeight>>1;
		return popupOffsetY;
	}

	private void showTabPopup() {
		LinearLayout mLinearLayout = new LinearLayout(getApplicationContext());
		mLinearLayout.setBackgroundResource(R.drawable.ic_yk_exam_test_pull_lv_bg);
		mLinearLayout.setOrientation(LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.MATCH_PARENT));
		
		// Items 1 to 4 in order with dividers between them; any extra items come from
		// decoratePopup.
		View popItem = createPopupItem(tabPurchase);
		mLinearLayout.addView(popItem);
		mLinearLayout.addView(createDivider());
		
		popItem = createPopupItem(tabMarketing);
		mLinearLayout.addView(popItem);
		mLinearLayout.addView(createDivider());
		
		popItem = createPopupItem(tabNews);
		mLinearLayout.addView(popItem);
		mLinearLayout.addView(createDivider());
		
		popItem = createPopupItem(tabExperience);
		mLinearLayout.addView(popItem);
		
		decoratePopup(mLinearLayout);

		popupWindow = new PopupWindow(mLinearLayout, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.AnimDropDown);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);

		popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffffff));
		popupWindow.showAsDropDown(tabTitleView, 0, popupOffsetY==0?computePopupOffset():popupOffsetY);
		// The listener records the dismiss time that the title click checks.
		popupWindow.setOnDismissListener(new PopupDismissListener(this));
	}
	
	/**
	 * Appends a divider and item 5, which maps to tabIds[4] = tabDrug.
	 */
	protected void addExtraItems(LinearLayout parent){
		parent.addView(createDivider());
		
		View popItem = createPopupItem(5);
		parent.addView(popItem);
	}
	
	protected void decoratePopup(LinearLayout parent){

	}
	
	private View createPopupItem(int tabId){
		View popItem = LayoutInflater.from(this).inflate(
				R.layout.view_medicate_publish_pop_layout, null);
		TextView popupText = (TextView)popItem.findViewById(R.id.view_medicate_publish_pop_tv_content);
		View mColor = popItem.findViewById(R.id.view_medicate_publish_pop_tv_color);
		View mCheck = popItem.findViewById(R.id.view_medicate_publish_pop_iv);
		// The selected item shows its colour bar and check mark; the others keep the space with
		// INVISIBLE.
		mColor.setVisibility(selectedTab==tabId?View.VISIBLE:View.INVISIBLE);
		mCheck.setVisibility(selectedTab==tabId?View.VISIBLE:View.INVISIBLE);
		popupText.setText(tabNames[tabId-1]);
		popItem.setBackgroundResource(selectedTab==tabId?R.drawable.selector_list_item_base:R.drawable.selector_hot_recommend_middle);
		// The id is the item number that onClick's default branch decodes.
		popItem.setId(tabId);
		popItem.setOnClickListener(this);
		
		return popItem;
	}
	
	private View createDivider(){
		View mLine = new View(this);
		// A one-pixel line spanning the popup width.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		mLine.setLayoutParams(params);
		mLine.setBackgroundResource(R.drawable.ic_personal_page_unlogin_list_divide);
		
		return mLine;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.activity_medicate_publish_title_btn:
			super.goBack();
			break;
		case R.id.activity_medicate_publish_title_btn_right:
			if(ZlzsApplication.instance.isLoggedIn){
				Intent intent = new Intent(this, DrugArticleEditActivity.class);
				intent.putExtra("type", appointType);
				this.startActivity(intent);
			}else{
				this.startActivity(new Intent(getApplicationContext(),UserLoginActivity.class));
			}
			AnimationHelper.pushLeftInAndOut(this);
			break;
		case R.id.activity_medicate_publish_title_tv:
			// A tap while the popup shows closes it; otherwise it opens only outside the 200 ms
			// window after lastClickTime.
			if (popupWindow == null || !popupWindow.isShowing()) {
				if (System.currentTimeMillis() - lastClickTime > 200) {
					showTabPopup();
				}
			} else {
				popupWindow.dismiss();
			}
			break;
		default:
			// Any other id is taken to be a popup item number; picking the current one only closes
			// the popup.
			if(selectedTab==v.getId()){
				popupWindow.dismiss();
				return;
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Item number k selects tabIds[k - 1], e.g. item 5 gives tabDrug.
			transaction.replace(R.id.activity_medicate_publish_container, createFragment(tabMenuEnabled,tabIds[v.getId()-1]));
			transaction.commit();
			
			setSelectedTab(v.getId());
			break;
		}
	}
	
	private void setSelectedTab(int tabId){
		selectedTab = tabId;
		popupWindow.dismiss();
		
		tabTitleView.setText(tabNames[tabId-1]);
	}

	/** 弹窗关上时记下时间: 同一次点击 (点标题关上弹窗) 不再把它打开 */
	static class PopupDismissListener implements PopupWindow.OnDismissListener {
		private final MedicateMineBaseActivity activity;

		PopupDismissListener(MedicateMineBaseActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss() {
			activity.lastClickTime = System.currentTimeMillis();
		}
	}
}
