/*
 * Shows one drug-information topic with its paged replies, and lets the user reorder, collect,
 * reply to and open them. onCreate issues request type 0, and its JSON arrives in showDataView.
 * There it refills items, the list shared with TopicDetailAdapter, and derives pageCount from the
 * reported total; request type 1 toggles the collected flag. Replies written in
 * DrugInfoReplyActivity or CommonPageDetailActivity come back through onActivityResult, and
 * addReplyItem slots them into the current page without a reload. Paging state (currentPage,
 * requestPage, pageCount, ascending) lives in the parent class and is read and written here.
 */
package com.ts.zlzs.apps.yongyao.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.lzy.okgo.model.HttpParams;
import com.ixvivel.libs.util.ScreenInfo;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.activity.BrowseImgActivity;
import com.ts.zlzs.activity.CommonPageActivity;
import com.ts.zlzs.activity.CommonPageDetailActivity;
import com.ts.zlzs.adapter.listener.ResponseListener;
import com.ts.zlzs.apps.account.activity.OtherPersonalCenterActivity;
import com.ts.zlzs.apps.account.activity.UserLoginActivity;
import com.ts.zlzs.apps.luntan.adapter.TopicDetailAdapter;
import com.ts.zlzs.apps.luntan.bean.ReplyItem;
import com.ts.zlzs.apps.luntan.bean.TopicDetail;
import com.ts.zlzs.apps.luntan.manager.LuntanDataManager;
import com.ts.zlzs.config.AppConfig;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import okhttp3.Call;
import okhttp3.Response;

public class MedicateInfoDetailActivity extends CommonPageActivity implements ResponseListener
{
	/**
	 * Topic id from the "tid" extra; sent as fid when loading and as fids when collecting.
	 */
	public String topicId;
	public String topicTitle;
	
	public TopicDetailAdapter adapter;
	
	/**
	 * Total entries reported by the server, topic included; pageCount is derived from it, and
	 * addReplyItem bumps it when a new reply cannot be shown on the visible page.
	 */
	private int totalCount;
	
	/**
	 * Last parsed topic; null until the first load succeeds, which is why both reply entry points
	 * check it before opening the editor.
	 */
	private TopicDetail detail;
	
	/**
	 * Category kept as a string from the "type" extra; parsed to pick the title and passed
	 * unchanged in the collect request.
	 */
	private String type;
	
	/**
	 * Backing list handed to the adapter by reference, so it is cleared and refilled in place
	 * rather than replaced.
	 */
	public List<ReplyItem> items;
	
