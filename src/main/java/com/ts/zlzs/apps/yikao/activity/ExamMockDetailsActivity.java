/*
 * Runs a timed mock exam over a question bank stored as a local SQLite file. initVariable reads
 * the bank id, title, start page and clock from the intent. onCreate wires the views, starts a
 * one-second timer and loads the questions on a background thread. LoadRunnable reads every row
 * through queryQuestions and hands the list to LoadCallback on the main thread, which builds the
 * ExamPagerAdapter and jumps to the start page. Paging, collecting, the answer sheet and
 * submission all go through handleClick, with currentIndex, questions and detailAdapter as the
 * state shared with the nested handlers. Until the exam is submitted, progress is written on pause
 * and the question list on destroy; submitting scores the answers and opens the result screen,
 * whose reply onActivityResult handles.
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

/*
 * Activity_ExamMockDetails
 */
public class ExamMockDetailsActivity extends BaseZlzsLoadingActivity {
	ViewPager viewPager;
	private TextView tvBack;
	private TextView tvStore;
	TextView tvTime;
	TextView tvPage;

	/**
	 * Page to open once the questions load. It is only read from the intent for types other than
	 * "2", so type "2" keeps 0 and opens on the first question.
	 */
	int questionCount;
	/** 题库库包id **/
	String sortId;
	/** 题库库包名 **/
	String sortTitle;
	/**
	 * Null until LoadCallback builds it after loading. Its isSubmitted flag decides whether
	 * progress is saved and whether the page button submits.
	 */
	ExamPagerAdapter detailAdapter;
	// 数据库操作dao
	CollectManager collectDao;
	// 数据库
	SQLiteDatabase questionDb;
	// 当前练习题的页数
	int currentIndex = 0;
	/**
	 * Filled on the main thread by LoadCallback. It is shared with the adapter and the answer
	 * sheet (through AppCache), and cleared in onDestroy.
	 */
	ArrayList<Question> questions = new ArrayList<Question>();
	private Timer timer;
	// 秒,分钟，小时
	int seconds = 0, minutes = 0, hours = 0;
	// 考试类型
	String examType;

	// 是否收藏
	boolean isCollected = false;
	private Dialog dialog;
	private int errorCount = 0;
	private int totalCount = 0;
	/**
	 * Elapsed time in whole minutes, never below 1. It is recomputed on every tick and sent to the
	 * result screen.
	 */
	int usedTime = 1;

