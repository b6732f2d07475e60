/*
 * Reuses AlertExamCard in its non-exam state by building one unanswered Answer per Exam, so every
 * cell looks unanswered, then forwards the chosen index to this class's own listener type.
 */
package org.vv.business;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.vv.vo.Answer;
import org.vv.vo.Exam;

/**
 * 题目列表的题号卡，与答题卡相同的网格，点选后回调位置（从 0 开始）
 */
public class AlertSkipCard {
	Context context;
	List<Exam> exams;

	public AlertSkipCard(Context context, List<Exam> exams) {
		this.context = context;
		this.exams = exams;
	}

	public void show(final IExamCardListener listener) {
		List<Answer> answers = new ArrayList<Answer>();
		for (int i = 0; i < exams.size(); i++) {
			answers.add(new Answer(-1, false));
		}
		new AlertExamCard(context, answers, 0).show(new AlertExamCard.IExamCardListener() {
			@Override
			public void callback(int position) {
				listener.callback(position);
			}
		});
	}

	public interface IExamCardListener {
		void callback(int position);
	}
}