	/**
	 * Reply whose detail page was opened last; onActivityResult writes the returned support value
	 * into it.
	 */
	ReplyItem selectedItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Starts the topic load; the result arrives in showDataView or handleNetErr.
		sendRequest(0);
	}

	@Override
	public void setTitleViews()
	{
		super.setTitleViews();
		
		try
		{
			// A missing or non-numeric type throws here and is caught, and a value outside 1 to 4
			// matches no case; either way the title stays as the parent set it.
			switch(Integer.parseInt(type)){
			case 1:
				this.titleText.setText("用药快讯");
				break;
			case 2:
				this.titleText.setText("用药经验");
				break;
			case 3:
				this.titleText.setText("药品采购");
				break;
			case 4:
				this.titleText.setText("药品营销");
				break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Hidden until a successful load makes it visible again in showDataView.
		this.titleRightText.setVisibility(View.GONE);
	}

	@Override
	public void initVariable()
	{
		super.initVariable();
		
		ImageCacheManager.getInstance(this.getApplicationContext()).getCache("img_small");
		ImageCacheManager.getInstance(this.getApplicationContext()).getCache("img_big");

		Intent intent = this.getIntent();
		this.topicId = intent.getStringExtra("tid");
		this.type=intent.getStringExtra("type");
		this.items = new ArrayList<ReplyItem>();
		this.adapter = new TopicDetailAdapter(this,this.items,this,ScreenInfo.getInstance(this).screenWidth);
	}

	@Override
	public void setViews()
	{
		super.setViews();
		
		this.listView.setAdapter(this.adapter);
	}
	
	@Override
	public void handleNetErr(Call call, Response error, Exception e, int requestType)
	{
		this.dismissLoading();
		
		// Splits on whether a Response object came back with the failure.
		switch(error == null ? 0 : 1)
		{
			case 0:
				// With rows already on screen only a toast is shown and the old content stays;
				// with nothing shown the parent's handling takes over.
				if(this.items.size()>0)
				{
					this.showShortToastRes(R.string.net_connect_bad);
				}
				else
				{
					super.handleNetErr(call, error, e, requestType);
				}
				break;
				
			case 1:
				this.showShortToastRes(R.string.net_connect_bad);
				break;
				
			default :
				this.showShortToastRes(R.string.net_connect_bad);
				break;
		}
	}
	
	@Override
	protected void showDataView(int requestType, String json)
	{
		super.showDataView(requestType, json);
		
		try
		{
			switch(requestType)
			{
				case 0:
					// The requested page becomes current only once its data has arrived, so a
					// failed request leaves currentPage on the old page.
					this.currentPage = this.requestPage;
					this.pageBar.setVisibility(View.VISIBLE);
					this.titleRightText.setVisibility(View.VISIBLE);
					
					// Cleared in place because the adapter holds this same list.
					this.items.clear();
					
					this.detail = LuntanDataManager.getInstance().parseTopic(json,this.currentPage,this.ascending);
					
					this.items.addAll(detail.items);
					
					this.topicTitle = this.detail.topic.title;
					this.isCollected = this.detail.collected;
					this.totalCount = this.detail.total;
					
					// the topic itself is the first entry, replies come 20 per page
					if(this.totalCount>1)
					{
						// For example, 42 entries give 41 replies, and 41 / 20.0 = 2.05 rounds up
						// to 3 pages; 41 entries give exactly 2; 0 or 1 entries fall to the else
						// branch and give 1.
						this.pageCount = (int)Math.ceil((this.totalCount-1)/20.0);
					}
					else
					{
						this.pageCount = 1;
					}
					
					if(this.pageCount<=1)
					{
						this.pageBar.setVisibility(View.GONE);
					}
					else
					{
						this.pageBar.setVisibility(View.VISIBLE);
					}
					
					// Invalidated rather than just changed because the whole list content was
					// replaced.
					this.adapter.notifyDataSetInvalidated();
					
					this.pageText.setText(this.currentPage+"/"+this.pageCount);
					break;
					
				case 1:
					try{
						// The reply body is not inspected: reaching this case counts as success
						// and flips the local flag.
						if(this.isCollected){
							this.showShortToastRes(R.string.collect_cancel_success);
							this.isCollected = false;
							// Only page 1 holds the topic row at index 0, so its collectState
							// mirrors the flag only there.
							if(this.currentPage==1&&this.items.size()>0){
								this.items.get(0).collectState="0";
								this.adapter.notifyDataSetChanged();
							}
						}else{
							this.showShortToastRes(R.string.collect_success);
							this.isCollected = true;
							if(this.currentPage==1&&this.items.size()>0){
								this.items.get(0).collectState="1";
								this.adapter.notifyDataSetChanged();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					break;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode==Activity.RESULT_OK)
		{
			switch(requestCode)
			{
			// Back from CommonPageDetailActivity, which is opened from a reply's more link.
			case 0:
				if(data!=null)
				{
					// A true "reply" extra means a reply was posted from the detail page; its JSON
					// is in "data".
					boolean issupport = data.getBooleanExtra("reply", false);
					if(issupport)
					{
						this.addReplyItem(data.getStringExtra("data"));
					}
					// A non-empty support value replaces the count on the reply whose detail was
					// opened.
					String support = data.getStringExtra("support");
					if(!TextUtils.isEmpty(support)){
						selectedItem.support = support;
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Back from DrugInfoReplyActivity with the new reply's JSON.
			case 1:
				if(data!=null)
				{
					this.addReplyItem(data.getStringExtra("data"));
				}
				break;
			}
		}
	}
	
	/**
	 * Fits a just-posted reply into the list without reloading: it is drawn only when the last
	 * page is showing and still has room, otherwise only totalCount and pageCount grow so a later
	 * load shows it.
	 */
	private void addReplyItem(String json)
	{
		if(this.currentPage==this.pageCount)
		{
			// Page 1 holds the topic plus up to 20 replies, so fewer than 21 rows means room;
			// later pages hold only replies, so fewer than 20.
			if((this.currentPage==1&&this.items.size()<21)||(this.currentPage>1&&this.items.size()<20))
			{
				try
				{
					ReplyItem replyItem = LuntanDataManager.getInstance().parseReply(new JSONObject(json));
					
					if(this.ascending)
					{
						if(this.items.size()>0)
						{
							// Ascending order appends the reply numbered one above the previous
							// last row, e.g. 7 after 6; an empty list keeps the parsed floor.
							replyItem.floor = this.items.get(this.items.size()-1).floor+1;
						}
						
						this.items.add(replyItem);
					}
					else
					{
						// Descending order shows newest first, so the reply is visible only on
						// page 1, right after the topic at index 1; on other pages nothing is
						// added.
						if(this.currentPage==1)
						{
							if(this.items.size()>0)
							{
								// For example, totalCount 7 gives floor 9.
								replyItem.floor = this.totalCount+2;
							}
							
							this.items.add(1, replyItem);
						}
					}
				}
				catch(JSONException e)
				{
					e.printStackTrace();
				}
				
				this.adapter.notifyDataSetChanged();
			}
			else
			{
				// The last page is full, so the reply belongs to a following page; only the count,
				// the bar and the page indicator change.
				this.totalCount += 1;
				
				if(this.totalCount>1)
				{
					this.pageCount = (int)Math.ceil((this.totalCount-1)/20.0);
				}
				else
				{
					this.pageCount = 1;
				}
				
				if(this.pageCount<=1)
				{
					this.pageBar.setVisibility(View.GONE);
				}
				else
				{
					this.pageBar.setVisibility(View.VISIBLE);
				}
				
				this.pageText.setText(this.currentPage+"/"+this.pageCount);
			}
		}
		else
		{
			// Viewing an earlier page: counts are updated but the bar and the page indicator text
			// are left as they are.
			this.totalCount += 1;
			
			if(this.totalCount>1)
			{
				this.pageCount = (int)Math.ceil((this.totalCount-1)/20.0);
			}
			else
			{
				this.pageCount = 1;
			}
		}
	}

	@Override
	public void sendRequest(int requestType, Object... params)
	{
		super.sendRequest(requestType, params);
		
		// May be empty when logged out; the load still sends it, while the collect request
		// requires it.
		String uid = AppConfig.getUid(this);
		
		switch(requestType)
		{
			case 0:
			{
				this.showLoading();
				HttpParams requestParams = new HttpParams();
				requestParams.put("uid", uid);
				
				requestParams.put("fid", this.topicId);
				
				if(this.ascending)
				{
					// Order follows the ascending flag toggled by the old and new buttons.
					requestParams.put("orderby", "asc");
				}
				else
				{
					requestParams.put("orderby", "desc");
				}
				
				requestParams.put("page", String.valueOf(this.requestPage));
				// 20 matches the replies-per-page figure used when computing pageCount.
				requestParams.put("limit", String.valueOf(20));
				
				HttpClient.post("https://api.example/zlzs/v7/drug/show", requestParams, requestType, this);
				break;
			}
				
			case 1:
				// The flag is set before posting, so repeated taps while it is true send no
				// further collect request; without a uid nothing is sent.
				if(!this.requestFlags[requestType]&&!TextUtils.isEmpty(uid))
				{
					this.showLoading();
					this.requestFlags[requestType] = true;
					
					HttpParams requestParams = new HttpParams();
					requestParams.put("uid", uid);
					requestParams.put("fids", this.topicId);
					requestParams.put("type", type);
					// The action is the inverse of the current state; showDataView flips
					// isCollected once the reply arrives.
					if(this.isCollected)
					{
						requestParams.put("action", "remove");
					}
					else
					{
						requestParams.put("action", "add");
					}
					
					HttpClient.post("https://api.example/zlzs/v7/drug/collect", requestParams, requestType, this);
				}
				break;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		
		switch(v.getId())
		{
			// Retry after a failed load.
			case R.id.net_error_btn:
				this.sendRequest(0);
				break;
		}
	}
	
	@Override
	protected void openReplyEditor()
	{
		// Logged-out users are sent to login instead; a logged-in user without a loaded topic or a
		// uid gets no response.
		if(ZlzsApplication.instance.isLoggedIn){
			if(this.detail!=null&&this.detail.topic!=null)
			{
				String uid = AppConfig.getUid(this.getApplicationContext());
				if(uid!=null)
				{
					Intent intent = new Intent(this.getApplicationContext(), DrugInfoReplyActivity.class);
					
					intent.putExtra("uid", uid);
					intent.putExtra("fid", this.detail.topic.tid);
					intent.putExtra("touid", this.detail.topic.authorId);
					
					// Always floor 1 here, whereas onItemClick passes detail.topic.floor.
					intent.putExtra("floor", 1);
					intent.putExtra("tousername", this.detail.topic.userName);
					
					// Request code 1 routes the result to addReplyItem in onActivityResult.
					this.startActivityForResult(intent,1);
					AnimationHelper.pushLeftInAndOut(this);
				}
			}
		}else{
			Intent intent = new Intent(this.getApplicationContext(),UserLoginActivity.class);
			this.startActivity(intent);
			AnimationHelper.pushLeftInAndOut(this);
		}
	}
	
	@Override
	public void onItemChildClick(View v, int position)
	{
		// Looked up before the switch, even for the collect and sort buttons that do not use it.
		ReplyItem item = (ReplyItem)this.adapter.getItem(position);
		
		switch(v.getId())
		{
			case R.id.adapter_common_luntan_page_detail_collect:
			case R.id.adapter_common_luntan_page_detail_collect_btn:
				this.sendRequest(1);
				break;
				
			case R.id.adapter_common_luntan_page_detail_old:
				// Reload only when the order actually changes.
				if(!this.ascending)
				{
					this.ascending = true;
					this.sendRequest(0);
				}
				break;
				
			case R.id.adapter_common_luntan_page_detail_new:
				if(this.ascending)
				{
					this.ascending = false;
					this.sendRequest(0);
				}
				break;
			
			case R.id.adapter_common_luntan_page_detail_more_tv:
				// Remembered so the support value returned with request code 0 can be written
				// back.
				selectedItem = item;
				Intent intent = new Intent(this.getApplicationContext(), CommonPageDetailActivity.class);
				
				intent.putExtra("title", item.title);
				intent.putExtra("avatar", item.avatar);
				intent.putExtra("name", item.userName);
				intent.putExtra("type", 2);
				intent.putExtra("floor", item.floor);
				intent.putExtra("from", item.from);
				intent.putExtra("date", item.date);
				intent.putExtra("content", item.content);
				intent.putExtra("support", item.support);
				intent.putExtra("tid", item.tid);
				intent.putExtra("fid", item.fid);
				intent.putExtra("authorid", item.authorId);
				intent.putExtra("pid", item.pid);
				
				this.startActivityForResult(intent ,0);
				AnimationHelper.pushLeftInAndOut(this);
				break;
				
			case R.id.adapter_common_luntan_page_detail_header_iv:
				String uid = AppConfig.getUid(this);
				// Tapping one's own avatar goes to the main screen's TabYingYong tab instead of a
				// profile page.
				if(uid!=null&&uid.equals(item.authorId)){
					Intent mIntent = new Intent(this,MainActivity.class);
					startActivity(mIntent);
					AnimationHelper.pushLeftInAndOut(this);
					AppUtils.switchTab(getApplicationContext(),
							"TabYingYong");
				}else{
					Intent intent2 = new Intent(this, OtherPersonalCenterActivity.class);
					intent2.putExtra("fid", item.authorId);
					this.startActivity(intent2);
					AnimationHelper.pushLeftInAndOut(this);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
	{
		// Any row tap opens the reply editor for the topic, not for the tapped row; the position
		// arguments are not used.
		String uid = AppConfig.getUid(getApplicationContext());
		if(ZlzsApplication.instance.isLoggedIn){
			if(this.detail!=null&&this.detail.topic!=null&&uid!=null)
			{
				Intent intent = new Intent(this.getApplicationContext(), DrugInfoReplyActivity.class);
				
				intent.putExtra("uid", uid);
				intent.putExtra("fid", this.detail.topic.tid);
				intent.putExtra("touid", this.detail.topic.authorId);
				
				intent.putExtra("floor", this.detail.topic.floor);
				intent.putExtra("tousername", this.detail.topic.userName);
				
				this.startActivityForResult(intent,1);
				AnimationHelper.pushLeftInAndOut(this);
			}
		}else{
			Intent intent2 = new Intent(this.getApplicationContext(),
					UserLoginActivity.class);
			this.startActivity(intent2);
			AnimationHelper.pushLeftInAndOut(this);
		}
	}

	@Override
	public void openImageBrowser(View v, int position, int index)
	{
		ReplyItem item = (ReplyItem)this.adapter.getItem(position);
		
		ArrayList<String> urls = new ArrayList<String>();
		
		// Collects every image URL of the row so the browser can page through them, starting at
		// index.
		for(int i=0;i<item.images.size();i++)
		{
			urls.add(item.images.get(i).url);
		}
		
		Intent intent = new Intent(this.getApplicationContext(), BrowseImgActivity.class);
		intent.putExtra("img", urls);
		intent.putExtra("position", index);
		this.startActivity(intent);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
}
