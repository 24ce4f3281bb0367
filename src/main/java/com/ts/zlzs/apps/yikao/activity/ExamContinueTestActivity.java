/*
 * Resumes an unfinished mock exam. Questions come from a downloaded SQLite question bank chosen by
 * the sort code and are shown one per page in a ViewPager, while a one-second timer keeps counting
 * the elapsed time restored from the intent. onCreate binds the views, starts the timer and reads
 * the bank on a background thread. The read list returns through QuestionLoadHandler, which builds
 * the adapter and jumps to the saved question. The adapter reports each answer through
 * ExamTestHandler, which marks the options and records wrong answers. Unsubmitted progress is
 * saved on pause and the questions are cached on destroy. Submitting counts wrong answers and
 * opens the submit screen.
 */
package com.ts.zlzs.apps.yikao.activity;

import com.ixvivel.libs.util.KeyboardUtils;
import com.ts.zlzs.download.StorageUtils;
import com.ts.zlzs.ZlzsApplication;
import android.app.Activity;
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
import com.ts.zlzs.apps.yikao.bean.Question;
import com.ts.zlzs.apps.yikao.cachestore.ExamCacheManager;
import com.ts.zlzs.config.AppCache;
import com.ixvivel.libs.util.AnimationHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**********************************************
 * 模拟考试-继续答题界面。
 *
 *
 **********************************************/

public class ExamContinueTestActivity extends BaseZlzsLoadingActivity {
    /**
     * The same store serves two purposes: the title button adds questions with type "1", and
     * ExamTestHandler records wrongly answered questions with type "2".
     */
    com.ts.zlzs.apps.yikao.questiondb.CollectManager questionDbHelper; // 数据库帮助类
    /**
     * Opened by readQuestions on the loader thread, and closed by QuestionLoader only after a list
     * has been returned.
     */
    SQLiteDatabase database;
    ViewPager viewPager; // 用于显示题目的view
    private TextView backView; // 上一页按钮
    private TextView storeView; // 题目选项卡按钮
    TextView timeView; // 时间
    TextView pageView; // 下一页或提交按钮
    com.ts.zlzs.apps.yikao.adapter.ExamPagerAdapter pagerAdapter; // 继续答题的适配器

    /**
     * Index of the question on screen. turnPage, PageChangeListener2, QuestionLoadHandler and the
     * tab result keep it in step with the ViewPager. Marking answers and collecting both act on
     * the question at this index.
     */
    int currentIndex = 0; // 默认为0
    /**
     * Filled on the main thread by QuestionLoadHandler. The same list object goes to the adapter
     * and, through AppCache, to the tab screen. It is cleared in onDestroy.
     */
    ArrayList<Question> questions = new ArrayList<Question>(); // 装载题目和答案的数据
    private Dialog exitDialog;

    private Timer timer;

