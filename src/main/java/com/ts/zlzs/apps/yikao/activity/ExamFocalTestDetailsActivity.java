/*
 * Runs a timed practice exam over questions read from a local SQLite question bank chosen by the
 * "sortid" extra, one question per ViewPager page. onCreate wires the views and starts a
 * one-second Timer whose task posts to a main-thread Handler that advances the clock. It then
 * reads the bank on a worker thread and hands the list back through QuestionLoadCallback, which
 * builds the ExamPagerAdapter. The adapter reports answers to LoadHandler2, which colours and
 * locks the page and records missed questions under collect type "2". Submitting counts wrong
 * answers and opens a result screen whose reply decides the next step; leaving unsubmitted caches
 * the questions and progress.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ZlzsApplication;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.ts.zlzs.BaseZlzsLoadingActivity;
import com.ts.zlzs.R;
import com.ts.zlzs.ui.index.download.CommonHintActivity;
import com.ts.zlzs.apps.yikao.adapter.ExamPagerAdapter;
import com.ts.zlzs.apps.yikao.bean.Question;
import com.ts.zlzs.apps.yikao.cachestore.ExamCacheManager;
import com.ts.zlzs.apps.yikao.questiondb.CollectManager;
import com.ts.zlzs.config.AppCache;
import com.ixvivel.libs.util.AnimationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * The nested static listener classes below read and write this activity's package-private fields
 * directly, so those fields are the state shared between the timer, loader and pager callbacks.
 */
public class ExamFocalTestDetailsActivity extends BaseZlzsLoadingActivity {

