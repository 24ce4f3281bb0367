/*
 * Presents two child activities as swipeable pages inside one ActivityGroup: page 0 is the
 * downloaded-documents list from DocumentListActivity, and page 1 is the search screen from
 * DocumentCenterActivity. Both are started through the LocalActivityManager, and their decor views
 * are handed to the ViewPager. Two title text views act as tabs, and an ImageView indicator slides
 * under the selected one. The selected page decides which title button shows. The edit button
 * forwards to the list child's onDeleteClick. Activity results are forwarded to the list child's
 * handleDeleteResult, because the children launch their screens through this parent, so results
 * arrive here.
 */
package com.ts.zlzs.apps.document;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ts.zlzs.R;
import com.ts.zlzs.adapter.ListPagerAdapter;
import com.ts.zlzs.apps.download.activity.DocumentCenterActivity;
import com.ts.zlzs.apps.yingyong.activity.ObtainIyiBeanActivity;
import com.ts.zlzs.utils.ActivityTransitionUtils;
import com.ts.zlzs.utils.MenuPopupHolder;

import java.util.ArrayList;
import java.util.List;

public class DocumentActivity extends ActivityGroup implements androidx.viewpager.widget.ViewPager.OnPageChangeListener,android.view.View.OnClickListener {
	
	private Button editButton;
	
	private Button iyiBeansButton;
	
	private TextView mdTextView;
	
	private TextView xdTextView;
	// 指示器滑动条
	private ImageView moveImageView;

	private RelativeLayout titleLayout;

	/**
	 * Static, so every instance of this class shares one ViewPager reference, and the last
	 * initViews call wins.
	 */
	private static ViewPager viewPager;
	
	/**
	 * Read lazily from titleLayout's width on the first indicator move. A view reports 0 before
	 * layout, so the read is retried while the value is still 0 or less.
	 */
	private int tabWidth;
	
	/**
	 * The edit-button visibility last requested by the list child. It is applied right away only
	 * while page 0 is showing, and onPageSelected restores it when the user returns to page 0.
	 */
	private int editVisibility=View.VISIBLE;
	
	/**
	 * Looked up lazily from the local activity manager under the ID "DocumentListActivity". That
	 * ID must match the one used when the child was started.
	 */
	private DocumentListActivity documentListActivity=null;
	private DocumentCenterActivity documentCenterActivity=null;
	
