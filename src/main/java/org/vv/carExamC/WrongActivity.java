/*
 * Pages through the questions DBManager returns as wrong answers, one at a time, showing the
 * question, an optional image and its options with the correct one pre-checked. onCreate wires the
 * buttons, then a worker thread loads the list and posts INIT_DATA, whose handler calls
 * fillControls on the main thread. currentPos indexes exams and is moved by next, previous, the
 * skip card and delete. fillControls rebuilds every view from exams.get(currentPos) and resets
 * which navigation buttons are enabled. Delete and favorite write to DBManager and then update the
 * in-memory list to match.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertInfo;
import org.vv.business.AlertSkipCard;
import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class WrongActivity extends Activity {
	private static final int INIT_DATA = 0x1000;

	Button btnPrevious;
	Button btnNext;
	Button btnSkip;
	Button btnAnswerDesc;
	Button btnFavorite;
	Button btnBack;

	ImageButton ibDelete;
	ImageView ivLogo;
	TextView tvQuestion;
	RadioGroup rdgOption;
	RadioButton[] rbs;
	/**
	 * Index into exams, kept between 0 and size-1 while the list is non-empty. It can reach -1
	 * after the last item is deleted, which fillControls tolerates because it returns early on an
	 * empty list.
	 */
	int currentPos = 0;
	/**
	 * Starts empty so clicks before loading see size 0. The worker thread then replaces the whole
	 * list.
	 */
	List<Exam> exams = new ArrayList<Exam>();
	int screenWidth;
	/**
	 * Display density, read once in onCreate and used by dip2px.
	 */
	float scale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wrong);

		if (System.currentTimeMillis() > 1509870655192L)
			new GDTBanner(this);
		
		Commons.packageName = this.getPackageName();
		scale = this.getResources().getDisplayMetrics().density;

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		ibDelete = (ImageButton) findViewById(R.id.btn_delete);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnAnswerDesc = (Button) findViewById(R.id.btn_desc);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
		// Browsing starts at index 0, so there is nothing before it.
		btnPrevious.setEnabled(false);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
		});
		ibDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The buttons work before the loader thread has delivered the list; until then
				// there is nothing to act on.
				if (exams.size() == 0)
					return;
				DBManager.getInstance(WrongActivity.this).removeWrong(
						exams.get(currentPos));
				exams.remove(currentPos);

				Toast.makeText(WrongActivity.this, "已清除错题记录",
						Toast.LENGTH_SHORT).show();
				// Keeps the index in range after a removal. With 3 items at index 2, removing one
				// leaves size 2, so the index drops to 1. At any earlier index, the next item
				// slides into the current slot.
				if (currentPos == exams.size())
					currentPos--;
				fillControls();
			}
		});
		btnSkip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The card dialog gets the same list. Its callback sets the chosen position and
				// redraws.
				AlertSkipCard alertSkipCard = new AlertSkipCard(
						WrongActivity.this, exams);
				alertSkipCard.show(new AlertSkipCard.IExamCardListener() {
					@Override
					public void callback(int position) {
						currentPos = position;
						fillControls();
					}
				});
			}
		});
		btnAnswerDesc.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (exams.size() == 0)
					return;
				Exam exam = exams.get(currentPos);
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(WrongActivity.this, "解答", exam.getAnswerDesc());
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (exams.size() == 0)
					return;
				currentPos += 1;
				// Clamps to the last index. With 5 items at index 3, the index becomes 4 and stays
				// 4 on further taps.
				if (currentPos >= exams.size() - 1)
					currentPos = exams.size() - 1;
				btnPrevious.setEnabled(true);
				fillControls();
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentPos -= 1;
				// Clamps at 0. fillControls then re-disables previous when the index is 0.
				if (currentPos < 1)
					currentPos = 0;
				btnNext.setEnabled(true);
				fillControls();
			}
		});
		btnFavorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (exams.size() == 0)
					return;
				Exam exam = exams.get(currentPos);
				// Toggles from the in-memory flag. The database, the icon and the flag are all
				// updated, so the next tap reverses the action.
				if (exam.getFavorite() == 1) {
					DBManager.getInstance(WrongActivity.this).removeFavorite(
							exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
					Toast.makeText(WrongActivity.this,
							"已取消收藏", Toast.LENGTH_SHORT).show();
					exam.setFavorite(0);
				} else {
					DBManager.getInstance(WrongActivity.this).addFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
					Toast.makeText(WrongActivity.this,
							"添加到收藏夹", Toast.LENGTH_SHORT).show();
					exam.setFavorite(1);
				}
			}
		});

		new Thread(new Runnable() {
			@Override
			public void run() {
				// exams is assigned before INIT_DATA is posted, so the handler reads the loaded
				// list.
				exams = DBManager.getInstance(WrongActivity.this)
						.getAllExamsByWrong();
				handler.sendEmptyMessage(INIT_DATA);
			}
		}).start();
	}

	/**
	 * Built during construction on the main thread, so fillControls runs where views may be
	 * touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_DATA:
				fillControls();
				break;
			}
		}
	};

	private void fillControls() {
		// An empty list disables every control and clears the question, image and options.
		if (exams.size() == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(false);
			btnFavorite.setEnabled(false);
			btnAnswerDesc.setEnabled(false);
			btnSkip.setEnabled(false);
			ibDelete.setEnabled(false);
			rdgOption.removeAllViews();
			ivLogo.setVisibility(View.GONE);
			tvQuestion.setText("");
			return;
		} else {
			// A single item disables previous, next and skip. Otherwise the ends of the list
			// decide which arrow is enabled.
			if (exams.size() == 1) {
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(false);
				btnSkip.setEnabled(false);
			} else if (currentPos == exams.size() - 1) {
				btnNext.setEnabled(false);
				btnPrevious.setEnabled(true);
			} else if (currentPos == 0) {
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(true);
			} else {
				btnPrevious.setEnabled(true);
				btnNext.setEnabled(true);
			}
		}
		Exam exam = exams.get(currentPos);
		// Shows a 1-based position over the count, e.g. index 0 of 12 gives "1/12".
		btnSkip.setText((currentPos + 1) + "/" + exams.size());
		if (exam.getFavorite() == 1)
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
		else
			btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);

		tvQuestion.setText(exam.getQuestion());
		if (exam.getAnswerDesc() == null)
			btnAnswerDesc.setEnabled(false);
		else
			btnAnswerDesc.setEnabled(true);

		// Non-empty image names are loaded as classpath resources under org/vv/imgs/.
		if (exam.getImgName() == null || "".equals(exam.getImgName()))
			ivLogo.setVisibility(View.GONE);
		else {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inSampleSize = 1;
			Bitmap bm;
			try {
				InputStream is = this.getClass().getClassLoader()
						.getResourceAsStream("org/vv/imgs/" + exam.getImgName());
				bm = BitmapFactory.decodeStream(is, null, opts);
				is.close();
				// The copy gives a mutable RGB_565 bitmap before scaling.
				bm = bm.copy(Bitmap.Config.RGB_565, true);
				// Target width is the screen width minus 100 px, capped at twice the natural
				// width, and height keeps the aspect ratio. With a 1080-px screen and a 300x200
				// image, 980 is capped to 600, the factor is 2.0 and the height is 400.
				int width = screenWidth - 100;
				if (width > bm.getWidth() * 2)
					width = bm.getWidth() * 2;

				float scaleWidth = ((float) width) / bm.getWidth();
				int height = (int) (scaleWidth * bm.getHeight());

				bm = Bitmap.createScaledBitmap(bm, width, height, false);
				ivLogo.setImageBitmap(bm);
				ivLogo.setVisibility(View.VISIBLE);
			} catch (NullPointerException e) {
				ivLogo.setVisibility(View.GONE);
			} catch (IOException e) {
				ivLogo.setVisibility(View.GONE);
			}
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Options are rebuilt from scratch for each question, and rbs is replaced to match.
		rdgOption.removeAllViews();
		// type 0 is a true/false question
		if (exam.getType() == 0) {
			// Type 0 gets two fixed options with ids 1 and 2, matching a 1-based answer.
			rbs = new RadioButton[2];

			rbs[0] = new RadioButton(this);
			rbs[0].setText("正确");
			rbs[0].setTextColor(Color.BLACK);
			rbs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
			rbs[0].setLayoutParams(params);
			rbs[0].setPadding(dip2px(25f), dip2px(10f), dip2px(10f),
					dip2px(12f));
			rbs[0].setId(1);
			rbs[0].setButtonDrawable(R.drawable.radiobutton);
			rdgOption.addView(rbs[0]);

			rbs[1] = new RadioButton(this);
			rbs[1].setText("错误");
			rbs[1].setTextColor(Color.BLACK);
			rbs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			rbs[1].setLayoutParams(params);
			rbs[1].setPadding(dip2px(25f), dip2px(10f), dip2px(10f),
					dip2px(12f));
			rbs[1].setId(2);
			rbs[1].setButtonDrawable(R.drawable.radiobutton);
			rdgOption.addView(rbs[1]);
		} else {
			// Other types store their options as one string joined by "@@". Each option gets id
			// i+1 so ids stay 1-based.
			String[] options = exam.getOptions().split("@@");
			rbs = new RadioButton[options.length];
			for (int i = 0; i < options.length; i++) {
				String option = options[i];
				rbs[i] = new RadioButton(this);
				rbs[i].setId(i+1);
				rbs[i].setText(option);
				rbs[i].setTextColor(Color.BLACK);
				rbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f);
				rbs[i].setLayoutParams(params);
				rbs[i].setPadding(dip2px(25f), dip2px(10f), dip2px(10f),
						dip2px(12f));
				rbs[i].setButtonDrawable(R.drawable.radiobutton);
				rdgOption.addView(rbs[i]);
			}
		}
		rdgOption.clearCheck();
		// The answer is a 1-based option number, so "2" checks rbs[1]. clearCheck first drops any
		// earlier check.
		rbs[Integer.parseInt(exam.getAnswer()) - 1].setChecked(true);
	}

	/**
	 * Converts dp to pixels with rounding. 25 dp at density 1.5 gives 37.5 + 0.5 = 38.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
}