	/**
	 * Pager backing list, filled once on the main thread by QuestionLoadCallback and cleared in
	 * onDestroy.
	 */
	ArrayList<Question> questions = new ArrayList<Question>();
	ExamPagerAdapter adapter;
	TextView timeText;
	TextView pageText;
	/**
	 * Index of the page on screen, kept in step by both turnPage and
	 * PageChangeListener3.onPageSelected.
	 */
	int position = 0;
	String title;
	private TextView backText;
	private TextView storeText;
	ViewPager viewPager;
	int correctCount = 0;
	int wrongCount = 0;
	/**
	 * Seconds since the timer started, incremented once per tick by TickListener2.
	 */
	int timeSpent = 0;
	private String type = "0";
	private int errorCount = 0;
	private int totalCount = 0;
	/**
	 * Whole minutes passed to the submit screen, recomputed as timeSpent / 60 + 1, so 59 s gives 1
	 * and 60 s gives 2.
	 */
	int elapsedTime = 1;
	/**
	 * Opened by the worker thread in loadQuestionsFromDb and closed by QuestionLoadRunnable once
	 * reading ends.
	 */
	SQLiteDatabase database;
	CollectManager collectManager;
	/**
	 * True when the current question is in the user's collection under type 1; drives the title
	 * button icon.
	 */
	boolean issroge;
	String sortId;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yk_exam_continue_test_layout);
		// Runs before initVariable and loadQuestions, so at this point the question list is empty
		// and the extras are not yet read.
		setViews();
		// The clock starts before loading, so time spent reading the bank counts toward timeSpent.
		startTimer();
		initVariable();
		loadQuestions();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		title = intent.getStringExtra("title");
		sortId = intent.getStringExtra("sortid");
	}

	@Override
	public void setTitleViews() {
		titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
		// "0", "1" and "2" pick the title text; any other value leaves the title as it was.
		if("0".equals(type)){
			titleText.setText(R.string.focal_test);
		}else if("1".equals(type)){
			titleText.setText(R.string.year_test);
		}else if("2".equals(type)){
			titleText.setText(R.string.yk_coutinue_test);
		}
	  
	}


	@Override
	public void setViews() {
		viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
		backText = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
		storeText = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
		timeText = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
		pageText = (TextView) findViewById(R.id.Activity_continue_test_tv_page);
		
	 
		backText.setOnClickListener(this);
		storeText.setOnClickListener(this);
		pageText.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new PageChangeListener3(this));
		collectManager = CollectManager.getInstance(getApplicationContext());
		// Skipped when the list is empty, which is the case when called from onCreate, so issroge
		// keeps false and the add icon shows.
		if(questions.size()!=0){
		 	issroge=collectManager.queryCollected(sortId ,questions.get(0).id, 1, ZlzsApplication.instance.userInfo.uid);
		}
		
		if(issroge){
			titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
			
		}else{
			  titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
		}
	}
	 

	@Override
	public void onClick(View view) {
		super.onClick(view);
		handleClick(view.getId());
	}

	protected void handleClick(int id) {
		switch (id) {
		case R.id.title_iv_left:
			// Opens the quit confirmation unless a dialog is already showing; confirmation returns
			// as request 1.
			if (exitDialog == null || (exitDialog != null && !exitDialog.isShowing())) {
				showQuitHint();
			}
			break;
		case R.id.Activity_continue_test_tv_back:
			turnPage(false);
			break;
		case R.id.Activity_continue_test_tv_store:
			if(questions.size()!=0){
				// The list travels through AppCache under "exam_tab"; the chosen page comes back
				// as request 0 with a "position" extra.
				AppCache.dataCache.put("exam_tab", questions);
				Intent stIntent = new Intent(getApplicationContext(), ExamTabActivity.class);
				stIntent.putExtra("type", "0");
				startActivityForResult(stIntent, 0);
				overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
			}
			break;

		case R.id.Activity_continue_test_tv_page:
			if (adapter == null) {
				break;
			}
			// After submission the page button only moves forward and never submits again.
			if (adapter.isSubmitted) {
				// submitted
				turnPage(true);
			} else {
				// On the last unsubmitted page the same button submits instead of paging.
				if (position == questions.size() - 1) {
					// last page
					submitExam();
				} else {
					turnPage(true);
				}
			}
			break;
		case R.id.title_tv_right:
			if (questions.size() != 0) {
				// Type 1 is the user's own collection, separate from the type "2" entries
				// LoadHandler2 writes for wrong answers.
				if (issroge) {
					if (position < questions.size()) {
						if (collectManager.deleteCollect(sortId, questions.get(position).id, ZlzsApplication.instance.userInfo.uid, 1)) {
							showShortToastRes(R.string.yk_cancle_stor_success);
							issroge = false; // store flag
						}
					}
					
					titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
				} else {
					if (position < questions.size()) {
						if (collectManager.addCollect(questions.get(position), "1", title, ZlzsApplication.instance.userInfo.uid)) {
							showShortToastRes(R.string.yk_stor_success);
							issroge = true; // store flag
							titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopTimer();
		// Progress is saved only for unsubmitted exams; fields are joined by "/&" as sortId,
		// position, title, "1", hours, seconds, minutes, so timeSpent 3725 writes hours 1, seconds
		// 5, minutes 2.
		if (adapter != null && !adapter.isSubmitted) {
			// cache current question list
			ExamCacheManager.getInstance().saveQuestions(questions, getApplicationContext());
            //save exam record
			ExamCacheManager.getInstance().saveProgress(this,
					sortId + "/&" + position + "/&" + title + "/&" + "1" + "/&" + timeSpent / 3600 + "/&"
							+ timeSpent % 60 + "/&" + timeSpent / 60 % 60, ZlzsApplication.instance.userInfo.uid+"continue.txt");
		}
		// Clears the list after it has been cached above.
		if(questions!=null){
			questions.clear();
		}
	}

	/**
	 * mark the answer
	 * 
	 * @param correct
	 *            the correct option index
	 * @param selected
	 *            the selected option index
	 */
	final void markAnswer(int correct, int selected) {
		// Option indices run 1 to 5 for A to E; the correct option gets the green style, and
		// values outside 1..5 such as 0 change nothing.
		switch (correct) {
		case 1:
			adapter.itemHolders.get(position).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			adapter.itemHolders.get(position).optionA.setTextColor(getResources().getColor(R.color.color_5ab822));
			adapter.itemHolders.get(position).optionA.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 2:
			adapter.itemHolders.get(position).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);;
			adapter.itemHolders.get(position).optionB.setTextColor(getResources().getColor(R.color.color_5ab822));
			adapter.itemHolders.get(position).optionB.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 3:
			adapter.itemHolders.get(position).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			adapter.itemHolders.get(position).optionC.setTextColor(getResources().getColor(R.color.color_5ab822));
			adapter.itemHolders.get(position).optionC.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 4:
			adapter.itemHolders.get(position).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			adapter.itemHolders.get(position).optionD.setTextColor(getResources().getColor(R.color.color_5ab822));
			adapter.itemHolders.get(position).optionD.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 5:
			adapter.itemHolders.get(position).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			adapter.itemHolders.get(position).optionE.setTextColor(getResources().getColor(R.color.color_5ab822));
			adapter.itemHolders.get(position).optionE.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		}
		// The selected option is styled after the correct one, so if both indices were equal the
		// red error style would be the one left showing.
		switch (selected) {
		case 1:
			adapter.itemHolders.get(position).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			adapter.itemHolders.get(position).optionA.setTextColor(getResources().getColor(R.color.color_f13b3b));
			adapter.itemHolders.get(position).optionA.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 2:
			adapter.itemHolders.get(position).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			adapter.itemHolders.get(position).optionB.setTextColor(getResources().getColor(R.color.color_f13b3b));
			adapter.itemHolders.get(position).optionB.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 3:
			adapter.itemHolders.get(position).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			adapter.itemHolders.get(position).optionC.setTextColor(getResources().getColor(R.color.color_f13b3b));
			adapter.itemHolders.get(position).optionC.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 4:
			adapter.itemHolders.get(position).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			adapter.itemHolders.get(position).optionD.setTextColor(getResources().getColor(R.color.color_f13b3b));
			adapter.itemHolders.get(position).optionD.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		case 5:
			adapter.itemHolders.get(position).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
			adapter.itemHolders.get(position).optionE.setTextColor(getResources().getColor(R.color.color_f13b3b));
			adapter.itemHolders.get(position).optionE.setPadding((int) getResources().getDimension(R.dimen.dimen_35), 4, 0, 0);
			break;
		}
	}

	/** disable the options of the current question */
	final void disableOptions() {
		// Locks all five options of the current page so an answered question cannot be answered
		// again.
		adapter.itemHolders.get(position).optionA.setEnabled(false);
		adapter.itemHolders.get(position).optionB.setEnabled(false);
		adapter.itemHolders.get(position).optionC.setEnabled(false);
		adapter.itemHolders.get(position).optionD.setEnabled(false);
		adapter.itemHolders.get(position).optionE.setEnabled(false);
	}

	private void turnPage(boolean forward) {
		if (forward) {
			// Bounds keep position within 0..size-1; position is changed before setCurrentItem,
			// and onPageSelected then sets it to the same value.
			if (position < questions.size() - 1) {
				viewPager.setCurrentItem(++position);
			}
		} else {
			if (position > 0) {
				viewPager.setCurrentItem(--position);
			}
		}

	}

	private Timer timer;

	private void startTimer() {
		TickListener2 tickListener = new TickListener2(this);
		TimerTickTask ttTask = new TimerTickTask(this, tickListener);
		// A daemon Timer; first tick after one second, then every second until stopTimer cancels
		// it.
		timer = new Timer(true);
		timer.schedule(ttTask, 1000, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	/** submit exam **/
	private void submitExam() {
		// isSubmitted is set before the result screen opens, so a second call only shows the
		// already-submitted toast.
		if (!adapter.isSubmitted) {
			adapter.isSubmitted = true;
			totalCount = questions.size();
			int rxCount = 0;
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).isRight) {
					rxCount++;
				}
			}
			// Every question not marked isRight counts as an error, including unanswered ones: 20
			// questions with 17 right gives error 3.
			errorCount = totalCount - rxCount;
			Intent intent = new Intent(getApplicationContext(), ExamSubmitActivity.class);
			intent.putExtra("total", totalCount);
			intent.putExtra("error", errorCount);
			// Sends the minute count, not the raw seconds.
			intent.putExtra("time", elapsedTime);
			startActivityForResult(intent, 2);
			stopTimer();
			// clear continue test file
			ExamCacheManager.getInstance().saveProgress(this, "", ZlzsApplication.instance.userInfo.uid+"continue.txt");
		} else {
			showShortToastRes(R.string.yk_you_have_submit);
		}
	}

	public void loadQuestions() {
		// Reads the extras again, which onCreate already did just before.
		initVariable();
		// The callback Handler is created here on the main thread, so its handleMessage runs there
		// and may touch views.
		QuestionLoadCallback callback = new QuestionLoadCallback(this);
		Thread thread = new Thread(new QuestionLoadRunnable(this, callback));
		thread.start();
	}

	Handler loadHandler = new LoadHandler2(this);

	/**
	 * load questions
	 * 
	 * @param handler
	 *            receives a message with arg1 = 2 on failure
	 * @return the questions, or null if the database file does not exist
	 */
	public ArrayList<Question> loadQuestionsFromDb(android.os.Handler handler) {
		ArrayList<Question> result = null;
		// The bank file path comes from sortId converted to a number by KeyboardUtils.string2int.
		File file = new File(
				StorageUtils.getDBPath(0, (long) (KeyboardUtils.string2int(sortId))));
		ArrayList<Question> list = new ArrayList<Question>();
		// A missing file sends the failure message (arg1 = 2) and returns null, so
		// QuestionLoadRunnable posts nothing more.
		if (!file.exists()) {
			Message msg = new Message();
			msg.arg1 = 2;
			handler.sendMessage(msg);
		} else {
			// Reset so QuestionLoadRunnable can tell whether the database was opened.
			database = null;
			try {
				database = SQLiteDatabase.openOrCreateDatabase(file, null);
				// Reads every row of the question table in cursor order; each row becomes one
				// Question in the same order.
				Cursor cursor = database.rawQuery("select * from question", null);
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Question q = new Question();
					q.id = cursor.getString(cursor.getColumnIndex("id"));
					q.sort = cursor.getString(cursor.getColumnIndex("sort"));
					q.title = cursor.getString(cursor.getColumnIndex("title"));
					q.ca = cursor.getString(cursor.getColumnIndex("ca"));
					q.cb = cursor.getString(cursor.getColumnIndex("cb"));
					q.cc = cursor.getString(cursor.getColumnIndex("cc"));
					q.cd = cursor.getString(cursor.getColumnIndex("cd"));
					q.ce = cursor.getString(cursor.getColumnIndex("ce"));
					q.cnum = cursor.getString(cursor.getColumnIndex("cnum"));
					q.analysis = cursor.getString(cursor.getColumnIndex("analysis"));
					q.answer = cursor.getString(cursor.getColumnIndex("answer"));
					cursor.moveToNext();
					list.add(q);
				}
			} catch (Exception e) {
				Message msg = new Message();
				msg.arg1 = 2;
				handler.sendMessage(msg);
			}
			result = list;
		}
		return result;
	}

	
	// 退出
	private Dialog exitDialog;

	@Override
	protected void exitWithAnimation() {
		// Back navigation routes through the same quit confirmation as the title back button.
		if (exitDialog == null || (exitDialog != null && !exitDialog.isShowing())) {
			showQuitHint();
		}
	}

	/** show quit hint */
	private void showQuitHint() {
		Intent intent = new Intent(this, CommonHintActivity.class);
		intent.putExtra("hints", "" + "确定要退出答题么?");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 1 is the quit confirmation from showQuitHint.
			case 1:
				// quit this activity
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				break;
			// Request 0 is the question picker; an out-of-range position is ignored, and
			// setCurrentItem triggers onPageSelected to update position.
			case 0:
				int ps = data.getIntExtra("position", 0);
				if (ps < questions.size()) {
					this.viewPager.setCurrentItem(ps);
				}
				break;
			// Request 2 is the submit result screen opened by submitExam.
			case 2:

				if (data != null) {
					String  typed=data.getStringExtra("type");
					 
					// Type "0" reviews the exam: pages are rebuilt in submitted mode and the pager
					// returns to the first question.
					if("0".equals(typed)){ 
						adapter.isSubmitted = true;
						adapter.refreshPages();
						viewPager.setCurrentItem(0);
					}else if("1".equals(typed)){
						// Type "1" opens YiKaoActivity without finishing this activity.
						startActivity(new Intent(this, YiKaoActivity.class));
						AnimationHelper.pushRightInAndOut(this);
					}else if("2".equals(typed)){
						// Setting isSubmitted before finish makes onDestroy skip caching the
						// progress.
						adapter.isSubmitted = true;
						finish();
						AnimationHelper.pushRightInAndOut(this); 
					
					} else {
						adapter.isSubmitted = true;
						finish();
						AnimationHelper.pushRightInAndOut(this);
					 
					}

				} else {
					adapter.isSubmitted = true;
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
				}

				break;
			}
		}
	}

	/** 翻页: 记下当前题号, 标题栏显示本题是否已收藏 */
	static class PageChangeListener3 extends ViewPager.SimpleOnPageChangeListener {
		private final ExamFocalTestDetailsActivity activity;

		PageChangeListener3(ExamFocalTestDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Updates the shared position and re-queries the type 1 collection state for the newly
			// shown question.
			activity.position = position;
			activity.issroge = activity.collectManager.queryCollected(activity.sortId,
					activity.questions.get(position).id, 1, ZlzsApplication.instance.userInfo.uid);
			activity.titleRightText.setBackgroundResource(activity.issroge
					? R.drawable.selector_title_btn_collect_cancel : R.drawable.selector_title_btn_add);
		}
	}

	/** 每秒在主线程走一次答题用时 */
	static class TickListener2 extends Handler {
		private final ExamFocalTestDetailsActivity activity;

		TickListener2(ExamFocalTestDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; 3725 seconds shows "01:02:05" and sets elapsedTime to 3725
			// / 60 + 1 = 63.
			int s = ++activity.timeSpent;
			activity.elapsedTime = s / 60 + 1;
			activity.timeText.setText(String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60));
		}
	}

	/** 计时器的每秒任务 */
	static class TimerTickTask extends java.util.TimerTask {
		private final Handler listener;

		TimerTickTask(ExamFocalTestDetailsActivity activity, Handler listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// Runs on the Timer thread, so it only posts an empty message and leaves view updates
			// to TickListener2.
			listener.sendEmptyMessage(0);
		}
	}

	/** 题库读完: 装进翻页; 读不到(arg1 = 2)时提示 */
	static class QuestionLoadCallback extends Handler {
		private final ExamFocalTestDetailsActivity activity;

		QuestionLoadCallback(ExamFocalTestDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A failed load shows a toast and builds no adapter, leaving the pager empty.
			if (msg.arg1 == 2) {
				activity.showShortToast("题库不存在, 请重新下载");
				return;
			}
			// Appends to the existing list, then creates the adapter with loadHandler so answer
			// events reach LoadHandler2.
			activity.questions.addAll((List<Question>) msg.obj);
			activity.adapter = new ExamPagerAdapter(activity.questions, activity, activity.loadHandler, false);
			activity.viewPager.setAdapter(activity.adapter);
		}
	}

	/** 在后台线程读题库 */
	static class QuestionLoadRunnable implements Runnable {
		private final ExamFocalTestDetailsActivity activity;
		private final Handler handler;

		QuestionLoadRunnable(ExamFocalTestDetailsActivity activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			List<Question> list = activity.loadQuestionsFromDb(handler);
			// Posts the list only after closing the database; a null list or an unopened database
			// posts nothing.
			if (list != null && activity.database != null) {
				activity.database.close();
				// Sends what 0, arg1 1, arg2 0 with the list as obj; arg1 is not 2, so the
				// callback treats it as success.
				handler.sendMessage(Message.obtain(handler, 0, 1, 0, list));
			}
		}
	}

	/** 作答(ExamPagerAdapter): 标出正确和答错的选项, 锁住本题; 答错的题记入错题本 */
	static class LoadHandler2 extends Handler {
		private final ExamFocalTestDetailsActivity activity;

		LoadHandler2(ExamFocalTestDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the correct option index and arg2 the selected one, both 1 to 5 as
			// markAnswer expects.
			activity.markAnswer(msg.arg1, msg.arg2);
			activity.disableOptions();
			// A nonzero selected index stores the current question under collect type "2" with the
			// exam title.
			if (msg.arg2 != 0) {
				activity.collectManager.addCollect(activity.questions.get(activity.position), "2", activity.title,
						ZlzsApplication.instance.userInfo.uid);
			}
		}
	}
}