	public static final String tabMyDocuments="TabMyDocuments";
	public static final String tabDocumentsSorts="TabDocumentsSorts";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_document_layout);
		initViews();
	}
	
	/**
	 * Child order in viewList sets page indexes: the list is page 0 and the search screen is page
	 * 1. onClick, onPageSelected and showDownloadTab all rely on these indexes.
	 */
	public void initViews() {
		iyiBeansButton=(Button)findViewById(R.id.activity_document_title_btn_iyibeans);
		editButton=(Button)findViewById(R.id.activity_document_title_btn_edit);
		viewPager=(ViewPager)findViewById(R.id.activity_document_vPager);
		mdTextView=(TextView)findViewById(R.id.activity_document_title_md);
		xdTextView=(TextView)findViewById(R.id.activity_document_title_xd);
		
		moveImageView=(ImageView)findViewById(R.id.activity_document_title_move_iv);
		titleLayout=(RelativeLayout)findViewById(R.id.activity_document_title_layout);
		
		iyiBeansButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		mdTextView.setOnClickListener(this);
		xdTextView.setOnClickListener(this);
		
		LocalActivityManager manager = getLocalActivityManager();
		
		Intent downloadIntent =new Intent(this, DocumentListActivity.class);
		downloadIntent.putExtra("titleStringId", R.string.yingyong_db_title_document);
		Intent documentIntent=new Intent(this,DocumentCenterActivity.class);
		View downloadView=manager.startActivity("DocumentListActivity", downloadIntent).getDecorView();
		View documentView=manager.startActivity("DocumentCenterActivity", documentIntent).getDecorView();
		
		
		List<View> viewList=new ArrayList<View>();
		viewList.add(downloadView);
		viewList.add(documentView);
		viewPager.setAdapter(new ListPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(this);
		
		// Captured right after the child is started, so onPageSelected can hide that page's soft
		// keyboard when the user switches back to page 0.
		documentCenterActivity=(DocumentCenterActivity)getLocalActivityManager().getActivity("DocumentCenterActivity");
	}

	@Override
	public void onClick(View v) {
		// Each title tab animates the indicator and then switches the pager to its own page index.
		switch (v.getId()) {
		case R.id.activity_document_title_md:
			moveIndicator(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.activity_document_title_xd:
			moveIndicator(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.activity_document_title_btn_iyibeans:
			Intent intent=new Intent(this,ObtainIyiBeanActivity.class);
			startActivity(intent);
			ActivityTransitionUtils.playEnterAnimation(this);
			break;
		case R.id.activity_document_title_btn_edit:
			// The list child is resolved on first use before its edit toggle is called.
			if (documentListActivity==null) {
				documentListActivity=(DocumentListActivity)getLocalActivityManager().getActivity("DocumentListActivity");
			}
			documentListActivity.onDeleteClick();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Slides the indicator by half the title width minus 5 pixels. For example, if titleLayout is
	 * 720 pixels wide, moving to page 1 animates from x 0 to 355, and moving to page 0 animates
	 * from 355 back to 0.
	 */
	private void moveIndicator(int position) {
		if (tabWidth<=0) {
			tabWidth=titleLayout.getWidth();
		}
		TranslateAnimation animation = null;
		// The tab for the current page is made unclickable and the other tab clickable, so tapping
		// the active tab does nothing.
		updateTabClickable(position);
		switch (position) {
		case 0: 
			animation = new TranslateAnimation(
					tabWidth/2-5, 0, 0, 0);
			break;
		case 1: 
			animation = new TranslateAnimation(
					0, tabWidth/2-5, 0, 0);
			break;
		}
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(200);
		moveImageView.startAnimation(animation);
	}
	
	
	
	private void updateTabClickable(int index) {
		switch (index) {
		case 0:
			mdTextView.setClickable(false);
			xdTextView.setClickable(true);
			break;
		case 1:
			mdTextView.setClickable(true);
			xdTextView.setClickable(false);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	
	@Override
	public void onPageSelected(int position) {
		if (documentListActivity==null) {
			documentListActivity=(DocumentListActivity)getLocalActivityManager().getActivity("DocumentListActivity");
		}
		if (position==0) {
			if (documentCenterActivity!=null) {
				documentCenterActivity.hideKeyboard();
			}
			iyiBeansButton.setVisibility(View.GONE);
			editButton.setVisibility(editVisibility);
		}else {
			iyiBeansButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
		}
		moveIndicator(position);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		// The popup comes from MenuPopupHolder for the parent activity, and each menu key press
		// toggles it between shown and dismissed. Returning false stops the system options menu
		// from being displayed.
		if (MenuPopupHolder.getMenuPopup(getParent()).isShowing()) {
			MenuPopupHolder.getMenuPopup(getParent()).dismiss();
		} else {
			MenuPopupHolder.getMenuPopup(getParent()).showAtLocation(findViewById(R.id.activity_menu_location), Gravity.BOTTOM, 0, 0);
		}
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded whatever its request code.
		// DocumentListActivity.handleDeleteResult reloads only for REQUEST_DELETE.
		if (documentListActivity==null) {
			documentListActivity=(DocumentListActivity)getLocalActivityManager().getActivity("DocumentListActivity");
		}
		documentListActivity.handleDeleteResult(requestCode,resultCode);
	}
	
	
	public void setEditButtonText(int editTextId) {
		editButton.setText(editTextId);
	}
	
	/**
	 * If the pager is on page 0, the button changes at once. In every case the value is stored for
	 * later page switches.
	 */
	public void setEditVisibility(int visibility) {
		int currentIndex = viewPager.getCurrentItem();
		if (currentIndex==0) {
			editButton.setVisibility(visibility);
		}
		editVisibility=visibility;
	}

	
	/**
	 * Called from the list child's empty-view button. It sets the page-1 buttons directly and then
	 * moves the pager to page 1.
	 */
	public void showDownloadTab() {
		if (viewPager!=null) {
			iyiBeansButton.setVisibility(View.VISIBLE);
			editButton.setVisibility(View.GONE);
			viewPager.setCurrentItem(1);
		}
	}
	
}