	/**
	 * Created during construction on the main thread, so answer messages posted by the adapter are
	 * handled there. It is passed to ExamPagerAdapter when LoadCallback builds it.
	 */
	Handler handler = new DetailHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.activity_yk_exam_continue_test_layout);
		setViews();
		startTimer();
		loadQuestions();
	}

	@Override
	public void initVariable() {
		super.initVariable();
		Intent intent = getIntent();
		examType = intent.getStringExtra("type");
		// Type "2" takes the bank id from "sortid" and leaves the page and clock at zero. Every
		// other type also reads the start page and clock. Integer.valueOf throws
		// NumberFormatException if any of those extras is missing or not a number.
		if ("2".equals(examType)) {
			// type为2时传过来的是sortid, 其它的为sort
			sortTitle = intent.getStringExtra("title");
			sortId = intent.getStringExtra("sortid");
		} else {
			// 模拟考试
			sortTitle = intent.getStringExtra("title");
			sortId = intent.getStringExtra("sort");
			questionCount = Integer.valueOf(intent
					.getStringExtra("number"));
			// 设置时间.
			hours = Integer.valueOf(intent
					.getStringExtra("hours"));
			seconds = Integer.valueOf(intent
					.getStringExtra("seconds"));
			minutes = Integer.valueOf(intent
					.getStringExtra("minutes"));
		}
	}

	@Override
	public void setTitleViews() {
		titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
		titleText.setText("模拟考试");
	}

	@Override
	public void setViews() {
		viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
		tvBack = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
		tvStore = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
		tvTime = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
		tvPage = (TextView) findViewById(R.id.Activity_continue_test_tv_page);
		tvBack.setOnClickListener(this);
		tvStore.setOnClickListener(this);
		tvPage.setOnClickListener(this);
		viewPager.setOnPageChangeListener(new ViewPagerListener(this));
		// On the first call detailAdapter is still null. LoadCallback sets the real adapter once
		// the questions are read.
		viewPager.setAdapter(detailAdapter);

		collectDao = CollectManager.getInstance(getApplicationContext());
		// On the first call the list is still empty, so isCollected stays false and the add icon
		// is shown. ViewPagerListener updates both for each page later.
		if (questions.size() != 0) {
			isCollected = collectDao.queryCollected(sortId
					, questions.get(0).id, 1, ZlzsApplication.instance.userInfo.uid);
		}
		if (isCollected) {
			titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
		} else {
			titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		handleClick(v.getId());
	}

	protected void handleClick(int viewId) {
		switch (viewId) {
		case R.id.title_iv_left:
			// Opens the confirmation screen under request code 1. onActivityResult finishes the
			// activity when it returns RESULT_OK.
			if (dialog == null || (dialog != null && !dialog.isShowing())) {
				showQuitDialog();
			}
			break;
		case R.id.title_tv_right:
			if (questions.size() != 0) {
				// Toggles the collected mark of the current question. A collected one is deleted;
				// otherwise it is added with type "1" under the bank title. isCollected only
				// changes when the DAO call reports success.
				if (isCollected) {
					if (currentIndex < questions.size()) {
						boolean isSuccess = collectDao
								.deleteCollect(sortId
										, questions.get(currentIndex).id
										, ZlzsApplication.instance.userInfo.uid, 1);
						if (isSuccess) {
							showShortToastRes(R.string.yk_cancle_stor_success);
							isCollected = false;
						}
					}
					titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
				} else {
					if (currentIndex < questions.size()) {
						boolean isSuccess = collectDao
								.addCollect(questions.get(currentIndex)
										, "1"
										, sortTitle
										, ZlzsApplication.instance.userInfo.uid);
						if (isSuccess) {
							showShortToastRes(R.string.yk_stor_success);
							isCollected = true;
							titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
						}
					}
				}
			}
			break;
		case R.id.Activity_continue_test_tv_back:
			turnPage(false);
			break;
		case R.id.Activity_continue_test_tv_store:
			if (questions.size() != 0) {
				// Passes the whole list through AppCache under "exam_tab" rather than the intent.
				// The answer sheet replies with a chosen "position" under request code 0.
				AppCache.dataCache.put("exam_tab", questions);
				Intent intentST = new Intent(getApplicationContext(),
						ExamTabActivity.class);
				intentST.putExtra("type", "1");
				startActivityForResult(intentST, 0);
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_no_move);
			}
			break;

		case R.id.Activity_continue_test_tv_page:
			if (detailAdapter == null) {
				break;
			}
			// After submission this button only pages forward, so the exam can't be submitted
			// twice.
			if (detailAdapter.isSubmitted) {
				turnPage(true);
				return;
			}
			// On the last question the page button submits instead of turning. For example, with
			// 50 questions, pressing it at index 49 submits.
			if (currentIndex == questions.size() - 1) {
				submitExam();
			} else {
				turnPage(true);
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
		// Unsubmitted answers are cached before the list is cleared below. The cache call must
		// come first, or it would receive an empty list.
		if (detailAdapter != null && !detailAdapter.isSubmitted) {
			ExamCacheManager.getInstance().saveQuestions(questions, getApplicationContext());
		}
		if (questions != null) {
			questions.clear();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (detailAdapter != null && !detailAdapter.isSubmitted) {
			// Saves "/&"-separated fields: sortId, page, title, "2", hours, seconds, minutes
			// (seconds before minutes). For example, bank "12", page 5, title "X", 0 h 4 min 30 s
			// gives "12/&5/&X/&2/&0/&30/&4". The file name is the user's uid followed by
			// "continue.txt".
			ExamCacheManager.getInstance().saveProgress(
					ExamMockDetailsActivity.this,
					new StringBuilder().append(sortId)
									   .append("/&")
										.append(currentIndex)
										.append("/&")
										.append(sortTitle)
										.append("/&")
										.append("2")
										.append("/&")
										.append(hours)
										.append("/&")
										.append(seconds)
										.append("/&")
										.append(minutes)
										.toString(),
					new StringBuilder().append(ZlzsApplication.instance.userInfo.uid)
											.append("continue.txt")
											.toString());
		}
	}

	private void turnPage(boolean isNext) {
		if (isNext) {
			// Moves at most one page and stops at either end. currentIndex is set here before
			// setCurrentItem, and onPageSelected then sets it again to the same value.
			if (currentIndex < questions.size() - 1) {
				currentIndex++;
				viewPager.setCurrentItem(currentIndex);
			}
		} else {
			if (currentIndex > 0) {
				currentIndex--;
				viewPager.setCurrentItem(currentIndex);
			}
		}
	}

	private void startTimer() {
		TimerTickListener listener = new TimerTickListener(
				ExamMockDetailsActivity.this);
		ExamTimerTask task = new ExamTimerTask(ExamMockDetailsActivity.this, listener);
		// A daemon Timer thread runs ExamTimerTask every 1000 ms after a 1 s delay. The listener
		// Handler is created here on the main thread, so each tick updates the clock there.
		timer = new Timer(true);
		timer.schedule(task, 1000, 1000);
	}

	private void stopTimer() {
		if (timer != null) {
			// A cancelled Timer can't be scheduled again; only startTimer creates a new one.
			timer.cancel();
		}
	}

	private void submitExam() {
		// Only reached through the page button, after detailAdapter was checked for null.
		if (!detailAdapter.isSubmitted) {
			// 未提交时可以提交,否者不能提交
			detailAdapter.isSubmitted = true;
			totalCount = questions.size();
			int rightCount = 0;
			for (int i = 0; i < questions.size(); i++) {
				if (questions.get(i).isRight) {
					rightCount++;
				}
			}
			// Every question whose isRight is false counts as an error. For example, 50 questions
			// with 42 right gives total 50 and error 8.
			errorCount = totalCount - rightCount;
			Intent intentSucmit = new Intent(getApplicationContext(),
					ExamSubmitActivity.class);
			intentSucmit.putExtra("total", totalCount);
			intentSucmit.putExtra("error", errorCount);
			intentSucmit.putExtra("time", usedTime);
			startActivityForResult(intentSucmit, 2);
			stopTimer();
			// Replaces the progress that onPause writes under the same file name with an empty
			// string.
			ExamCacheManager.getInstance().saveProgress(ExamMockDetailsActivity.this, "",
					new StringBuilder().append(ZlzsApplication.instance.userInfo.uid)
							.append("continue.txt").toString());
		} else {
			showShortToastRes(R.string.yk_you_have_submit);
		}
	}

	public void loadQuestions() {
		// The callback Handler is created here on the main thread, so LoadCallback runs there
		// while the read itself runs on a new thread.
		showLoading();
		LoadCallback callback = new LoadCallback(this);
		new Thread(new LoadRunnable(this, callback)).start();
	}

	public List<Question> queryQuestions(Handler hand) {
		List<Question> smodels = null;
		// Runs on the loader thread. The bank file path comes from StorageUtils with sortId as a
		// number. If the file is missing, this posts arg1 = 2 and returns null, so LoadRunnable
		// sends nothing more.
		File file = new File(StorageUtils.getDBPath(0, KeyboardUtils.string2int(sortId)));
		List<Question> loaded = new ArrayList<Question>();
		if (!file.exists()) {
			Message msg = new Message();
			msg.arg1 = 2;
			hand.sendMessage(msg);
		} else {
			// The database is left open here; LoadRunnable closes it after a non-null result.
			questionDb = null;
			try {
				questionDb = SQLiteDatabase.openOrCreateDatabase(file, null);
				Cursor c = questionDb.rawQuery("select * from question", null);
				// Each row of the question table becomes one Question, in cursor order. With no
				// rows, moveToFirst fails, isAfterLast is true and the list stays empty.
				c.moveToFirst();
				while (!c.isAfterLast()) {
					Question model = new Question();
					model.id = c.getString(c.getColumnIndex("id"));
					model.sort = c.getString(c.getColumnIndex("sort"));
					model.title = c.getString(c.getColumnIndex("title"));
					model.ca = c.getString(c.getColumnIndex("ca"));
					model.cb = c.getString(c.getColumnIndex("cb"));
					model.cc = c.getString(c.getColumnIndex("cc"));
					model.cd = c.getString(c.getColumnIndex("cd"));
					model.ce = c.getString(c.getColumnIndex("ce"));
					model.cnum = c.getString(c.getColumnIndex("cnum"));
					model.analysis = c.getString(c.getColumnIndex("analysis"));
					model.answer = c.getString(c.getColumnIndex("answer"));
					c.moveToNext();
					loaded.add(model);
				}
			} catch (Exception e) {
				// Any failure while opening or reading posts arg1 = 2, but the rows read so far
				// are still returned.
				Message msg = new Message();
				msg.arg1 = 2;
				hand.sendMessage(msg);
			}
			smodels = loaded;
		}
		return smodels;
	}

	/**
	 * @param answer 正确答案 1=A，2=B，3=C，4=D，5=E
	 * @param answerIndex 选择的答案
	 */
	final void highlightAnswer(int answer, int answerIndex) {
		// The first switch marks the correct option with the right-answer background and green
		// text. The second marks the chosen option with its pressed letter and blue text, and
		// restores the other four through resetOption. Both work on the holder at currentIndex, so
		// currentIndex must match the page the answer came from. Values outside 1 to 5 skip that
		// switch.
		switch (answer) {
		case 1:
			detailAdapter.itemHolders.get(currentIndex).optionA
					.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			detailAdapter.itemHolders.get(currentIndex).optionA.setTextColor(getResources()
					.getColor(R.color.color_5ab822));
			// Padding is set again after each background change because a new background drawable
			// can replace a view's padding.
			detailAdapter.itemHolders
					.get(currentIndex).optionA
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			break;
		case 2:
			detailAdapter.itemHolders.get(currentIndex).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			detailAdapter.itemHolders.get(currentIndex).optionB.setTextColor(getResources()
					.getColor(R.color.color_5ab822));
			detailAdapter.itemHolders
					.get(currentIndex).optionB
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			break;
		case 3:
			detailAdapter.itemHolders.get(currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			detailAdapter.itemHolders.get(currentIndex).optionC.setTextColor(getResources()
					.getColor(R.color.color_5ab822));
			detailAdapter.itemHolders
					.get(currentIndex).optionC
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			break;
		case 4:
			detailAdapter.itemHolders.get(currentIndex).optionD
					.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			detailAdapter.itemHolders.get(currentIndex).optionD.setTextColor(getResources()
					.getColor(R.color.color_5ab822));
			detailAdapter.itemHolders
					.get(currentIndex).optionD
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			break;
		case 5:
			detailAdapter.itemHolders.get(currentIndex).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
			detailAdapter.itemHolders.get(currentIndex).optionE.setTextColor(getResources()
					.getColor(R.color.color_5ab822));
			detailAdapter.itemHolders
					.get(currentIndex).optionE
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			break;
		default:
			break;
		}
		// answerIndex uses the same 1 to 5 = A to E mapping. Any other value, such as 0, leaves
		// the options as the first switch left them.
		switch (answerIndex) {
		case 1:
			detailAdapter.itemHolders.get(currentIndex).optionA
					.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_a_press);
			detailAdapter.itemHolders.get(currentIndex).optionA.setTextColor(getResources()
					.getColor(R.color.color_3991d0));
			detailAdapter.itemHolders
					.get(currentIndex).optionA
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionB, 2);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionC, 3);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionD, 4);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionE, 5);
			break;
		case 2:
			detailAdapter.itemHolders.get(currentIndex).optionB
					.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_b_press);
			detailAdapter.itemHolders.get(currentIndex).optionB.setTextColor(getResources()
					.getColor(R.color.color_3991d0));
			detailAdapter.itemHolders
					.get(currentIndex).optionB
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionA, 1);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionC, 3);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionD, 4);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionE, 5);
			break;
		case 3:
			detailAdapter.itemHolders.get(currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_c_press);
			detailAdapter.itemHolders.get(currentIndex).optionC.setTextColor(getResources()
					.getColor(R.color.color_3991d0));
			detailAdapter.itemHolders
					.get(currentIndex).optionC
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionA, 1);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionB, 2);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionD, 4);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionE, 5);
			break;
		case 4:
			detailAdapter.itemHolders.get(currentIndex).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_d_press);
			detailAdapter.itemHolders.get(currentIndex).optionD.setTextColor(getResources()
					.getColor(R.color.color_3991d0));
			detailAdapter.itemHolders
					.get(currentIndex).optionD
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionA, 1);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionB, 2);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionC, 3);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionE, 5);
			break;
		case 5:
			detailAdapter.itemHolders.get(currentIndex).optionE
					.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_e_press);
			detailAdapter.itemHolders.get(currentIndex).optionE.setTextColor(getResources()
					.getColor(R.color.color_3991d0));
			detailAdapter.itemHolders
					.get(currentIndex).optionE
					.setPadding(
							(int) getResources().getDimension(
									R.dimen.dimen_35),
							(int) getResources()
									.getDimension(R.dimen.dimen_2), 0, 0);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionA, 1);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionC, 3);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionD, 4);
			resetOption(detailAdapter.itemHolders.get(currentIndex).optionB, 2);
			break;

		default:
			break;
		}
	}

	private void resetOption(TextView v, int icIndex) {
		// Restores the unselected look: the option's own letter background, dark text and the same
		// padding. Null views are skipped. An icIndex outside 1 to 5 keeps the current background
		// but still resets colour and padding.
		if (v != null) {
			switch (icIndex) {
			case 1:
				v.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_a);
				break;
			case 2:
				v.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_b);
				break;
			case 3:
				v.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_c);
				break;
			case 4:
				v.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_d);
				break;
			case 5:
				v.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_iteme_e);
				break;
			}
			v.setTextColor(getResources().getColor(R.color.color_333333));
			v.setPadding((int) getResources().getDimension(R.dimen.dimen_35),
					(int) getResources().getDimension(R.dimen.dimen_2), 0, 0);
		}
	}

	@Override
	protected void exitWithAnimation() {
		// Back navigation asks for confirmation instead of closing right away.
		if (dialog == null || (dialog != null && !dialog.isShowing())) {
			showQuitDialog();
		}
	}

	private void showQuitDialog() {
		Intent intent = new Intent(this, CommonHintActivity.class);
		// Request code 1: a RESULT_OK reply finishes the activity.
		intent.putExtra("hints", "" + "确定要退出答题么?");
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK replies are handled; a cancelled sub-screen leaves the exam as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				// Reply from the answer sheet: jump to the chosen question if it is in range.
				// onPageSelected then updates currentIndex and the collect icon.
				int askPostion = data.getIntExtra("position", 0);
				if (askPostion < questions.size()) {
					viewPager.setCurrentItem(askPostion);
				}
				break;
			case 1:
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
				break;
			case 2:// 重新考试或关闭
				if (data != null) {
					String finishType = data.getStringExtra("type");
					// Type "0" keeps submitted mode and redraws all pages from the first. "1"
					// opens YiKaoActivity without finishing this one. "2", any other value or no
					// data finishes. Setting isSubmitted makes onPause and onDestroy skip saving.
					if ("0".equals(finishType)) {
						// 重新考试
						detailAdapter.isSubmitted = true;
						detailAdapter.notifyDataSetChanged();
						viewPager.setCurrentItem(0);

					} else if ("1".equals(finishType)) {
						// 退出到考试分类
						detailAdapter.isSubmitted = true;
						Intent intentZ = new Intent(this, YiKaoActivity.class);
						startActivity(intentZ);
						AnimationHelper.pushRightInAndOut(this);
					} else if ("2".equals(finishType)) {
						finish();
						AnimationHelper.pushRightInAndOut(this);
					} else {

						detailAdapter.isSubmitted = true;
						finish();
						AnimationHelper.pushRightInAndOut(this);
					}

				} else {
					detailAdapter.isSubmitted = true;
					finish();
					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				}
				break;
			}
		}
	}

	/** 作答(ExamPagerAdapter): 标出本题的答案和选中的选项 */
	static class DetailHandler extends Handler {
		private final ExamMockDetailsActivity activity;

		DetailHandler(ExamMockDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the correct answer (1 to 5) sent by the adapter. The chosen option is
			// read from the current question's checkNum.
			activity.highlightAnswer(msg.arg1, activity.questions.get(activity.currentIndex).checkNum);
		}
	}

	/** 翻页: 记下当前题号, 标题栏显示本题是否已收藏 */
	static class ViewPagerListener extends ViewPager.SimpleOnPageChangeListener {
		private final ExamMockDetailsActivity activity;

		ViewPagerListener(ExamMockDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps currentIndex in step with swipes as well as button turns, and rereads the
			// collected state of the question now shown.
			activity.currentIndex = position;
			activity.isCollected = activity.collectDao.queryCollected(activity.sortId,
					activity.questions.get(position).id, 1, ZlzsApplication.instance.userInfo.uid);
			activity.titleRightText.setBackgroundResource(activity.isCollected
					? R.drawable.selector_title_btn_collect_cancel : R.drawable.selector_title_btn_add);
		}
	}

	/** 每秒在主线程走一次答题用时(时:分:秒) */
	static class TimerTickListener extends Handler {
		private final ExamMockDetailsActivity activity;

		TimerTickListener(ExamMockDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ExamMockDetailsActivity a = activity;
			// Seconds roll into minutes and minutes into hours at 60. For example, 01:02:59 ticks
			// to seconds 0 and minutes 3, and shows "01:03:00".
			if (++a.seconds == 60) {
				a.seconds = 0;
				if (++a.minutes == 60) {
					a.minutes = 0;
					a.hours++;
				}
			}
			// Whole minutes only, at least 1. For example, 1 h 3 min gives 63, and 0 h 0 min 20 s
			// gives 1.
			a.usedTime = Math.max(1, a.hours * 60 + a.minutes);
			a.tvTime.setText(String.format("%02d:%02d:%02d", a.hours, a.minutes, a.seconds));
		}
	}

	/** 计时器的每秒任务 */
	static class ExamTimerTask extends java.util.TimerTask {
		private final Handler listener;

		ExamTimerTask(ExamMockDetailsActivity activity, Handler listener) {
			this.listener = listener;
		}

		@Override
		public void run() {
			// Runs on the Timer's thread, so it only posts an empty message to the main-thread
			// Handler.
			listener.sendEmptyMessage(0);
		}
	}

	/** 题库读完: 装进翻页, 翻到上次答到的题; 读不到(arg1 = 2)时提示 */
	static class LoadCallback extends Handler {
		private final ExamMockDetailsActivity activity;

		LoadCallback(ExamMockDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.dismissLoading();
			// arg1 = 2 means the bank file is missing or unreadable; the list is then never
			// installed.
			if (msg.arg1 == 2) {
				activity.showShortToast("题库不存在, 请重新下载");
				return;
			}
			activity.questions.addAll((List<Question>) msg.obj);
			activity.detailAdapter = new ExamPagerAdapter(activity.questions, activity, activity.handler, false);
			activity.viewPager.setAdapter(activity.detailAdapter);
			// Opens on the page given by questionCount when it is in range. For example, "number"
			// = 10 with 100 questions starts on the 11th question, and an out-of-range value keeps
			// page 0.
			if (activity.questionCount < activity.questions.size()) {
				activity.currentIndex = activity.questionCount;
				activity.viewPager.setCurrentItem(activity.questionCount);
			}
		}
	}

	/** 在后台线程读题库 */
	static class LoadRunnable implements Runnable {
		private final ExamMockDetailsActivity activity;
		private final Handler handler;

		LoadRunnable(ExamMockDetailsActivity activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			// On success this closes the database and sends what = 0 and arg1 = 1 with the list. A
			// null list from a missing file sends nothing here, since queryQuestions already
			// posted the failure.
			List<Question> list = activity.queryQuestions(handler);
			if (list != null && activity.questionDb != null) {
				activity.questionDb.close();
				handler.sendMessage(Message.obtain(handler, 0, 1, 0, list));
			}
		}
	}
}
