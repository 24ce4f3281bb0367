/*
 * Shows one of the user's own question sets (wrong questions, favorites or a purchased paper,
 * picked by questionType) one question per ViewPager page, and times the session. setViews loads
 * the list, hands it to ExamPagerAdapter and reads the first question's favorite state. From then
 * on, questions, index and collected are shared state, updated by the click handler, the page
 * listener and the nested handlers. Answers arrive through ExamMessageHandler, which colours the
 * options and locks the page. A Timer posts a tick each second to TickListener on the main thread.
 * submitExam opens ExamSubmitActivity, and its result in onActivityResult either switches the
 * adapter into analysis mode or closes the page.
 */
package com.ts.zlzs.apps.yikao.activity;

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
import com.ts.zlzs.apps.yikao.questiondb.CollectManager;
import com.ts.zlzs.config.AppCache;
import com.ixvivel.libs.util.AnimationHelper;
import com.ts.zlzs.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 我的试题详情页
 *
 */
public class ExamMyExamDetailsActivity extends BaseZlzsLoadingActivity {
    ViewPager viewPager;
    TextView timeView;
    TextView pageView;

    /**
     * 更换题卡按钮
     */
    private TextView storeView;

    /**
     * 上一题按钮
     */
    private TextView backView;
    /**
     * Built once in setViews over the questions list. Its isSubmitted flag switches between
     * answering and analysis mode, and its itemHolders are looked up by index to restyle the
     * current question's options.
     */
    ExamPagerAdapter adapter;
    /**
     * Favorites database used to check and toggle the current question's collected state; assigned
     * in setViews after the adapter is set.
     */
    CollectManager examDb;
    /**
     * Question-bank id from the intent's "sorid" extra; it scopes every favorites query and names
     * the purchased paper's database file.
     */
    String sortId;
    /**
     * 试卷名称
     */
    String title;
    /**
     * 判断是否在收藏夹
     */
    boolean collected = false;
    /**
     * 计时器
     */
    private Timer timer;
    /**
     * 本地文件路径
     */
    private String cachePath;
    /**
     * 当前题目下标
     */
    int index = 0;
    /**
     * 所有题目
     */
    ArrayList<Question> questions = new ArrayList<Question>();
    int progressTotal = 0;
    int progressDone = 0;
    int progressCount = 0;
    /**
     * From the intent's "type" extra: "1" wrong questions, "2" favorites, "3" purchased paper. Any
     * other value loads no questions and leaves the title text unchanged.
     */
    String questionType = "0";

    /**
     * 做错的题目数
     */
    private int errorCount = 0;

    /**
     * 总题目数
     */
    private int totalCount = 0;

    /**
     * 答题用时
     */
    int elapsedTime = 1;
    /**
     * 提示窗
     */
    private Dialog hintDialog;

