/*
 * Shows another user's profile: a header with avatar, name, office, signature, follow and
 * private-letter buttons and up to five friend and fan avatars, above a list of that user's
 * threads split into three tabs. onCreate builds the header and list and sends request 0. Its
 * response fills the header through bindDoctorInfo and then asks for the first page of the first
 * tab (request 4). Every request goes out through sendRequest with a type number, and the same
 * number comes back to showDataView and dispatchResponse, or to handleNetErr on failure. Each tab
 * keeps its own thread list, page counter and end flag. allThreads is the adapter's single backing
 * list and is rebuilt from whichever tab is current, so a tab switch needs no new request once
 * that tab has data.
 */
package com.ts.zlzs.apps.account.activity;

import com.ixvivel.http.HttpClient;
import com.ts.zlzs.ZlzsApplication;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivel.struct2.bitmap.ImageCache;
import com.ixvivel.struct2.bitmap.ImageCacheManager;
import com.ixvivel.libs.util.ScreenInfo;
import com.lzy.okgo.model.HttpParams;
import com.ts.zlzs.BaseZlzsRefreshListActivity;
import com.ts.zlzs.ui.MainActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.apps.account.adapter.PersonalCenterAdapter;
import com.ts.zlzs.apps.account.bean.CommonDoctorBean;
import com.ts.zlzs.apps.account.bean.DoctorDetailBean;
import com.ts.zlzs.apps.account.bean.ThreadItemBean;
import com.ts.zlzs.apps.account.parser.AccountDataParser;
import com.ts.zlzs.apps.luntan.activity.LuntanDetailActivity;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;
import com.ts.zlzs.ui.personal.message.PrivateMsgDetailActivity;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshBase;
import com.ts.zlzs.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;
import org.json.JSONException;

/**
 * 个人中心。
 */
