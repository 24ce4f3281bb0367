/*
 * Shows one question per page and lets the user answer it once. instantiateItem inflates a page,
 * wires each of the five option views to an OptionClickListener, and stores the page's holder by
 * position. A click marks the Question as answered, shows its analysis and posts a message to the
 * caller's Handler. Together, isSubmitted and each question's isTest decide whether options can be
 * clicked and whether the analysis is shown. refreshPages makes every page rebuild, so a change to
 * isSubmitted takes effect.
 */
package com.ts.zlzs.apps.yikao.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.ts.zlzs.R;
import com.ts.zlzs.apps.yikao.bean.Question;

import java.util.List;

/**
 * 答题页的题目翻页: 每页一道题(题干, 选项 A-E, 解析). 点一个选项记下作答, 显示解析, 再交给答题页的 Handler:
 * arg1 为正确答案(1-5), arg2 为答错时选中的选项(答对为 0).
 */
public class ExamPagerAdapter extends PagerAdapter {
	/** 已交卷: 各页显示解析, 选项不再可点 */
	public boolean isSubmitted;
	/** 各页的选项视图, 按题目下标 */
	public SparseArray<ItemHolder> itemHolders = new SparseArray<ItemHolder>();
	private final List<Question> questions;
	private final Context context;
	private final Handler handler;

	public ExamPagerAdapter(List<Question> questions, Context context, Handler handler, boolean isSubmitted) {
		this.questions = questions;
		this.context = context;
		this.handler = handler;
		this.isSubmitted = isSubmitted;
	}

	public static class ItemHolder {
		public TextView title, optionA, optionB, optionC, optionD, optionE, analysis;
	}

	@Override
	public int getCount() {
		return questions.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes notifyDataSetChanged destroy and re-create every live page, which is
		// how refreshPages redraws after submission.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_yk_exam_pager, container, false);
		ItemHolder holder = new ItemHolder();
		holder.title = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_title);
		holder.optionA = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_a);
		holder.optionB = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_b);
		holder.optionC = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_c);
		holder.optionD = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_d);
		holder.optionE = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_e);
		holder.analysis = (TextView) view.findViewById(R.id.adapter_exam_pager_tv_analysis);
		Question question = questions.get(position);
		holder.title.setText((position + 1) + ". " + question.title);
		TextView[] options = {holder.optionA, holder.optionB, holder.optionC, holder.optionD, holder.optionE};
		String[] texts = {question.ca, question.cb, question.cc, question.cd, question.ce};
		for (int i = 0; i < options.length; i++) {
			options[i].setText((char) ('A' + i) + ". " + texts[i]);
			// An option with null or empty text is hidden, so a question with only four choices
			// shows A to D.
			options[i].setVisibility(texts[i] == null || texts[i].length() == 0 ? View.GONE : View.VISIBLE);
			// Options are disabled once the exam is submitted or this question has been answered.
			options[i].setEnabled(!isSubmitted && !question.isTest);
			// Each listener gets a 1-based option number, from 1 for A to 5 for E.
			options[i].setOnClickListener(new OptionClickListener(this, question, holder, i + 1));
		}
		showAnalysis(holder, question);
		// Holders are stored by position and removed in destroyItem, so itemHolders has only the
		// pages the pager currently keeps.
		itemHolders.put(position, holder);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
		itemHolders.remove(position);
	}

	/** 交卷后重绘各页(显示解析) */
	public void refreshPages() {
		notifyDataSetChanged();
	}

	void showAnalysis(ItemHolder holder, Question question) {
		// The analysis text is set in every case but is shown only after submission or after an
		// answer.
		holder.analysis.setVisibility(isSubmitted || question.isTest ? View.VISIBLE : View.GONE);
		holder.analysis.setText("答案: " + question.answer + "\n解析: " + question.analysis);
	}

	/** 选项 A-E 为 1-5 */
	static int optionOf(String answer) {
		// Reads only the first character, ignoring case, so "c" and "CD" both give 3. Null or
		// empty gives 0, which matches no option.
		return answer == null || answer.length() == 0 ? 0 : Character.toUpperCase(answer.charAt(0)) - 'A' + 1;
	}

	static class OptionClickListener implements View.OnClickListener {
		private final ExamPagerAdapter adapter;
		private final Question question;
		private final ItemHolder holder;
		private final int option;

		OptionClickListener(ExamPagerAdapter adapter, Question question, ItemHolder holder, int option) {
			this.adapter = adapter;
			this.question = question;
			this.holder = holder;
			this.option = option;
		}

		@Override
		public void onClick(View v) {
			// An answered page's views stay enabled until the page is rebuilt, so this check is
			// what keeps the first answer final.
			if (adapter.isSubmitted || question.isTest) {
				return;
			}
			int right = optionOf(question.answer);
			// The choice is written to the Question held in the caller's list, so the caller sees
			// it without a separate callback.
			question.checkNum = option;
			question.isTest = true;
			question.isRight = option == right;
			adapter.showAnalysis(holder, question);
			// If the answer is B and the user clicks D, the message carries what 0, arg1 2 and
			// arg2 4. A click on B sends arg2 0.
			adapter.handler.sendMessage(Message.obtain(adapter.handler, 0, right, question.isRight ? 0 : option));
		}
	}
}