    /**
     * Given to the adapter in setViews; each message it handles carries the correct option in arg1
     * and the wrong one in arg2.
     */
    Handler messageHandler = new ExamMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_yk_exam_continue_test_layout);
        // Directory prefix that loadExamFromDb joins with "db_exam_" + sortId + ".db", so it has
        // to be set before setViews starts a purchased-paper load.
        cachePath = AppUtils.getCachePath();
        // 初始化视图控件
        setViews();
        // Starts after setViews, so for a purchased paper the clock already runs while the
        // question bank is still being read on its own thread.
        startTimer();
    }

    @Override
    public void initVariable() {
        super.initVariable();
        Intent intent = getIntent();
        // If "type" is missing, questionType becomes null, which matches none of the branches in
        // setTitleViews or setViews.
        questionType = intent.getStringExtra("type");
        sortId = intent.getStringExtra("sorid");
        title = intent.getStringExtra("title");

    }

    @Override
    public void setTitleViews() {
        // Starts with the add icon; setViews replaces it once it knows whether the first question
        // is collected.
        titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
        if ("1".equals(questionType)) {
            titleText.setText("我的错题");
        } else if ("2".equals(questionType)) {
            titleText.setText("我的收藏");
        } else if ("3".equals(questionType)) {
            titleText.setText("我的购买");
        }
    }

    @Override
    public void setViews() {
        viewPager = (ViewPager) findViewById(R.id.Activity_continue_test_viewpager);
        backView = (TextView) findViewById(R.id.Activity_continue_test_tv_back);
        storeView = (TextView) findViewById(R.id.Activity_continue_test_tv_store);
        timeView = (TextView) findViewById(R.id.Activity_continue_test_tv_time);
        pageView = (TextView) findViewById(R.id.Activity_continue_test_tv_page);

        backView.setOnClickListener(this);
        storeView.setOnClickListener(this);
        pageView.setOnClickListener(this);

        // Keeps index and the favorite icon in step with swipes as well as with the buttons.
        viewPager.setOnPageChangeListener(new PageChangeListener(this));

        // 加载试题
        if ("1".equals(questionType)) {
            // Wrong and favorite lists load synchronously here; the purchased paper loads on a
            // background thread and fills questions later.
            questions = (ArrayList<Question>) loadWrongQuestions();

        } else if ("2".equals(questionType)) {
            questions = (ArrayList<Question>) loadFavoriteQuestions();
        } else if ("3".equals(questionType)) {
            loadPurchasedQuestions();
        }

        // Built even when the list is still empty for a purchased paper; LoadHandler later appends
        // into this same list object and asks the adapter to refresh.
        adapter = new ExamPagerAdapter(questions, this, messageHandler,
                false);
        viewPager.setAdapter(adapter);
        examDb = CollectManager.getInstance(getApplicationContext());
        // Only page 0 is checked because the pager opens there. For a purchased paper the list is
        // still empty at this point, so collected stays false until a page is selected.
        if (questions.size() != 0) {
            collected = examDb.queryCollected(sortId, questions.get(0).id, 1,
                    ZlzsApplication.instance.userInfo.uid);
        }
        if (collected)
            titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
        else
            titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        handleClick(v.getId());
    }

    /**
     * Dispatches clicks from the title bar, the bottom buttons and the submit-result views by id;
     * unlisted ids do nothing.
     */
    protected void handleClick(int id) {
        switch (id) {
            case R.id.title_iv_left: // 退出
                // The exit confirmation opens only when hintDialog is absent or hidden; a
                // confirmed exit comes back as request code 1.
                if (hintDialog == null
                        || (hintDialog != null && !hintDialog.isShowing())) {
                    confirmExit();
                }
                break;
            // Toggles the current question's favorite state, and collected changes only when the
            // database call reports success. The add icon is restored after any cancel attempt,
            // while the cancel icon appears only after a successful addCollect.
            case R.id.title_tv_right: // 收藏
                if (questions.size() != 0) {
                    if (collected) {
                        if (index < questions.size()) {
                            if (examDb.deleteCollect(sortId, questions.get(index).id,
                                    ZlzsApplication.instance.userInfo.uid, 1)) {
                                showShortToastRes(R.string.yk_cancle_stor_success);
                                collected = false;
                            }
                        }
                        titleRightText.setBackgroundResource(R.drawable.selector_title_btn_add);
                    } else {
                        if (index < questions.size()) {
                            if (examDb.addCollect(questions.get(index),
                                    "1", title, ZlzsApplication.instance.userInfo.uid)) {
                                showShortToastRes(R.string.yk_stor_success);
                                collected = true;
                                titleRightText.setBackgroundResource(R.drawable.selector_title_btn_collect_cancel);
                            }
                        }
                    }
                }
                break;
            // Same effect as choosing "0" on the result page: analysis mode, all pages redrawn,
            // back to the first question.
            case R.id.view_submit_test_look: // 查看解析
                adapter.isSubmitted = true;
                adapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
                hintDialog.dismiss();
                break;
            case R.id.Activity_continue_test_tv_back: // 上一题
                turnPage(false);
                break;
            case R.id.Activity_continue_test_tv_store: // 换题卡
                if (questions.size() != 0) {
                    // The whole list goes to the tab-card screen through AppCache under
                    // "exam_tab"; the chosen position returns under request code 0.
                    AppCache.dataCache.put("exam_tab", questions);
                    Intent i = new Intent(getApplicationContext(),
                            ExamTabActivity.class);
                    i.putExtra("type", "0");
                    startActivityForResult(i, 0);
                    overridePendingTransition(R.anim.push_bottom_in,
                            R.anim.push_no_move);
                }
                break;
            case R.id.Activity_continue_test_tv_page: // 下一题
                // Before submission, the next button on the last question submits the paper
                // instead of paging, e.g. with 5 questions at index 4. After submission it only
                // pages forward and stops at the last question.
                if (adapter.isSubmitted) {
                    turnPage(true);
                } else {
                    if (index == questions.size() - 1) {
                        submitExam();
                    } else
                        turnPage(true);
                }
                break;
            case R.id.view_submit_test_home: // 返回主界面
                finish();
                AnimationHelper.pushRightInAndOut(this);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTimer();
    }

    /**
     * 标记试题对错
     *
     * @param trueAnswer  正确答案
     * @param wrongAnswer 错误答案
     */
    final void markAnswer(int trueAnswer, int wrongAnswer) {
        // Values 1 to 5 stand for options A to E of the question at index, and any other value
        // leaves the options untouched. The correct one gets the green right icon and the wrong
        // one the red error icon, each with left padding so the text clears the icon. The wrong
        // switch runs second, so an option named by both ends up red. Example: arg1 = 2, arg2 = 4
        // marks B green and D red.
        switch (trueAnswer) {
            case 1:
                adapter.itemHolders.get(index).optionA
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                adapter.itemHolders
                        .get(index).optionA
                        .setTextColor(getResources().getColor(R.color.color_5ab822));
                adapter.itemHolders.get(index).optionA.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 2:
                adapter.itemHolders.get(index).optionB
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                adapter.itemHolders
                        .get(index).optionB
                        .setTextColor(getResources().getColor(R.color.color_5ab822));
                adapter.itemHolders.get(index).optionB.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 3:
                adapter.itemHolders.get(index).optionC
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                adapter.itemHolders
                        .get(index).optionC
                        .setTextColor(getResources().getColor(R.color.color_5ab822));
                adapter.itemHolders.get(index).optionC.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 4:
                adapter.itemHolders.get(index).optionD
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                adapter.itemHolders
                        .get(index).optionD
                        .setTextColor(getResources().getColor(R.color.color_5ab822));
                adapter.itemHolders.get(index).optionD.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 5:
                adapter.itemHolders.get(index).optionE
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_right);
                adapter.itemHolders
                        .get(index).optionE
                        .setTextColor(getResources().getColor(R.color.color_5ab822));
                adapter.itemHolders.get(index).optionE.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            default:
                break;
        }
        switch (wrongAnswer) {
            case 1:
                adapter.itemHolders.get(index).optionA
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                adapter.itemHolders
                        .get(index).optionA
                        .setTextColor(getResources().getColor(R.color.color_f13b3b));
                adapter.itemHolders.get(index).optionA.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 2:
                adapter.itemHolders.get(index).optionB
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                adapter.itemHolders
                        .get(index).optionB
                        .setTextColor(getResources().getColor(R.color.color_f13b3b));
                adapter.itemHolders.get(index).optionB.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 3:
                adapter.itemHolders.get(index).optionC
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                adapter.itemHolders
                        .get(index).optionC
                        .setTextColor(getResources().getColor(R.color.color_f13b3b));
                adapter.itemHolders.get(index).optionC.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 4:
                adapter.itemHolders.get(index).optionD
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                adapter.itemHolders
                        .get(index).optionD
                        .setTextColor(getResources().getColor(R.color.color_f13b3b));
                adapter.itemHolders.get(index).optionD.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            case 5:
                adapter.itemHolders.get(index).optionE
                        .setBackgroundResource(R.drawable.ic_yk_exam_detail_choose_error);
                adapter.itemHolders
                        .get(index).optionE
                        .setTextColor(getResources().getColor(R.color.color_f13b3b));
                adapter.itemHolders.get(index).optionE.setPadding((int) getResources()
                        .getDimension(R.dimen.dimen_35), 4, 0, 0);
                break;
            default:
                break;
        }
    }

    /**
     * 禁止选项
     */
    final void disableOptions() {
        // Locks all five options of the holder at index, so the answered question cannot be
        // changed; this relies on index still pointing at the page that sent the answer.
        adapter.itemHolders.get(index).optionA.setEnabled(false);
        adapter.itemHolders.get(index).optionB.setEnabled(false);
        adapter.itemHolders.get(index).optionC.setEnabled(false);
        adapter.itemHolders.get(index).optionD.setEnabled(false);
        adapter.itemHolders.get(index).optionE.setEnabled(false);
    }

    /**
     * 题目翻页
     *
     * @param next true:下一题 false:上一题
     */
    private void turnPage(boolean next) {
        // Moves index before the pager, so onPageSelected then sets the same value. At either end
        // the call does nothing: with 3 questions and index 2, next leaves index at 2.
        if (next) {
            if (index < questions.size() - 1) {
                index++;
                viewPager.setCurrentItem(index);
            }
        } else {
            if (index > 0) {
                index--;
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * 开始计时
     */
    private void startTimer() {
        // The TimerTask runs on the Timer's own daemon thread and only posts a message.
        // TickListener, created here on the main thread, counts and updates the view there. The
        // first tick comes after one second, then one every second.
        TickListener listener = new TickListener(this);
        TickTask tickTask = new TickTask(this, listener);
        timer = new Timer(true);
        timer.schedule(tickTask, 1000, 1000);
    }

    /**
     * 停止计时
     */
    private void stopTimer() {
        // Called after submitting and again in onDestroy; cancelling a Timer that is already
        // cancelled has no effect.
        if (timer != null)
            timer.cancel();
    }

    /**
     * 提交试卷
     */
    private void submitExam() {
        // Counts questions flagged isRight, and every other question, answered or not, counts as
        // an error. Example: 10 questions with 7 right sends total 10, error 3 and the minutes in
        // elapsedTime. The clock stops once the result screen opens, and its answer returns under
        // request code 2.
        if (!adapter.isSubmitted) {
            totalCount = questions.size();
            int count = 0;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.get(i).isRight) {
                    count++;
                }
            }
            errorCount = totalCount - count;
            Intent i = new Intent(getApplicationContext(),
                    ExamSubmitActivity.class);
            i.putExtra("total", totalCount);
            i.putExtra("error", errorCount);
            i.putExtra("time", elapsedTime);
            startActivityForResult(i, 2);
            stopTimer();
        } else {
            showShortToast("您已经提交过试卷了！");
        }
    }

    /**
     * 获取已购数据
     */
    public void loadPurchasedQuestions() {
        // The database read runs on a new thread. LoadHandler, created here on the calling thread,
        // gets the result there and dismisses the loading view.
        showLoading();
        LoadHandler handler = new LoadHandler(this);
        Thread thread = new Thread(new LoadRunnable(this, handler));
        thread.start();
    }

    /**
     * 获取本地数据，文件不存在时返回null
     */
    public List<Question> loadExamFromDb(Handler handler) {
        // Called from LoadRunnable's thread. A missing file sends arg1 = 2 and returns null, so
        // LoadRunnable sends nothing more. Otherwise each row of the question table becomes a
        // Question with id, sort, title, options ca to ce, cnum, analysis and answer. If reading
        // throws, arg1 = 2 is sent and the rows read so far are still returned.
        List<Question> list = null;
        File file = new File(cachePath + "db_exam_" + sortId + ".db");
        List<Question> loaded = new ArrayList<Question>();
        if (!file.exists()) {
            Message message = new Message();
            message.arg1 = 2;
            handler.sendMessage(message);
        } else {
            try {
                SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file,
                        null);
                Cursor cursor = db.rawQuery("select * from question", null);
                // On an empty table, moveToFirst leaves the cursor after the last row, so the loop
                // never runs and an empty list comes back.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Question question = new Question();
                    question.id = cursor.getString(cursor.getColumnIndex("id"));
                    question.sort = cursor.getString(cursor
                            .getColumnIndex("sort"));
                    question.title = cursor.getString(cursor
                            .getColumnIndex("title"));
                    question.ca = cursor.getString(cursor.getColumnIndex("ca"));
                    question.cb = cursor.getString(cursor.getColumnIndex("cb"));
                    question.cc = cursor.getString(cursor.getColumnIndex("cc"));
                    question.cd = cursor.getString(cursor.getColumnIndex("cd"));
                    question.ce = cursor.getString(cursor.getColumnIndex("ce"));
                    question.cnum = cursor.getString(cursor
                            .getColumnIndex("cnum"));
                    question.analysis = cursor.getString(cursor
                            .getColumnIndex("analysis"));
                    question.answer = cursor.getString(cursor
                            .getColumnIndex("answer"));
                    cursor.moveToNext();
                    loaded.add(question);
                }
            } catch (Exception e) {
                Message message = new Message();
                message.arg1 = 2;
                handler.sendMessage(message);
            }
            list = loaded;
        }
        return list;
    }

    /**
     * Reads the user's wrong questions for sortId (category 2 in the favorites database). It then
     * clears isTest, isRight and sets checkNum = -1 on each, so every question opens unanswered
     * and submitExam counts it wrong unless isRight is set again.
     */
    public List<Question> loadWrongQuestions() {
        showLoading();
        CollectManager examDb = CollectManager
                .getInstance(getApplicationContext());
        List<Question> list = new ArrayList<Question>();
        list = examDb.getQuestions(sortId, 2,
                ZlzsApplication.instance.userInfo.uid);
        for (int index = 0; index < list.size(); index++) {
            list.get(index).isTest = false;
            list.get(index).isRight = false;
            list.get(index).checkNum = -1;
        }
        dismissLoading();
        return list;
    }

    /**
     * Same steps as loadWrongQuestions, but for category 1, the category that queryCollected and
     * deleteCollect use in this class.
     */
    public List<Question> loadFavoriteQuestions() {
        showLoading();
        CollectManager examDb = CollectManager
                .getInstance(getApplicationContext());
        List<Question> list = new ArrayList<Question>();
        list = examDb.getQuestions(sortId, 1,
                ZlzsApplication.instance.userInfo.uid);
        for (int index = 0; index < list.size(); index++) {
            list.get(index).isTest = false;
            list.get(index).isRight = false;
            list.get(index).checkNum = -1;
        }
        dismissLoading();
        return list;
    }

    @Override
    protected void exitWithAnimation() {
        // The system back action goes through the same confirmation as the title's left button
        // instead of closing directly.
        if (hintDialog == null
                || (hintDialog != null && !hintDialog.isShowing())) {
            confirmExit();
        }
    }

    /**
     * 确定退出答题
     */
    private void confirmExit() {
        // Asks through CommonHintActivity; only a RESULT_OK under request code 1 closes this page.
        Intent intent = new Intent(this, CommonHintActivity.class);
        intent.putExtra("hints", "确定要退出答题么?");
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    // Out-of-range positions are ignored. Moving to a new page runs
                    // onPageSelected, which updates index and the favorite icon.
                    int position = data.getIntExtra("position", 0);
                    if (position < questions.size()) {
                        viewPager.setCurrentItem(position);
                    }
                    break;
                case 1:
                    finish();
                    overridePendingTransition(R.anim.push_right_in,
                            R.anim.push_right_out);
                    break;
                case 2:
                    // Type "0" enters analysis mode, "1" closes and opens YiKaoActivity, and "2"
                    // (back key on the result page) or any other value just closes; with no data
                    // the page also closes.
                    if (data != null) {
                        String type = data.getStringExtra("type");
                        if ("0".equals(type)) { // 查看解析
                            adapter.isSubmitted = true;
                            adapter.notifyDataSetChanged();
                            viewPager.setCurrentItem(0);
                        } else if ("1".equals(type)) { // 返回主界面
                            finish();
                            startActivity(new Intent(this, YiKaoActivity.class));
                            AnimationHelper.pushRightInAndOut(this);
                        } else if ("2".equals(type)) { // 返回键
                            finish();
                            AnimationHelper.pushRightInAndOut(this);
                        } else {
                            finish();
                            AnimationHelper.pushRightInAndOut(this);
                        }
                    } else {
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** 作答(ExamPagerAdapter): 标出正确和答错的选项, 锁住本题 */
    static class ExamMessageHandler extends Handler {
        private final ExamMyExamDetailsActivity activity;

        ExamMessageHandler(ExamMyExamDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Styles first, then locks; both act on the question at index, using markAnswer's
            // 1-to-5 numbering.
            activity.markAnswer(msg.arg1, msg.arg2);
            activity.disableOptions();
        }
    }

    /** 翻页: 记下当前题号, 标题栏显示本题是否已收藏 */
    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final ExamMyExamDetailsActivity activity;

        PageChangeListener(ExamMyExamDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageSelected(int position) {
            // Sets index to the shown page, including pages reached by swiping, then re-reads this
            // question's favorite state to choose the title icon.
            activity.index = position;
            activity.collected = activity.examDb.queryCollected(activity.sortId,
                    activity.questions.get(position).id, 1, ZlzsApplication.instance.userInfo.uid);
            activity.titleRightText.setBackgroundResource(activity.collected
                    ? R.drawable.selector_title_btn_collect_cancel : R.drawable.selector_title_btn_add);
        }
    }

    /** 每秒在主线程走一次答题用时 */
    static class TickListener extends Handler {
        private final ExamMyExamDetailsActivity activity;
        private int seconds;

        TickListener(ExamMyExamDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Counts ticks itself; elapsedTime holds completed minutes plus one, so 59 s gives 1
            // and 60 s gives 2. The clock shows hours, minutes and seconds, e.g. 3725 s as
            // 01:02:05.
            seconds++;
            activity.elapsedTime = seconds / 60 + 1;
            activity.timeView.setText(String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        }
    }

    /** 计时器的每秒任务 */
    static class TickTask extends java.util.TimerTask {
        private final Handler listener;

        TickTask(ExamMyExamDetailsActivity activity, Handler listener) {
            this.listener = listener;
        }

        @Override
        public void run() {
            // Runs on the Timer thread, so it touches no views and only posts an empty message to
            // the main-thread handler.
            listener.sendEmptyMessage(0);
        }
    }

    /** 已购试卷读完: 装进翻页; 读不到(arg1 = 2)时提示 */
    static class LoadHandler extends Handler {
        private final ExamMyExamDetailsActivity activity;

        LoadHandler(ExamMyExamDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Loading is dismissed for either outcome. arg1 = 2 means the bank file was missing or
            // unreadable, and nothing is added for that message.
            activity.dismissLoading();
            if (msg.arg1 == 2) {
                activity.showShortToast("题库不存在, 请重新下载");
                return;
            }
            // Appends into the list object that setViews passed to the adapter instead of
            // replacing the field, then asks the adapter to rebuild its pages.
            activity.questions.addAll((List<Question>) msg.obj);
            activity.adapter.refreshPages();
        }
    }

    /** 在后台线程读已购试卷的题库 */
    static class LoadRunnable implements Runnable {
        private final ExamMyExamDetailsActivity activity;
        private final Handler handler;

        LoadRunnable(ExamMyExamDetailsActivity activity, Handler handler) {
            this.activity = activity;
            this.handler = handler;
        }

        @Override
        public void run() {
            // A null list means the missing file was already reported; otherwise the list goes out
            // with arg1 = 1, which LoadHandler treats as success.
            List<Question> list = activity.loadExamFromDb(handler);
            if (list != null) {
                handler.sendMessage(Message.obtain(handler, 0, 1, 0, list));
            }
        }
    }
}
