/*
 * Shows a dialog with a five-column grid, one numbered cell per Answer and coloured by state, and
 * reports the tapped index. The dialog is dismissed before the listener runs. Only state 2
 * switches to right/wrong colouring; every other value uses the answered/unanswered scheme.
 */
package org.vv.business;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.vv.vo.Answer;

/**
 * 答题卡：题号 1..n。考试中已答为蓝色、未答为灰色；交卷后（state 2）答错为红色、答对为绿色。
 */
public class AlertExamCard {
	Context context;
	List<Answer> answers;
	int state;

	public AlertExamCard(Context context, List<Answer> answers, int state) {
		this.context = context;
		this.answers = answers;
		this.state = state;
	}

	public void show(final IExamCardListener listener) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setTitle("答题卡").create();
		GridView gridView = new GridView(context);
		gridView.setNumColumns(5);
		gridView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return answers.size();
			}

			@Override
			public Object getItem(int position) {
				return answers.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled TextView, and every property is set again below on each call,
				// so no styling from another position carries over.
				TextView tvNo = convertView == null ? new TextView(context) : (TextView) convertView;
				tvNo.setText(String.valueOf(position + 1));
				tvNo.setGravity(Gravity.CENTER);
				tvNo.setPadding(0, 20, 0, 20);
				tvNo.setTextColor(Color.WHITE);
				Answer answer = answers.get(position);
				if (state == 2) {
					tvNo.setBackgroundColor(answer.isWrong() ? 0xFFC62828 : 0xFF2E7D32);
				} else {
					// selId -1 marks an unanswered question, as in Answer.
					tvNo.setBackgroundColor(answer.getSelId() == -1 ? 0xFF9E9E9E : 0xFF1565C0);
				}
				return tvNo;
			}
		});
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dialog.dismiss();
				// position is 0-based, while the cell shows position + 1.
				listener.callback(position);
			}
		});
		dialog.setView(gridView);
		dialog.show();
	}

	public interface IExamCardListener {
		void callback(int position);
	}
}