public class OtherPersonalCenterActivity extends BaseZlzsRefreshListActivity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
   /**
    * Unread-count badges beside the private-letter and notice buttons; initHeaderView hides both
    * when isSelf is false.
    */
   private TextView privateLetterNumView;
   private TextView noticeNumView;
   private TextView signatureView;
   /**
    * Headings that show the friend and fan totals; bindDoctorInfo fills them only when isSelf is
    * false.
    */
   private TextView doctorFriendNumView;
   private TextView fansNumView;
   
   /**
    * Friend and fan sections of the header; the isSelf branch of initHeaderView hides both of them
    * and their avatar groups.
    */
   private LinearLayout doctorFriendLayout;
   private LinearLayout fansLayout;
   private RelativeLayout doctorFriendGroup;
   private RelativeLayout fansGroup;
   
   /**
    * Arrows that open the full friend or fan list; bindDoctorInfo makes each invisible when its
    * list is empty.
    */
   private ImageButton doctorFriendNextButton;
   private ImageButton fansNextButton;
   
   /**分组。*/
   private RadioGroup tabGroup;
   /**我创建的分组。*/
   RadioButton createdTab;
   /**我收藏的分组。*/
   RadioButton favoriteTab;
   /**我回复的分组。*/
   RadioButton commentTab;
   
   /**移动的那根线。*/
   private ImageView moveLineView;
   
   /**无数据时显示的图片。*/
   TextView emptyView;
   
   private PullToRefreshListView pullRefreshList;
   private View headerView;
   
   /**适配器。*/
   PersonalCenterAdapter adapter;
   
   /**
    * Id of the user whose page this is, read from the "fid" extra; it is sent as "fid" in the home
    * and thread-list requests.
    */
   private String targetFid;
   /**医生信息。*/
   private DoctorDetailBean detail;
   /**图片缓存对象*/
   private ImageCache imageLoader;
   /**
    * Profile taken from detail in bindDoctorInfo; it stays null until the home response arrives,
    * and most header clicks, scroll loading and tab loading do nothing while it is null.
    */
   private CommonDoctorBean doctor;
   
   /**
    * Backgrounds for the followed and not-followed states of the follow button, picked by screen
    * width in initHeaderView and swapped in bindDoctorInfo and dispatchResponse.
    */
   private int attentionSelectedRes;
   private int attentionDefaultRes;
   /**
    * A third and two thirds of the screen width, set by computeIndicatorOffsets and used as the
    * left edges of the second and third tabs.
    */
   private int thirdScreenWidth;
   private int twoThirdsScreenWidth;
   
   private ImageView headImageView;
   private TextView usernameView;
   private TextView officeView;
   private Button privateLetterButton;
   private Button attentionButton;
   private Button noticeButton;
   private Button doctorFriendButton;
   private Button fansButton;
   
   /**
    * Five avatar views each, filled in header order; slot i shows friends.get(i) or fans.get(i),
    * and handleClickId uses the same index.
    */
   private List<ImageView> doctorFriendAvatars = new ArrayList<ImageView>();
   private List<ImageView> fansAvatars = new ArrayList<ImageView>();
   /**
    * Five row containers around the friend avatars; initHeaderView hides some of them depending on
    * isSelf.
    */
   private List<RelativeLayout> doctorFriendRows = new ArrayList<RelativeLayout>();
   
   /**
    * Starts true but initVariable sets it to false, so the branches that test it take the
    * other-user path once initVariable has run.
    */
   private boolean isSelf = true;
   /**
    * One past the last visible list position, counting the header, as set by onScroll;
    * onScrollStateChanged compares it with allThreads to decide whether to load the next page.
    */
   private int lastVisibleIndex = 0;
   
   /**所有帖子列表。*/
   LinkedList<ThreadItemBean> allThreads = new LinkedList<ThreadItemBean>();
   /**我创建的帖子列表。*/
   LinkedList<ThreadItemBean> createdThreads = new LinkedList<ThreadItemBean>();
   /**我关注的帖子列表。*/
   LinkedList<ThreadItemBean> favoriteThreads = new LinkedList<ThreadItemBean>();
   /**我评论的帖子列表。*/
   LinkedList<ThreadItemBean> commentThreads = new LinkedList<ThreadItemBean>();
   
   /**
    * Whether the viewer follows this user, copied from doctor.isFriend in bindDoctorInfo and
    * flipped in dispatchResponse; it chooses between the "add" and "del" follow requests.
    */
   private boolean isAttentioned = false;
   
   /**当前显示的标签页。`0`显示我创建的帖子，`1`显示我关注的帖子，`2`显示我评论的帖子。*/
   int currentTab = 0;
   
   /**我创建的帖子列表当前页数。*/
   int createdPage = 0;
   /**我关注的帖子列表当前页数。*/
   int favoritePage = 0;
   /**我回复的帖子列表当前页数。*/
   int commentPage = 0;
   
   /**移动的那根线初始偏移量。*/
   private int indicatorStartOffset = 0;
   /**移动的那根线相对于屏幕三分之一宽度的偏移列表。*/
   private List<Integer> indicatorOffsets = new ArrayList<Integer>();
   
   /**
    * Set when a page of that tab comes back with fewer than 20 threads; while set, scrolling to
    * the bottom of that tab requests no more pages.
    */
   boolean createdEnd = false;
   boolean favoriteEnd = false;
   boolean commentEnd = false;
   /**
    * True after an unfollow succeeds and false after a follow succeeds; exitWithAnimation turns it
    * into the result code.
    */
   private boolean attentionChanged = false;
   
   /**接收关闭好友和粉丝列表通知Action的过滤器。*/
   private IntentFilter closeFilter = new IntentFilter();
   /**接收关闭好友和粉丝列表通知的广播接收者。*/
   private BroadcastReceiver closeReceiver = new CloseFriendsReceiver(this);
   
   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      // The base class must set up the screen before setContentLayout and the views below can be
      // used.
      super.onCreate(savedInstanceState);
      setContentLayout(R.layout.activity_personal_center_layout);
      
      // Small-image cache shared through ImageCacheManager; it loads the header avatar and the
      // friend and fan avatars.
      imageLoader = ImageCacheManager.getInstance(this).getCache("img_small");
      
      setViews();
      // Request 0 loads the profile header; its response then asks for the first page of created
      // threads.
      sendRequest(0, new Object[]{});
      
      closeFilter.addAction("com.ts.zlzs.intent.ACTION_CLOSE_FRIENDS_LIST");
      // Registered for the same action that the title's right button broadcasts, so every open
      // instance of this page receives it; it is unregistered in onDestroy.
      registerReceiver(closeReceiver, closeFilter);
   }
   
   @Override
   protected void onDestroy()
   {
      super.onDestroy();
      if(closeReceiver != null) {
         unregisterReceiver(closeReceiver);
      }
   }

   @Override
   public void initVariable(){    
       // The profile owner comes only from the "fid" extra; without it targetFid is null and goes
       // out as the "fid" parameter.
       targetFid = getIntent().getStringExtra("fid"); 
       isSelf = false;
   }
   @Override
   public void setTitleViews()
   {
      titleLeftIcon.setBackgroundResource(R.drawable.selector_btn_go_to_home);
      titleText.setText(getResources().getString(R.string.personal_center_page));
      titleLeftIcon.setVisibility(View.VISIBLE);
      titleRightText.setVisibility(View.VISIBLE);
   }

   @Override
   public void setViews()
   {
      pullRefreshList = (PullToRefreshListView) this.findViewById(R.id.activity_personal_page_layout_listview);
      pullRefreshList.setVisibility(View.GONE);
      pullRefreshList.setVisibility(View.GONE);
      
      // listView is used only after setupRefreshList has been given the pull-to-refresh view.
      setupRefreshList(pullRefreshList);
      
      // The header has to exist before addHeaderView, and ListView on older Android versions needs
      // headers added before setAdapter.
      initHeaderView();
      listView.addHeaderView(headerView);
      listView.setDivider(null);
      // The adapter reads allThreads directly, so any change to that list has to be followed by
      // notifyDataSetChanged.
      adapter = new PersonalCenterAdapter(this, allThreads);
      listView.setAdapter(adapter);
      listView.setOnScrollListener(this);
      pullRefreshList.setOnPullDownListener(new PullDownRefreshListener(this));
      listView.setOnItemClickListener(this);
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // Restarts image loading in the shared cache when the page comes back to the foreground.
      imageLoader.resume();
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      
   }
   
   /**
    * Indexes 0 to 2 empty one tab's own list, and any other value (callers pass -1) empties
    * allThreads, the adapter's list. The adapter is notified only when something was removed.
    * Index 0 also sets hasMore to false.
    */
   private void clearTabList(int tabIndex) {
      switch (tabIndex) {
      case 0:
         hasMore = false;
         if(createdThreads.size() > 0) {
            createdThreads.clear();
            adapter.notifyDataSetChanged();
         }
         break;
      case 1:
         if(favoriteThreads.size() > 0) {
            favoriteThreads.clear();
            adapter.notifyDataSetChanged();
         }
         break;
      case 2:
         if(commentThreads.size() > 0) {
            commentThreads.clear();
            adapter.notifyDataSetChanged();
         }
         break;
      default:
         if(allThreads.size() > 0) {
            allThreads.clear();
            adapter.notifyDataSetChanged();
         }
         break;
      }
   }
   
   /**
    * 初始化头布局控件。
    */
   private void initHeaderView()
   {
      // Inflated without a parent because the ListView takes it as a header view, not as a child
      // of a layout.
      headerView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_personal_center_head, null);
      headImageView = (ImageView) headerView.findViewById(R.id.activity_personal_center_head_img);
      headerView.findViewById(R.id.activity_personal_center_head_camera_img).setVisibility(View.GONE);
      usernameView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_username);
      officeView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_useroffice);
      privateLetterButton = (Button) headerView.findViewById(R.id.activity_personal_center_head_private_letter);
      attentionButton = (Button) headerView.findViewById(R.id.activity_personal_center_head_attention);
      noticeButton = (Button) headerView.findViewById(R.id.activity_personal_center_head_notice);
      doctorFriendButton = (Button) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend);
      fansButton = (Button) headerView.findViewById(R.id.activity_personal_center_head_fensi);
      
      privateLetterNumView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_private_letter_num);
      noticeNumView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_notice_num);
      signatureView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_sign);
      
      doctorFriendLayout = (LinearLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_df);
      fansLayout = (LinearLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_fensi);
      
      
      doctorFriendNumView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_doc_fri_num);
      fansNumView = (TextView) headerView.findViewById(R.id.activity_personal_center_head_doc_fensi_num);
      
      doctorFriendGroup = (RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_df_5);
      fansGroup = (RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_layout_fensi_5);
      
      // The order here, slot 01 to 05, must match the indexes that handleClickId and
      // bindDoctorInfo use.
      doctorFriendAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_01));
      doctorFriendAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_02));
      doctorFriendAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_03));
      doctorFriendAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_04));
      doctorFriendAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_05));
      /**分组。*/
      tabGroup = (RadioGroup) headerView.findViewById(R.id.activity_personal_center_for_other_change_list);
      createdTab = (RadioButton) headerView.findViewById(R.id.activity_personal_center_for_other_change_my_creat);
      favoriteTab = (RadioButton) headerView.findViewById(R.id.activity_personal_center_for_other_change_my_store);
      commentTab = (RadioButton) headerView.findViewById(R.id.activity_personal_center_for_other_change_my_replay);
      fansAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_01));
      fansAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_02));
      fansAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_03));
      fansAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_04));
      fansAvatars.add((ImageView) headerView.findViewById(R.id.activity_personal_center_head_fensi_05));
      
      doctorFriendRows.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_01));
      doctorFriendRows.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_02));
      doctorFriendRows.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_03));
      doctorFriendRows.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_04));
      doctorFriendRows.add((RelativeLayout) headerView.findViewById(R.id.activity_personal_center_head_rl_05));
      
      doctorFriendNextButton = (ImageButton) headerView.findViewById(R.id.activity_personal_center_head_doctor_friend_next);
      fansNextButton = (ImageButton) headerView.findViewById(R.id.activity_personal_center_head_fensi_next);
      
      // When viewing someone else: three of the five friend rows and the count badges are hidden,
      // and the buttons get the follow-style backgrounds. Otherwise the friend and fan sections
      // are hidden and the buttons get the own-profile backgrounds.
      if(!isSelf) {
         doctorFriendRows.get(2).setVisibility(View.GONE);
         doctorFriendRows.get(3).setVisibility(View.GONE);
         doctorFriendRows.get(4).setVisibility(View.GONE);
         privateLetterNumView.setVisibility(View.GONE);
         noticeNumView.setVisibility(View.GONE);
         
         privateLetterButton.setBackgroundResource(R.drawable.selector_btn_pc_opl);
         attentionButton.setBackgroundResource(R.drawable.selector_btn_pc_oattention);
         // Screens at least 640 px wide get the large button backgrounds; attentionDefaultRes and
         // attentionSelectedRes are picked here so that later state changes use the matching size.
         if(ScreenInfo.getInstance(this).screenWidth >= 640) {
            privateLetterButton.setBackgroundResource(R.drawable.selector_btn_pc_opl_big);
            attentionDefaultRes = R.drawable.selector_btn_pc_oattention_big;
            attentionSelectedRes = R.drawable.selector_btn_pc_oattention_true_big;
         } else {
            attentionSelectedRes = R.drawable.selector_btn_pc_oattention_true;
            attentionDefaultRes = R.drawable.selector_btn_pc_oattention;
            privateLetterButton.setBackgroundResource(R.drawable.selector_btn_pc_opl);
         }
      } else {
         doctorFriendLayout.setVisibility(View.GONE);
         fansLayout.setVisibility(View.GONE);
         doctorFriendGroup.setVisibility(View.GONE);
         fansGroup.setVisibility(View.GONE);
         
         doctorFriendRows.get(1).setVisibility(View.GONE);
         privateLetterButton.setBackgroundResource(R.drawable.selector_btn_pc_pl);
         noticeButton.setBackgroundResource(R.drawable.selector_btn_pc_notice);
         doctorFriendButton.setBackgroundResource(R.drawable.selector_btn_pc_df);
         fansButton.setBackgroundResource(R.drawable.selector_btn_pc_fs);
      }
      
      // Every header control reports to onClick, which passes the view id to handleClickId.
      headImageView.setOnClickListener(this);
      privateLetterButton.setOnClickListener(this);
      attentionButton.setOnClickListener(this);
      noticeButton.setOnClickListener(this);
      doctorFriendButton.setOnClickListener(this);
      fansButton.setOnClickListener(this);
      doctorFriendNextButton.setOnClickListener(this);
      fansNextButton.setOnClickListener(this);
      
      for (int i = 0; i < doctorFriendAvatars.size(); i++)
      {
         doctorFriendAvatars.get(i).setOnClickListener(this);
      }
      
      for (int i = 0; i < fansAvatars.size(); i++)
      {
         fansAvatars.get(i).setOnClickListener(this);
      }
      
      headerView.findViewById(R.id.activity_personal_center_for_other_change_layout).setVisibility(View.VISIBLE);
      moveLineView = (ImageView) headerView.findViewById(R.id.activity_personal_center_for_other_iv_move_line);
      // The first tab is checked before the change listener is attached, so this call sends no
      // request and currentTab stays at its initial 0.
      tabGroup.check(R.id.activity_personal_center_for_other_change_my_creat);
      emptyView = (TextView) headerView.findViewById(R.id.activity_personal_center_for_other_tv_no_data);
      
      tabGroup.setVisibility(View.VISIBLE);
      
      // The offsets must exist before animateIndicator below reads them by index.
      computeIndicatorOffsets();
      tabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
      // A move from tab 0 to tab 0 just puts the line under the first tab, since fillAfter keeps
      // it there.
      animateIndicator(null, 0, 0);
      // These click listeners only scroll the list to the top; the data swap comes from the
      // checked-change listener.
      createdTab.setOnClickListener(tabClickListener);
      favoriteTab.setOnClickListener(tabClickListener);
      commentTab.setOnClickListener(tabClickListener);
   }
   
   @Override
   public void onClick(View v)
   {
      super.onClick(v);
      
      // The base class handles the click first, then this page acts on the view id.
      handleClickId(v.getId());
   }
   
   /**
    * 处理点击事件。
    */
   @SuppressLint("NewApi")
   protected void handleClickId(int clickId)
   {
      Intent intent;
      switch (clickId)
      {
      // Retry after a network error sends request 0 again.
      case R.id.net_error_btn:
         sendRequest(0);
         break; 
         
      case R.id.title_iv_left:
         finish();
         AnimationHelper.pushRightInAndOut(this);
         break;
         
       // Sends the close action only after the profile has loaded; every registered receiver,
       // including this page's own, gets it.
       case R.id.title_tv_right:
           if(doctor != null){
              sendBroadcast(new Intent("com.ts.zlzs.intent.ACTION_CLOSE_FRIENDS_LIST"));
           }
          break;
          
      // Opens the detail page with the avatar url, name, department, specialty and introduction
      // taken from the loaded profile.
      case R.id.activity_personal_center_head_img:
         if (doctor != null)
         {
            intent = new Intent(OtherPersonalCenterActivity.this, PersonalOtherDetailPageActivity.class);
            intent.putExtra("url", doctor.head_pic);
            intent.putExtra("name", doctor.showname);
            intent.putExtra("dept", doctor.office);
            intent.putExtra("goodat", doctor.goodAt);
            intent.putExtra("infor", doctor.introduce);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
         }
         break;
         
      case R.id.activity_personal_center_head_private_letter:
         // Private letters need a logged-in user with user info; otherwise the login page opens
         // and nothing else happens.
         if(!ZlzsApplication.instance.isLoggedIn || ZlzsApplication.instance.userInfo == null){
            startActivity(new Intent(this, UserLoginActivity.class));
            AnimationHelper.pushLeftInAndOut(this);
            break;
        }
         
         if(doctor != null)
         {
            intent = new Intent(OtherPersonalCenterActivity.this, PrivateMsgDetailActivity.class);
            intent.putExtra("fid", doctor.uid);
            startActivity(intent);
            AnimationHelper.pushLeftInAndOut(this);
         }
         break;
         
      // Following also needs a logged-in user, and requestAttention relies on this check because
      // it reads userInfo.uid without testing it.
      case R.id.activity_personal_center_head_attention:
         if(!ZlzsApplication.instance.isLoggedIn || ZlzsApplication.instance.userInfo == null){
           startActivity(new Intent(this, UserLoginActivity.class));
           AnimationHelper.pushLeftInAndOut(this);
           break;
       }
         if(doctor != null)
         {
            // Already following sends a delete, otherwise an add; dispatchResponse flips the state
            // only after the server answers.
            if(isAttentioned)
            {                  
                sendRequest(2, targetFid, false);
            }
            else
            {
               sendRequest(2, targetFid, true);
            }
         }
         break;
      // Avatar slot n opens friends.get(n-1) only when the list has at least n entries, so tapping
      // an empty slot does nothing.
      case R.id.activity_personal_center_head_doctor_friend_01:
         if(doctor != null && doctor.friends != null && doctor.friends.size() > 0)
         {
            openUserPage(doctor.friends.get(0).fid);
         }
         break;
      case R.id.activity_personal_center_head_doctor_friend_02:
         if(doctor != null && doctor.friends != null && doctor.friends.size() > 1)
         {
            openUserPage(doctor.friends.get(1).fid);
         }
         break;
      case R.id.activity_personal_center_head_doctor_friend_03:
         if(doctor != null && doctor.friends != null && doctor.friends.size() > 2)
         {
            openUserPage(doctor.friends.get(2).fid);
         }
         break;
      case R.id.activity_personal_center_head_doctor_friend_04:
         if(doctor != null && doctor.friends != null && doctor.friends.size() > 3)
         {
            openUserPage(doctor.friends.get(3).fid);
         }
         break;
      case R.id.activity_personal_center_head_doctor_friend_05:
         if(doctor != null && doctor.friends != null && doctor.friends.size() > 4)
         {
            openUserPage(doctor.friends.get(4).fid);
         }
         break;
      // The full list screen gets "from" 2 for friends and 1 for fans, plus "lookOther" true.
      case R.id.activity_personal_center_head_doctor_friend_next:
         if(doctor != null)
         {
            intent = new Intent(OtherPersonalCenterActivity.this, UserFriendListActivity.class);
            intent.putExtra("fid",doctor.uid+"");
            intent.putExtra("from",2);
            intent.putExtra("lookOther", true);
            startActivity(intent);
            AnimationHelper.pushLeftInAndOut(this);
         }
         break;
      case R.id.activity_personal_center_head_fensi_01:
         if(doctor != null && doctor.fans != null && doctor.fans.size() > 0)
         {
            openUserPage(doctor.fans.get(0).fid);
         }
         break;
      case R.id.activity_personal_center_head_fensi_02:
         if(doctor != null && doctor.fans != null && doctor.fans.size() > 1)
         {
            openUserPage(doctor.fans.get(1).fid);
         }
         break;
      case R.id.activity_personal_center_head_fensi_03:
         if(doctor != null && doctor.fans != null && doctor.fans.size() > 2)
         {
            openUserPage(doctor.fans.get(2).fid);
         }
         break;
      case R.id.activity_personal_center_head_fensi_04:
         if(doctor != null && doctor.fans != null && doctor.fans.size() > 3)
         {
            openUserPage(doctor.fans.get(3).fid);
         }
         break;
      case R.id.activity_personal_center_head_fensi_05:
         if(doctor != null && doctor.fans != null && doctor.fans.size() > 4)
         {
            openUserPage(doctor.fans.get(4).fid);
         }
         break;
      case R.id.activity_personal_center_head_fensi_next:
         if(doctor != null)
         {
            intent = new Intent(OtherPersonalCenterActivity.this,UserFriendListActivity.class);
            intent.putExtra("fid",doctor.uid+"");
            intent.putExtra("from",1);
            intent.putExtra("lookOther", true);
            startActivity(intent);
            AnimationHelper.pushLeftInAndOut(this);
         }
         break;
         
      default:
         break;
      }
   }
   
   @SuppressLint("NewApi")
   private void openUserPage(String fid)
   {
      // Tapping a friend or fan who is the logged-in user goes back to the main screen and
      // switches its tab instead of opening another profile.
      if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null && ZlzsApplication.instance.userInfo.uid.equals(fid))
      {
         if(doctor != null){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            AppUtils.switchTab(getApplicationContext(), "TabYingYong");
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
         }
      }
      else
      {
         openPage(true, fid);
      }
   }

   /**
    * Opens a new instance of this page for the given user with "type" "0"; the boolean argument is
    * not read.
    */
   private void openPage(boolean isOpenPage, String fid){
       Intent intent = new Intent(this,OtherPersonalCenterActivity.class); 
       intent.putExtra("type", "0");
       intent.putExtra("fid", fid);
       startActivity(intent);
       AnimationHelper.pushLeftInAndOut(this);
   }
   
   /**
    * 请求类型：0 首页信息，2 关注/取消关注，3 刷新首页，4~6 首次加载三个标签页，7~9 加载更多三个标签页。
    */
   @Override
   public void sendRequest(int requestType, Object... args)
   {
      // The base class handles the request first; type 2 expects args[0] to be the user id and
      // args[1] a Boolean that is true to follow.
      super.sendRequest(requestType, args);
      
      switch(requestType) {
      case 0:
         loadHome();
         break;
      case 2:
         requestAttention(args[0].toString(), (Boolean)args[1]);
         break;
      case 3:
         reloadHome();
         break;
      case 4:
         loadCreatedThreads(true);
         break;
      case 5:
         loadFavoriteThreads(true);
         break;
      case 6:
         loadCommentThreads(true);
         break;
      case 7:
         loadCreatedThreads(false);
         break;
      case 8:
         loadFavoriteThreads(false);
         break;
      case 9:
         loadCommentThreads(false);
         break;
      default:
         break;
      }
   }
   
   private void reloadHome() {
      // Guarded by requestFlags[3]: while it is set, another pull-down sends nothing; nothing in
      // this class clears it.
      if (!requestFlags[3])
      {
         requestFlags[3] = true;
         showLoading();
         
         // The page index is reset and then raised to 1, so a refresh always asks for the first
         // page of the header data.
         pageIndex = 0;
         hasMore = false;
         
         pageIndex++;
         HttpParams rp = new HttpParams();
         rp.put("fid", targetFid);
         if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null) {
            rp.put("uid", ZlzsApplication.instance.userInfo.uid);
         }
         rp.put("limit", "10");
         // The answer comes back as type 3 and goes to onMessageShown, which also reloads the
         // current tab from page 1.
         HttpClient.post("https://api.app.example/zlzs/v7/home/index/", rp, 3, this);
      }
   }
   
   /**
    * 加载首页信息。
    */
   private void loadHome()
   {
      // Guarded by requestFlags[0]; pageIndex is raised without a reset, so it is 1 on the first
      // load from a fresh base value.
      if (!requestFlags[0])
      {
         requestFlags[0] = true;
         showLoading();
         pageIndex++;
         HttpParams rp = new HttpParams();
         rp.put("fid", targetFid);
         if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null) {
            rp.put("uid", ZlzsApplication.instance.userInfo.uid);
         }
         rp.put("limit", "10");
         HttpClient.post("https://api.app.example/zlzs/v7/home/index/", rp, 0, this);
      }
   }
   
   private void requestAttention(String fid, boolean add)
   {
      // No guard flag is checked here, so each tap of the follow button sends a new request.
      requestFlags[2] = true;
      showLoading();
      HttpParams rp = new HttpParams();
      if(add) {
         rp.put("op", "add");
      } else {
         rp.put("op", "del");
      }
      
      rp.put("fid", fid);
      rp.put("uid", ZlzsApplication.instance.userInfo.uid);
      
      HttpClient.post("https://api.app.example/zlzs/v7/home/attention/", rp, 2, this);
   }
   
   /**
    * 加载我创建的帖子列表。
    */
   private void loadCreatedThreads(boolean firstLoad)
   {
      // requestFlags[4] guards both the first load (type 4) and load-more (type 7), since both
      // come here.
      if(!requestFlags[4]) {
         requestFlags[4] = true;
         
         if(firstLoad) {
            showLoading();
         }
         // The counter is raised before the request, so the first call asks for page 1;
         // handleNetErr lowers it again when the request fails.
         createdPage ++;
         HttpParams rp = new HttpParams();
         rp.put("fid", targetFid);
         if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null) {
            rp.put("uid", ZlzsApplication.instance.userInfo.uid);
         } else {
            // Logged-out users send an empty "uid" rather than leaving it out.
            rp.put("uid", "");
         }
         rp.put("type", "build");
         rp.put("page", "" + createdPage);
         rp.put("limit", "20");
         
         // All three thread lists use the same endpoint and differ only in "type" and their own
         // page counter; the answer comes back as request type 4.
         HttpClient.get("https://api.app.example/zlzs/v7/med/mythreads", rp, 4, this);
      }
   }
   
   /**
    * 加载我收藏的帖子列表。
    */
   private void loadFavoriteThreads(boolean firstLoad)
   {
      // Same as loadCreatedThreads but for the favorite tab, guarded by requestFlags[5] and
      // answered as type 5.
      if(!requestFlags[5]) {
         requestFlags[5] = true;
         
         if(firstLoad) {
            showLoading();
         }
         favoritePage ++;
         HttpParams rp = new HttpParams();
         rp.put("fid", targetFid);
         if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null) {
            rp.put("uid", ZlzsApplication.instance.userInfo.uid);
         } else {
            rp.put("uid", "");
         }
         rp.put("type", "focus");
         rp.put("page", "" + favoritePage);
         rp.put("limit", "20");
         
         HttpClient.get("https://api.app.example/zlzs/v7/med/mythreads", rp, 5, this);
      }
   }

   /**
    * 加载我回复的帖子列表。
    */
   private void loadCommentThreads(boolean firstLoad)
   {
      // Same as loadCreatedThreads but for the comment tab, guarded by requestFlags[6] and
      // answered as type 6.
      if(!requestFlags[6]) {
         requestFlags[6] = true;
         
         if(firstLoad) {
            showLoading();
         }
         commentPage ++;
         HttpParams rp = new HttpParams();
         rp.put("fid", targetFid);
         if(ZlzsApplication.instance.isLoggedIn && ZlzsApplication.instance.userInfo != null) {
            rp.put("uid", ZlzsApplication.instance.userInfo.uid);
         } else {
            rp.put("uid", "");
         }
         rp.put("type", "comment");
         rp.put("page", "" + commentPage);
         rp.put("limit", "20");
         
         HttpClient.get("https://api.app.example/zlzs/v7/med/mythreads", rp, 6, this);
      }
   }
   
   @Override
   protected void showDataView(int requestType, String responseStr)
   {
      super.showDataView(requestType, responseStr);
      
      // Any successful response shows the background and list, hides the empty text and resets the
      // pull-down state before the type-specific handling.
      findViewById(R.id.activity_personal_page_layout_iv_bg).setVisibility(View.VISIBLE);
      pullRefreshList.setVisibility(View.VISIBLE);
      emptyView.setVisibility(View.GONE);
      pullRefreshList.resetScroll();
      
      dispatchResponse(requestType, responseStr);
   }
   
   protected void dispatchResponse(int requestType, String response) {
      switch (requestType) {
      // Types 0 and 1 both parse the profile and then load created threads.
      case 0:
         onMessage(response);
         break;
      case 1:
         onMessage(response);
         break;
      case 2:
         // The branch uses the state from before the request: if not following, the add just
         // succeeded. doctor is updated too so that a later bindDoctorInfo agrees.
         if(!isAttentioned){
            showShortToastRes(R.string.add_attention_success);
            doctor.isFriend = 1;
            isAttentioned = true;
            attentionButton.setBackgroundResource(attentionSelectedRes);
            showShortToast("关注成功");
            attentionChanged = false;
         }else{
            showShortToastRes(R.string.cancel_attention_success);
            doctor.isFriend = 0;   
            isAttentioned = false;
            attentionButton.setBackgroundResource(attentionDefaultRes);
            showShortToast("取消关注成功");
            attentionChanged = true;
         }
         break;
      case 3:
         // A refresh also updates the last-refresh time shown on the pull-down view.
         onMessageShown(response);
         updateLastRefreshTime(pullRefreshList);
         break;
      case 4:
         parseCreatedThreads(response);
         break;
      case 5:
         parseFavoriteThreads(response);
         break;
      case 6:
         parseCommentThreads(response);
         break;
      default:
         break;
      }
   }

   /**
    * Refresh path: rebinds the header, empties the visible list, and restarts only the current tab
    * from page 1. The other tabs keep their lists and page counters.
    */
   public void onMessageShown(String responseStr)
   {
      
      try {
         detail = AccountDataParser.getInstance().parseDoctor(responseStr);
         bindDoctorInfo();
         
         allThreads.clear();
         switch (currentTab) {
         case 0:
            // Setting the page to 0 makes the load raise it to 1, and the parse method then clears
            // that tab's old threads before appending.
            createdPage = 0;
            sendRequest(4);
            break;
         case 1:
            favoritePage = 0;
            sendRequest(5);
            break;
         case 2:
            commentPage = 0;
            sendRequest(6);
            break;
         default:
            break;
         }
         adapter.notifyDataSetChanged();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   /**
    * First-load path: binds the header and asks for created threads whatever tab is checked.
    */
   public void onMessage(String result) {
      
      try {
         detail = AccountDataParser.getInstance().parseDoctor(result);
         bindDoctorInfo();
         
         sendRequest(4);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }
   
   private void parseCreatedThreads(String response) {
      // Page 1 replaces the tab's threads; later pages are appended.
      if(createdPage == 1) {
         clearTabList(0);
      }
      
      try {
         List<ThreadItemBean> threads = AccountDataParser.getInstance().parseThreads(response);
         // A full page of 20 means more may follow, and anything shorter marks the end. For
         // example, 20, 20 and 7 threads end the tab after the third page.
         if(threads != null && threads.size() >= 20) {
            createdEnd = false;
         } else {
            createdEnd = true;
            hideFooter();
         }
         
         createdThreads.addAll(threads);
         
         // The visible list is rebuilt only if this tab is still current; otherwise the threads
         // wait in createdThreads until the tab is chosen.
         if(currentTab == 0) {
            clearTabList(-1);
            allThreads.addAll(createdThreads);
            adapter.notifyDataSetChanged();
         }
         
         // The empty message is checked after every page, so it also appears when the current tab
         // has no threads.
         if(adapter.isEmpty()) {
            showEmptyView(com.ts.zlzs.R.string.luntan_theme_no_create, R.drawable.ic_luntan_no_create_theme);
            emptyView.setVisibility(View.VISIBLE);
         } else {
            emptyView.setVisibility(View.GONE);
         }
      } catch (JSONException e) {
         // An unparsable answer shows a maintenance toast and leaves the tab's list as it was.
         showShortToastRes(R.string.data_maintaining);
         e.printStackTrace();
      }
   }
   
   /**
    * Same flow as parseCreatedThreads for the favorite tab, with its own counter, end flag and
    * empty message.
    */
   private void parseFavoriteThreads(String response) {
      if(favoritePage == 1) {
         clearTabList(1);
      }
      
      try {
         List<ThreadItemBean> threads = AccountDataParser.getInstance().parseThreads(response);
         if(threads != null && threads.size() >= 20) {
            favoriteEnd = false;
         } else {
            favoriteEnd = true;
            hideFooter();
         }
         
         favoriteThreads.addAll(threads);
         
         if(currentTab == 1) {
            clearTabList(-1);
            allThreads.addAll(favoriteThreads);
            adapter.notifyDataSetChanged();
         }
         
         if(adapter.isEmpty()) {
            showEmptyView(com.ts.zlzs.R.string.luntan_theme_no_favorite, R.drawable.ic_luntan_no_favorite_theme);
            emptyView.setVisibility(View.VISIBLE);
         } else {
            emptyView.setVisibility(View.GONE);
         }
      } catch (JSONException e) {
         showShortToastRes(R.string.data_maintaining);
         e.printStackTrace();
      }
   }

   /**
    * Same flow for the comment tab, but it uses the comment parser, whose items carry commentTid
    * and commentFid that onItemClick reads.
    */
   private void parseCommentThreads(String response) {
      if(commentPage == 1) {
         clearTabList(2);
      }
      
      try {
         List<ThreadItemBean> threads = AccountDataParser.getInstance().parseCommentThreads(response);
         if(threads != null && threads.size() >= 20) {
            commentEnd = false;
         } else {
            commentEnd = true;
            hideFooter();
         }
         
         commentThreads.addAll(threads);
         
         if(currentTab == 2) {
            clearTabList(-1);
            allThreads.addAll(commentThreads);
            adapter.notifyDataSetChanged();
         }
         
         if(adapter.isEmpty()) {
            showEmptyView(com.ts.zlzs.R.string.luntan_theme_no_comment, R.drawable.ic_luntan_no_comment_theme);
            emptyView.setVisibility(View.VISIBLE);
         } else {
            emptyView.setVisibility(View.GONE);
         }
      } catch (JSONException e) {
         showShortToastRes(R.string.data_maintaining);
         e.printStackTrace();
      }
   }
   
   @Override
   public void handleNetErr(Call call, Response requestType, Exception objs, int errorType)
   {
      // errorType is matched against the same numbers as the request types.
      dismissLoading();
      
      switch (errorType) {
      case 0:
         pullRefreshList.resetScroll();
         // A failed header load shows only a network toast while no profile has been loaded, and
         // uses the base handling once one exists.
         if(doctor == null)
         {
            showNetworkToast(requestType, errorType);
         } else {
            super.handleNetErr(call, requestType, objs, errorType);
         }
         break;
      case 1:
         // A failed page load undoes the page increment and puts the footer into state 2.
         pageIndex--;
         setLoadState(2, -1);
         break;
      case 2:
         super.handleNetErr(call, requestType, objs, errorType);
         break;
      case 4:
         // A failed thread load uses the base error handling only when the tab has nothing to
         // show, otherwise only the footer changes; either way the page counter goes back so the
         // same page is asked for again.
         if(createdThreads == null || createdThreads.size() == 0) {
            super.handleNetErr(call, requestType, objs, errorType);
         } else {
            setLoadState(2, -1);
         }
         
         createdPage--;
         break;
      case 5:
         if(favoriteThreads == null || favoriteThreads.size() == 0) {
            super.handleNetErr(call, requestType, objs, errorType);
         } else {
            setLoadState(2, -1);
         }
         
         favoritePage--;
         break;
      case 6:
         if(commentThreads == null || commentThreads.size() == 0) {
            super.handleNetErr(call, requestType, objs, errorType);
         } else {
            setLoadState(2, -1);
         }
         
         commentPage--;
         break;
      default:
         break;
      }
   }
   
   public void bindDoctorInfo()
   {
      // doctor is replaced on every header response, so the click handlers always see the latest
      // profile.
      doctor = detail.doctorInfo;
      
      if(doctor != null)
      {
         if(!TextUtils.isEmpty(doctor.head_pic)) {
            // Without a picture url the avatar keeps whatever it showed before.
            imageLoader.display(headImageView, doctor.head_pic, R.drawable.ic_detault_doctor_big_img);
         }
         
         if (!TextUtils.isEmpty(doctor.showname))
         {
            usernameView.setText(doctor.showname);
         }
         
         // A certification status of 1 puts a badge to the right of the name; setBounds is needed
         // because setCompoundDrawables uses the drawable's bounds as given.
         if(doctor.status_certification == 1) {
            Drawable db = getResources().getDrawable(R.drawable.ic_renzheng);
            db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
            usernameView.setCompoundDrawablePadding(15);
            usernameView.setCompoundDrawables(null, null, db, null);
         } else {
            usernameView.setCompoundDrawablePadding(0);
            usernameView.setCompoundDrawables(null, null, null, null);
         }
         
         officeView.setText(doctor.profession + "  " + doctor.office);
         
         // isFriend 0 means not followed; any other value counts as followed.
         if(doctor.isFriend == 0)
         {               
            isAttentioned = false;
            attentionButton.setBackgroundResource(attentionDefaultRes);
         }
         else
         {
            attentionButton.setBackgroundResource(attentionSelectedRes);
            isAttentioned = true;
         }
         
         if (doctor.signature != null && !doctor.signature.equals(""))
         {
            signatureView.setText("个性签名 : " + doctor.signature);
         }else {
            signatureView.setText("个性签名 : 无。");
         }
         
         // The friend and fan sections are filled only when viewing someone else, matching the
         // layout chosen in initHeaderView.
         if(!isSelf) {
            if (!TextUtils.isEmpty(doctor.digitInfo.friendNum + ""))
            {
               doctorFriendNumView.setText("TA的医友（" + doctor.digitInfo.friendNum + "）");
            }
            else
               doctorFriendNumView.setText("TA的医友（）");
            if (!TextUtils.isEmpty(doctor.digitInfo.fansNum + ""))
            {
               fansNumView.setText("TA的粉丝（" + doctor.digitInfo.fansNum + "）");
            }
            else
               fansNumView.setText("TA的粉丝（）");
            
            if(doctor.friends != null)
            {
               if(doctor.friends.size() > 0)
               {
                  doctorFriendNextButton.setVisibility(View.VISIBLE);
                  doctorFriendNextButton.setOnClickListener(this);
               }
               else
               {
                  doctorFriendNextButton.setVisibility(View.INVISIBLE);
               }
               // The five slots are filled in order; slots past the list size become invisible
               // rather than gone. For example, 3 friends fill slots 0 to 2 and hide 3 and 4.
               for (int i = 0; i < 5; i++)
               {
                  if (i < doctor.friends.size())
                  {
                     imageLoader.display(doctorFriendAvatars.get(i), doctor.friends.get(i).avatar, R.drawable.ic_detault_doctor_big_img);
                     doctorFriendAvatars.get(i).setOnClickListener(this);
                  }
                  else
                  {
                     doctorFriendAvatars.get(i).setVisibility(View.INVISIBLE);
                  }
               }
            }
            
            if(doctor.fans != null)
            {
               if(doctor.fans.size() > 0)
               {
                  fansNextButton.setVisibility(View.VISIBLE);
                  fansNextButton.setOnClickListener(this);
               }
               else
               {
                  fansNextButton.setVisibility(View.INVISIBLE);
               }
               for (int i = 0; i < 5; i++)
               {
                  if (i < doctor.fans.size())
                  {
                     imageLoader.display(fansAvatars.get(i), doctor.fans.get(i).avatar, R.drawable.ic_detault_doctor_big_img);
                     fansAvatars.get(i).setOnClickListener(this);
                  }
                  else
                  {
                     fansAvatars.get(i).setVisibility(View.INVISIBLE);
                  }
               }
            }
         }
      }
      else
      {
         // A response without profile info hides the whole header.
         headerView.setVisibility(View.GONE);
      }
   }
   
   @Override
   public void onItemClick(AdapterView<?> parent, View view, int index, long l)
   {
      Intent detailIntent = new Intent(getApplicationContext(), LuntanDetailActivity.class);
      switch (currentTab) {
      case 0:
         // Position 0 is the header, so list position n maps to thread n-1; taps on the header or
         // past the tab's list are ignored.
         if (index <= createdThreads.size() && index >= 1) {
            detailIntent.putExtra("tid", createdThreads.get(index - 1).tid);
            detailIntent.putExtra("fid", createdThreads.get(index - 1).fid);
            detailIntent.putExtra("toid", createdThreads.get(index - 1).toid);
            startActivity(detailIntent);
         }
         break;
      case 1:
         if (index <= favoriteThreads.size() && index >= 1) {
            detailIntent.putExtra("tid", favoriteThreads.get(index - 1).tid);
            detailIntent.putExtra("fid", favoriteThreads.get(index - 1).fid);
            detailIntent.putExtra("toid", favoriteThreads.get(index - 1).toid);
            startActivity(detailIntent);
         }
         break;
      case 2:
         if (index <= commentThreads.size() && index >= 1) {
            // Comment items open the thread they belong to through commentTid and commentFid.
            detailIntent.putExtra("tid", commentThreads.get(index - 1).commentTid);
            detailIntent.putExtra("fid", commentThreads.get(index - 1).commentFid);
            detailIntent.putExtra("toid", commentThreads.get(index - 1).toid);
            startActivity(detailIntent);
         }
         break;
      default:
         break;
      }
   }
   
   @Override
   public void onScrollStateChanged(AbsListView absListView, int i)
   {
      // Loads the next page of the current tab when the last visible position reaches the end of
      // allThreads and that tab has not ended. For example, with 20 threads, first 12 and 8
      // visible gives 20, which is at least 19, so a load is sent.
      switch (currentTab) {
      case 0:
         if (doctor != null && lastVisibleIndex >= allThreads.size() - 1
               && !createdEnd)
         {
            setLoadState(1, -1);
            sendRequest(7);
         }
         break;
      case 1:
         if (doctor != null && lastVisibleIndex >= allThreads.size() - 1
               && !favoriteEnd)
         {
            setLoadState(1, -1);
            sendRequest(8);
         }
         break;
      case 2:
         if (doctor != null && lastVisibleIndex >= allThreads.size() - 1
               && !commentEnd)
         {
            setLoadState(1, -1);
            sendRequest(9);
         }
         break;

      default:
         break;
      }
   }
   
   @Override
   public void onScroll(AbsListView absListView, int i, int j, int k)
   {
      // First visible position plus visible count, which is one past the last visible position.
      lastVisibleIndex = i + j;
   }

   @Override
   public void onRefresh()
   {
      // Pulling up asks for the next page of the current tab (types 7 to 9), not page 1.
      switch (currentTab) {
      case 0:
         sendRequest(7);
         break;
      case 1:
         sendRequest(8);
         break;
      case 2:
         sendRequest(9);
         break;
      default:
         break;
      }
      
      setLoadState(1, -1);
   }
   
   /**
    * Resets all three tab labels to the plain color, then colors only the selected one.
    */
   private void highlightTab(RadioButton selectedTab) {
      createdTab.setTextColor(getResources().getColor(R.color.color_333333));
      favoriteTab.setTextColor(getResources().getColor(R.color.color_333333));
      commentTab.setTextColor(getResources().getColor(R.color.color_333333));
      
      selectedTab.setTextColor(getResources().getColor(R.color.color_2173ae));
   }
   
   /**
    * Tapping any tab scrolls the list back to position 0, the header, where the tab bar sits.
    */
   View.OnClickListener tabClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         switch (v.getId()) {
         case R.id.activity_personal_center_for_other_change_my_creat:
            listView.setSelection(0);
            break;
         case R.id.activity_personal_center_for_other_change_my_store:
            listView.setSelection(0);
            break;
         case R.id.activity_personal_center_for_other_change_my_replay:
            listView.setSelection(0);
            break;
         }
      }
   };
   
   /**
    * Each tab is a third of the screen wide, and the line is centered in its tab by a margin of
    * half the leftover width, clamped at 0.
    */
   private void computeIndicatorOffsets() {
      int screenWidth = ScreenInfo.getInstance(this).screenWidth;
      int indicatorWidth = (int)getResources().getDimension(R.dimen.dimen_80dp);
      // For example, a width of 1080 with an 80dp line of 240 px gives (360 - 240) / 2 = 60, so
      // the offsets are 60, 420 and 780.
      double w = (screenWidth / 3.0 - indicatorWidth) / 2;
      int temp = (int)w;
      indicatorStartOffset = temp <= 0 ? 0: (int)w;
      
      thirdScreenWidth = (int)(screenWidth / 3.0);
      twoThirdsScreenWidth = thirdScreenWidth * 2;
      
      // Index i is the line's x offset under tab i; animateIndicator reads them by tab index, so
      // they must be added in tab order.
      indicatorOffsets.add(indicatorStartOffset);
      indicatorOffsets.add(thirdScreenWidth + indicatorStartOffset);
      indicatorOffsets.add(twoThirdsScreenWidth + indicatorStartOffset);
   }
   
   private void animateIndicator(Animation anim, int preCheckedIndex, int checkedIndex) {
      // Slides the line horizontally from the previous tab's offset to the new one; the anim
      // argument is not read.
      Animation animation = new TranslateAnimation(
            indicatorOffsets.get(preCheckedIndex), indicatorOffsets.get(checkedIndex),
            0, 0);
      // fillAfter keeps the line at the end position after the 300 ms animation, so the next move
      // starts from the new tab.
      animation.setFillAfter(true);
      animation.setDuration(300);
      
      moveLineView.startAnimation(animation);
   }
   
   /**
    * Puts the given picture above the given text in emptyView; setBounds is required for
    * setCompoundDrawables to draw it.
    */
   private void showEmptyView(int textRes, int drawableRes) {
      Drawable db = getResources().getDrawable(drawableRes);
      db.setBounds(0, 0, db.getMinimumWidth(), db.getMinimumHeight());
      emptyView.setCompoundDrawables(null, db, null, null);
      emptyView.setText(textRes);
   }
   
   @Override
   protected void exitWithAnimation() {
      // An unfollow in this visit returns RESULT_CANCELED; a follow, or no change, returns
      // RESULT_OK.
      if(attentionChanged) {
         setResult(RESULT_CANCELED);
      } else {
         setResult(RESULT_OK);
      }
      
      super.exitWithAnimation();
   }

   /** 下拉刷新：重新取医生主页（请求 3），再从第一页取当前标签页的帖子 */
   private static class PullDownRefreshListener implements PullToRefreshBase.OnPullDownListener {
      private final OtherPersonalCenterActivity activity;

      PullDownRefreshListener(OtherPersonalCenterActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onPullDown() {
         // Type 3 reloads the header, and its response restarts the current tab from page 1 in
         // onMessageShown.
         activity.sendRequest(3);
      }
   }

   /** 切换标签页（发表的、收藏的、回复的帖子）：移动下划线，列表换成该页已取到的帖子，没取过的取第一页 */
   private static class TabCheckedListener implements RadioGroup.OnCheckedChangeListener {
      private final OtherPersonalCenterActivity activity;

      TabCheckedListener(OtherPersonalCenterActivity activity) {
         this.activity = activity;
      }

      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
         // The old tab index is kept so the line can slide from it to the new one.
         int previous = activity.currentTab;
         RadioButton[] tabs = {activity.createdTab, activity.favoriteTab, activity.commentTab};
         List<List<ThreadItemBean>> lists = new ArrayList<List<ThreadItemBean>>();
         lists.add(activity.createdThreads);
         lists.add(activity.favoriteThreads);
         lists.add(activity.commentThreads);
         // A snapshot of the page counters: 0 means that tab has not loaded a page yet.
         int[] pages = {activity.createdPage, activity.favoritePage, activity.commentPage};
         // currentTab changes only if checkedId matches one of the three tabs.
         for (int i = 0; i < tabs.length; i++) {
            if (tabs[i].getId() == checkedId) {
               activity.currentTab = i;
            }
         }
         activity.animateIndicator(null, previous, activity.currentTab);
         activity.highlightTab(tabs[activity.currentTab]);
         // The visible list is replaced with the new tab's threads already held, so switching back
         // to a loaded tab needs no request.
         activity.clearTabList(-1);
         activity.allThreads.addAll(lists.get(activity.currentTab));
         activity.adapter.notifyDataSetChanged();
         activity.emptyView.setVisibility(View.GONE);
         // A tab with no pages loaded gets its first-load request, 4 plus the tab index; for
         // example, the favorite tab (index 1) sends type 5.
         if (pages[activity.currentTab] == 0 && activity.doctor != null) {
            activity.sendRequest(4 + activity.currentTab);
         }
      }
   }
}