    String sort; // 考试类型
    String examTitle; // 考试的题库类名
    /**
     * Parsed from the "number" extra. QuestionLoadHandler uses it as the index to resume at, but
     * only when it is below the number of loaded questions.
     */
    int questionNumber; // 试题数量
    /**
     * The elapsed time starts from the intent extras and is advanced once per second by
     * TimerTaskHolder; onPause saves it with the progress.
     */
    int seconds = 0;
    int minutes = 0;
    int hours = 0;
    /**
     * Whether the current question is in the collection; it decides which icon the title's right
     * button shows and whether a tap adds or removes.
     */
    boolean isCollected = false;
    int errorCount = 0; // 错题数量
    int totalCount = 0; // 总数
    /**
     * Elapsed whole minutes, never less than 1. It is recomputed on each tick and sent to the
     * submit screen.
     */
    int usedTime = 1;
    /**
     * Created along with the activity, so it handles answer messages from the adapter on the main
     * thread.
     */
    Handler handler = new ExamTestHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yk_exam_continue_test_layout);
        // Views must be bound before the timer starts, because every tick writes timeView. They
        // must also be bound before loading, because QuestionLoadHandler sets the adapter on
        // viewPager.
        setViews();
        startTimer();
        loadQuestions();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        examTitle = intent.getStringExtra("title");
        sort = intent.getStringExtra("sort");
        // Every numeric extra must be present and hold a decimal integer; a missing or malformed
        // one makes Integer.valueOf throw NumberFormatException.
        questionNumber = Integer.valueOf(intent.getStringExtra("number"));
        hours = Integer.valueOf(intent.getStringExtra("hours"));
        seconds = Integer.valueOf(intent.getStringExtra("seconds"));
        minutes = Integer.valueOf(intent.getStringExtra("minutes"));
    }

    @Override
    public void setTitleViews() {
        titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
        titleText.setText(R.string.yk_coutinue_test);
    }

    @Override
    public void setViews() {
        questionDbHelper = com.ts.zlzs.apps.yikao.questiondb.CollectManager.getInstance(getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
        backView = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
        storeView = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
        timeView = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
        pageView = (TextView) findViewById(R.id.Activity_continue_test_tv_page);

        backView.setOnClickListener(this);
        storeView.setOnClickListener(this);
        pageView.setOnClickListener(this);
        viewPager.setOnPageChangeListener(new PageChangeListener2(this));
        // The collected state is only queried when questions are already present; otherwise
        // isCollected keeps its current value and the icon follows that value.
        if (questions.size() != 0) {
            isCollected = questionDbHelper.queryCollected(sort, questions.get(0).id,
                    1, ZlzsApplication.instance.userInfo.uid);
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
        onViewClicked(v.getId());
    }

    protected void onViewClicked(int viewId) {
        switch (viewId) {
            case R.id.Activity_continue_test_tv_back:
                turnPage(false);
                break;
            case R.id.Activity_continue_test_tv_store:
                if (questions.size() != 0) {
                    // The tab screen gets the list through the shared AppCache. It returns the
                    // chosen position under request code 0.
                    AppCache.dataCache.put("exam_tab", questions);
                    Intent intent = new Intent(getApplicationContext(), ExamTabActivity.class);
                    intent.putExtra("type", "0");
                    startActivityForResult(intent, 0);
                    overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_move);
                }
                break;
            case R.id.Activity_continue_test_tv_page:
                // 下一页或提交按钮
                if (pagerAdapter == null) {
                    // Until the bank has loaded there is no adapter, so the button does nothing.
                    break;
                }
                // After submission the button only pages forward. Before submission, the last
                // question submits instead: with 10 questions, a tap at index 9 calls submitExam.
                if (pagerAdapter.isSubmitted) {
                    turnPage(true);
                } else {
                    if (currentIndex == questions.size() - 1) {
                        submitExam();
                    } else {
                        turnPage(true);
                    }
                }
                break;
            case R.id.title_iv_left:
                // A new exit prompt is only opened when no dialog is currently showing.
                if (exitDialog == null || (exitDialog != null && !exitDialog.isShowing())) {
                    showExitHint();
                }
                break;
            case R.id.title_tv_right:
                if (questions.size() != 0) {
                    if (isCollected) {
                        // 取消收藏
                        if (currentIndex < questions.size()) {
                            // A successful removal uses the same question type "1" and the same
                            // user ID that addCollect and queryCollected use.
                            if (questionDbHelper.deleteCollect(sort, questions.get(currentIndex).id,
                                    ZlzsApplication.instance.userInfo.uid, 1)) {
                                showShortToastRes(R.string.yk_cancle_stor_success);
                                isCollected = false;
                            }
                        }
                        titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
                    } else {
                        if (currentIndex < questions.size()) {
                            if (questionDbHelper.addCollect(questions.get(currentIndex), "1",
                                    examTitle, ZlzsApplication.instance.userInfo.uid)) {
                                showShortToastRes(R.string.yk_stor_success);
                                isCollected = true;
                                titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
                            }
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
        // Only an exam that has not been submitted caches its questions with their answers. This
        // must happen before the clear below empties the shared list.
        if (pagerAdapter != null) {
            if (!pagerAdapter.isSubmitted) {
                // 未提交考试，进行缓存数据;
                ExamCacheManager.getInstance().saveQuestions(questions, getApplicationContext());
            }
        }
        if (questions != null) {
            questions.clear();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Fields are joined with "/&" in this order: sort, index, title, "1", hours, seconds,
        // minutes. For example, sort "12" at index 5 with title "X" after 0 h 2 min 30 s is saved
        // as "12/&5/&X/&1/&0/&30/&2" in the user's "continue.txt" file.
        if (pagerAdapter != null && !pagerAdapter.isSubmitted) {
            // 未提交的考试，缓存答题进度
            ExamCacheManager.getInstance().saveProgress(this, sort + "/&" +
                            currentIndex + "/&" + examTitle + "/&"
                            + "1" + "/&" + hours + "/&" + seconds + "/&" + minutes,
                    ZlzsApplication.instance.userInfo.uid + "continue.txt");
        }
    }

    /**
     * 答案提交后，显示正确或错误答案。
     */
    final void markAnswer(int answer, int isRightAnswer) {
        // Options are numbered 1 to 5 for A to E. The answer option is painted with the right
        // drawable in green. Any other value, including 0, matches no case and leaves the options
        // unchanged. The current page's holder must already exist in itemHolders.
        switch (answer) {
            case 1:
                pagerAdapter.itemHolders.get(currentIndex).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                pagerAdapter.itemHolders.get(currentIndex).optionA.setTextColor(getResources().getColor(R.color.color_5ab822));
                pagerAdapter.itemHolders.get(currentIndex).optionA.setPadding(70, 4, 0, 0);
                break;
            case 2:
                pagerAdapter.itemHolders.get(currentIndex).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                pagerAdapter.itemHolders.get(currentIndex).optionB.setTextColor(getResources().getColor(R.color.color_5ab822));
                pagerAdapter.itemHolders.get(currentIndex).optionB.setPadding(70, 4, 0, 0);
                break;
            case 3:
                pagerAdapter.itemHolders.get(currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                pagerAdapter.itemHolders.get(currentIndex).optionC.setTextColor(getResources().getColor(R.color.color_5ab822));
                pagerAdapter.itemHolders.get(currentIndex).optionC.setPadding(70, 4, 0, 0);
                break;
            case 4:
                pagerAdapter.itemHolders.get(currentIndex).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                pagerAdapter.itemHolders.get(currentIndex).optionD.setTextColor(getResources().getColor(R.color.color_5ab822));
                pagerAdapter.itemHolders.get(currentIndex).optionD.setPadding(70, 4, 0, 0);
                break;
            case 5:
                pagerAdapter.itemHolders.get(currentIndex).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                pagerAdapter.itemHolders.get(currentIndex).optionE.setTextColor(getResources().getColor(R.color.color_5ab822));
                pagerAdapter.itemHolders.get(currentIndex).optionE.setPadding(70, 4, 0, 0);
                break;
        }

        // The second argument is painted with the error drawable in red. ExamTestHandler treats 0
        // as no wrong choice, so nothing is painted red in that case.
        switch (isRightAnswer) {
            case 1:
                pagerAdapter.itemHolders.get(currentIndex).optionA.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                pagerAdapter.itemHolders.get(currentIndex).optionA.setTextColor(getResources().getColor(R.color.color_f13b3b));
                pagerAdapter.itemHolders.get(currentIndex).optionA.setPadding(70, 4, 0, 0);
                break;
            case 2:
                pagerAdapter.itemHolders.get(currentIndex).optionB.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                pagerAdapter.itemHolders.get(currentIndex).optionB.setTextColor(getResources().getColor(R.color.color_f13b3b));
                pagerAdapter.itemHolders.get(currentIndex).optionB.setPadding(70, 4, 0, 0);
                break;
            case 3:
                pagerAdapter.itemHolders.get(currentIndex).optionC.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                pagerAdapter.itemHolders.get(currentIndex).optionC.setTextColor(getResources().getColor(R.color.color_f13b3b));
                pagerAdapter.itemHolders.get(currentIndex).optionC.setPadding(70, 4, 0, 0);
                break;
            case 4:
                pagerAdapter.itemHolders.get(currentIndex).optionD.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                pagerAdapter.itemHolders.get(currentIndex).optionD.setTextColor(getResources().getColor(R.color.color_f13b3b));
                pagerAdapter.itemHolders.get(currentIndex).optionD.setPadding(70, 4, 0, 0);
                break;
            case 5:
                pagerAdapter.itemHolders.get(currentIndex).optionE.setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                pagerAdapter.itemHolders.get(currentIndex).optionE.setTextColor(getResources().getColor(R.color.color_f13b3b));
                pagerAdapter.itemHolders.get(currentIndex).optionE.setPadding(70, 4, 0, 0);
                break;
        }
    }

    /**
     * All five options of the current question are locked, so an answered question cannot be
     * answered again.
     */
    final void disableOptions() {
        pagerAdapter.itemHolders.get(currentIndex).optionA.setEnabled(false);
        pagerAdapter.itemHolders.get(currentIndex).optionB.setEnabled(false);
        pagerAdapter.itemHolders.get(currentIndex).optionC.setEnabled(false);
        pagerAdapter.itemHolders.get(currentIndex).optionD.setEnabled(false);
        pagerAdapter.itemHolders.get(currentIndex).optionE.setEnabled(false);
    }

    /**
     * The index is clamped to the range 0 to size−1; with an empty list, neither direction moves.
     * setCurrentItem also fires onPageSelected, which refreshes the collected icon.
     */
    private void turnPage(boolean isNextPage) {
        if (isNextPage) {
            if (currentIndex < questions.size() - 1) {
                currentIndex = currentIndex + 1;
                viewPager.setCurrentItem(currentIndex);
            }
        } else {
            if (currentIndex > 0) {
                currentIndex = currentIndex - 1;
                viewPager.setCurrentItem(currentIndex);
            }
        }
    }

    //开启计时器
    private void startTimer() {
        // This Handler is created on the main thread, so its ticks run there. The timer thread
        // only posts to it and never touches views itself.
        TimerTaskHolder holder = new TimerTaskHolder(this);
        TickTask2 tickTask = new TickTask2(this, holder);
        // The Timer runs as a daemon. Its first tick comes one second after scheduling and later
        // ticks come every second.
        timer = new Timer(true);
        timer.schedule(tickTask, 1000, 1000);
    }

    //停止计时器
    private void stopTimer() {
        // A cancelled Timer cannot be rescheduled, so startTimer always creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 提交考试，跳转到提交界面。
     */
    private void submitExam() {
        // Submission happens at most once. Setting isSubmitted first also stops onPause and
        // onDestroy from caching progress. With 20 questions and 17 marked right, errorCount is 3.
        if (!pagerAdapter.isSubmitted) {
            pagerAdapter.isSubmitted = true;
            totalCount = questions.size();
            int rightCount = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isRight) {
                    rightCount++;
                }
            }
            errorCount = totalCount - rightCount;
            Intent intent = new Intent(getApplicationContext(), ExamSubmitActivity.class);
            intent.putExtra("total", totalCount);
            intent.putExtra("error", errorCount);
            intent.putExtra("time", usedTime);
            startActivityForResult(intent, 2);
            // The clock stops at submission. The progress file is overwritten with an empty
            // string, so this exam is no longer saved as in progress.
            stopTimer();
            ExamCacheManager.getInstance().saveProgress(this, "", ZlzsApplication.instance.userInfo.uid + "continue.txt");
        } else {
            showShortToastRes(R.string.yk_you_have_submit);
        }
    }

    public void loadQuestions() {
        // The loading dialog stays up until QuestionLoadHandler receives either the list or the
        // failure message.
        showLoading(); // 显示加载框

        QuestionLoadHandler questionHandler = new QuestionLoadHandler(this);
        new Thread(new QuestionLoader(this, questionHandler)).start();

    }

    /**
     * This runs on the loader thread. A missing bank file sends arg1 = 2 and returns null. An
     * exception while reading also sends arg1 = 2 but still returns the questions read so far.
     */
    public List<Question> readQuestions(Handler handler) {
        List<Question> questions = new ArrayList<Question>();
        // The bank's file path is derived from the sort code.
        File file = new File(StorageUtils.getDBPath(0, (long) KeyboardUtils.string2int(sort)));
        if (!file.exists()) {
            Message message = new Message();
            message.arg1 = 2;
            handler.sendMessage(message);
            return null;
        } else {
            database = null;
            try {
                database = SQLiteDatabase.openOrCreateDatabase(file, null);

                // Rows are read in the order the query returns them, and each column is looked up
                // by name.
                Cursor cursor = database.rawQuery("select * from question", null);
                cursor.moveToFirst();
                Question question = null;
                while (!cursor.isAfterLast()) {
                    question = new Question();
                    question.id = cursor.getString(cursor.getColumnIndex("id"));
                    question.sort = cursor.getString(cursor.getColumnIndex("sort"));
                    question.title = cursor.getString(cursor.getColumnIndex("title"));
                    question.ca = cursor.getString(cursor.getColumnIndex("ca"));
                    question.cb = cursor.getString(cursor.getColumnIndex("cb"));
                    question.cc = cursor.getString(cursor.getColumnIndex("cc"));
                    question.cd = cursor.getString(cursor.getColumnIndex("cd"));
                    question.ce = cursor.getString(cursor.getColumnIndex("ce"));
                    question.cnum = cursor.getString(cursor.getColumnIndex("cnum"));
                    question.analysis = cursor.getString(cursor.getColumnIndex("analysis"));
                    question.answer = cursor.getString(cursor.getColumnIndex("answer"));
                    cursor.moveToNext();
                    questions.add(question);
                }
            } catch (Exception e) {
                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);
            }
        }
        return questions;
    }

    @Override
    protected void exitWithAnimation() {
        // Back navigation goes through the same confirmation prompt as the title's left button.
        if (exitDialog == null || (exitDialog != null && !exitDialog.isShowing())) {
            showExitHint();
        }
    }

    private void showExitHint() {
        Intent intent = new Intent(this, CommonHintActivity.class);
        String hint = "";
        intent.putExtra("hints", hint + "确定要退出答题么?");
        // Request code 1: when the prompt returns RESULT_OK, onActivityResult finishes this
        // screen.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled. Request code 0 is the tab screen, 1 is the exit prompt and 2
        // is the submit screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // 综合选项卡
                    int position = data.getIntExtra("position", 0);
                    // The position is range-checked before paging. The page change then updates
                    // currentIndex through PageChangeListener2.
                    if (position < questions.size()) {
                        viewPager.setCurrentItem(position);
                    }
                    break;
                case 1:
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    break;
                case 2:
                    // 考试提交界面回调
                    if (data != null) {
                        String callbackType = data.getStringExtra("type");
                        // Each branch sets isSubmitted, so leaving the screen never caches a
                        // finished exam. Type "0" redraws every page in review mode and returns to
                        // the first question.
                        if ("0".equals(callbackType)) {
                            // 查看解析
                            pagerAdapter.isSubmitted = true;
                            pagerAdapter.refreshPages();
                            viewPager.setCurrentItem(0);
                        } else if ("1".equals(callbackType)) {
                            // 考试系统
                            pagerAdapter.isSubmitted = true;
                            startActivity(new Intent(this, YiKaoActivity.class));
                            AnimationHelper.pushRightInAndOut(this);
                        } else if ("2".equals(callbackType)) {
                            // 主界面
                            pagerAdapter.isSubmitted = true;
                            finish();
                            AnimationHelper.pushRightInAndOut(this);
                        } else {
                            pagerAdapter.isSubmitted = true;
                            finish();
                            AnimationHelper.pushRightInAndOut(this);
                        }
                    } else {
                        pagerAdapter.isSubmitted = true;
                        finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    break;
            }
        }
    }

    /** 题库读完: 装进翻页, 翻到上次答到的题; 读不到(arg1 = 2)时提示 */
    static class QuestionLoadHandler extends Handler {
        /**
         * Created in loadQuestions on the main thread, so the list is added and the adapter
         * attached on the UI thread.
         */
        private final ExamContinueTestActivity activity;

        QuestionLoadHandler(ExamContinueTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // The loading dialog is dismissed before the failure check, so it also closes when the
            // bank is missing.
            activity.dismissLoading();
            if (msg.arg1 == 2) {
                activity.showShortToast("题库不存在, 请重新下载");
                return;
            }
            // msg.obj is the list that QuestionLoader attached to its message.
            activity.questions.addAll((List<Question>) msg.obj);
            activity.pagerAdapter = new com.ts.zlzs.apps.yikao.adapter.ExamPagerAdapter(activity.questions, activity,
                    activity.handler, false);
            activity.viewPager.setAdapter(activity.pagerAdapter);
            // This resumes at the saved index. With 30 questions and questionNumber 7 the exam
            // opens at index 7; with a value of 30 or more it stays at 0.
            if (activity.questionNumber < activity.questions.size()) {
                activity.currentIndex = activity.questionNumber;
                activity.viewPager.setCurrentItem(activity.questionNumber);
            }
        }
    }

    /** 在后台线程读题库 */
    static class QuestionLoader implements Runnable {
        private final ExamContinueTestActivity activity;
        private final Handler handler;

        QuestionLoader(ExamContinueTestActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run() {
            List<Question> list = activity.readQuestions(handler);
            // The list is only delivered when a list was returned and the database was opened. It
            // arrives with what 0, arg1 1 and the list as obj.
            if (list != null && activity.database != null) {
                activity.database.close();
                handler.sendMessage(Message.obtain(handler, 0, 1, 0, list));
            }
        }
    }

    /** 作答(ExamPagerAdapter): 标出正确和答错的选项, 锁住本题; 答错的题记入错题本 */
    static class ExamTestHandler extends Handler {
        private final ExamContinueTestActivity activity;

        ExamTestHandler(ExamContinueTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // arg1 is the option to mark as right. arg2 is the option to mark as wrong, or 0 when
            // there is none.
            activity.markAnswer(msg.arg1, msg.arg2);
            activity.disableOptions();
            // A wrong answer is stored under type "2", using the question at currentIndex.
            if (msg.arg2 != 0) {
                activity.questionDbHelper.addCollect(activity.questions.get(activity.currentIndex), "2",
                        activity.examTitle, ZlzsApplication.instance.userInfo.uid);
            }
        }
    }

    /** 翻页: 记下当前题号, 标题栏显示本题是否已收藏 */
    static class PageChangeListener2 extends ViewPager.SimpleOnPageChangeListener {
        private final ExamContinueTestActivity activity;

        PageChangeListener2(ExamContinueTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Swipes update currentIndex as well, so button turns and swipes stay in agreement.
            // The list must already be loaded, because the question at position is read directly.
            activity.currentIndex = position;
            activity.isCollected = activity.questionDbHelper.queryCollected(activity.sort,
                    activity.questions.get(position).id, 1, ZlzsApplication.instance.userInfo.uid);
            activity.titleRightText.setBackgroundResource(activity.isCollected
                    ? R.drawable.selector_title_btn_collect_cancel : R.drawable.selector_title_btn_add);
        }
    }

    /** 每秒在主线程走一次答题用时(时:分:秒) */
    static class TimerTaskHolder extends Handler {
        private final ExamContinueTestActivity activity;

        TimerTaskHolder(ExamContinueTestActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            ExamContinueTestActivity a = activity;
            // Seconds carry into minutes and minutes into hours. For example, 00:59:59 ticks to
            // 01:00:00.
            if (++a.seconds == 60) {
                a.seconds = 0;
                if (++a.minutes == 60) {
                    a.minutes = 0;
                    a.hours++;
                }
            }
            // Seconds are dropped and the result is at least 1. For example, 1 h 5 min 40 s gives
            // 65, and the first 59 seconds give 1.
            a.usedTime = Math.max(1, a.hours * 60 + a.minutes);
            a.timeView.setText(String.format("%02d:%02d:%02d", a.hours, a.minutes, a.seconds));
        }
    }

    /** 计时器的每秒任务 */
    static class TickTask2 extends java.util.TimerTask {
        private final Handler holder;

        TickTask2(ExamContinueTestActivity activity, Handler holder) {
            this.holder = holder;
        }

        @Override
        public void run() {
            // Only a signal is posted from the timer thread; the counting happens in
            // TimerTaskHolder on the main thread.
            holder.sendEmptyMessage(0);
        }
    }
}
