/*
 * Runs a practice quiz over the question list from DBManager, showing one question at a time with
 * its picture and answer controls. currentPos is the shared cursor. The previous, next and skip
 * buttons, a correct answer and the completion reset all change it, and each then redraws through
 * fillControls, either directly or via the handler. A correct answer is confirmed in a reused
 * dialog. A background thread waits 800 ms and then posts a handler message, so the dialog is
 * closed and the screen redrawn on the UI thread. The cursor is saved in onPause and restored by
 * initData on the next start.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertInfo;
import org.vv.business.AlertProgress;
import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class SafeTestActivity extends Activity {
	TextView tvQuestion;
	WebView webView;
	Button btnSkip, btnNext, btnPrevious, btnBack;
	RadioGroup rdgOption;
	LinearLayout llOption;
	/**
	 * Rebuilt by fillControls for each question; only the array matching the current question type
	 * is in use.
	 */
	RadioButton[] rbs;
	CheckBox[] cbs;
	/**
	 * currentPos is the zero-based index into exams; count caches exams.size() after initData.
	 */
	int currentPos = 0, count = 0;
	List<Exam> exams = new ArrayList<Exam>();
	/**
	 * Handler codes: next redraws at currentPos, this only closes the verify dialog, complete
	 * restarts from the first question.
	 */
	private static final int MSG_NEXT_SUBJECT = 0x1000;
	private static final int MSG_THIS_SUBJECT = 0x1001;
	private static final int MSG_COMPLETE_SUBJECT = 0x1002;
	float scale;
	int screenWidth;

	/**
	 * Created lazily on the first answer and reused; its content view is set again each time it is
	 * shown.
	 */
	AlertDialog verifyDialog;

	/**
	 * Runs on the UI thread, so the answer-check threads post here instead of touching views
	 * themselves.
	 */
	Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Wrong single-choice answer: the dialog leaves with an animation and currentPos is
			// unchanged, so the same question stays on screen.
			case MSG_THIS_SUBJECT:
				if (null != verifyDialog && verifyDialog.isShowing()) {
					Animation animation = AnimationUtils.loadAnimation(SafeTestActivity.this, R.anim.scale_small_to_right_top);
					verifyDialog.getWindow().getDecorView().startAnimation(animation);
					verifyDialog.dismiss();
				}
				break;
			// Navigation and correct answers arrive here with currentPos already moved.
			case MSG_NEXT_SUBJECT:
				if (null != verifyDialog && verifyDialog.isShowing()) {
					verifyDialog.dismiss();
				}
				fillControls();
				break;
			// Posted only by fillControls when btnNext is disabled, which happens after the last
			// question, which left btnNext disabled, is answered correctly. Enabling btnNext
			// before the redraw keeps fillControls from posting this message again.
			case MSG_COMPLETE_SUBJECT:
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(SafeTestActivity.this, "完成", "练习题已经全部做完，可以查看错误记录或再做一遍");
				currentPos = 0;
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(true);
				fillControls();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_test);
		// The banner is created only once the clock passes a fixed millisecond timestamp.
		if (System.currentTimeMillis() > 1509870655192L)// 广告判断
			new GDTBanner(this);
		// Stores the package name in a static field of Commons for other code to read.
		Commons.packageName = this.getPackageName();
		// scale is the dp-to-pixel factor used by dip2px.
		scale = this.getResources().getDisplayMetrics().density;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;

		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		webView = (WebView) findViewById(R.id.web);

		tvQuestion = (TextView) findViewById(R.id.tv_question);
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
		llOption = (LinearLayout) findViewById(R.id.ll_option);
		// Starts disabled; initData enables it when a saved position past the first question is
		// restored.
		btnPrevious.setEnabled(false);
		// JavaScript and plugins are turned on and file access off for the question-picture
		// WebView.
		WebSettings settings = webView.getSettings();
		settings.setPluginState(PluginState.ON);
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(false);
		webView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
		btnSkip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertProgress alertProgress = new AlertProgress();
				// The dialog gets the total and the current index, and its callback index n
				// becomes the new cursor. btnNext is enabled first, so fillControls redraws
				// instead of treating a disabled button as completion.
				alertProgress.show(SafeTestActivity.this, "题目进度调整", count, currentPos, new AlertProgress.IProgressListener() {

					@Override
					public void callback(int n) {
						currentPos = n;
						btnNext.setEnabled(true);
						fillControls();
					}
				});
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances and clamps to the last index; e.g. with 10 questions, index 9 stays 9.
				currentPos = currentPos + 1;
				if (currentPos >= exams.size() - 1) {
					currentPos = exams.size() - 1;
				}
				btnPrevious.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});

		btnPrevious.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps back, clamping at zero; btnNext is enabled for the same reason as in the
				// skip callback.
				currentPos = currentPos - 1;
				if (currentPos < 1) {
					currentPos = 0;
				}
				btnNext.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});

		rdgOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// fillControls clears the check when rebuilding options, which can report NO_ID;
				// ignoring it keeps the dialog from opening with no answer given.
				if (checkedId != RadioGroup.NO_ID) {
					if (verifyDialog == null) {
						verifyDialog = new AlertDialog.Builder(SafeTestActivity.this).create();
					}
					verifyDialog.show();
					// Neither back nor an outside touch closes it, so only the handler messages
					// dismiss it.
					verifyDialog.setCancelable(false);
					verifyDialog.setCanceledOnTouchOutside(false); // 调用这个方法时，按对话框以外的地方不起作用。按返回键也不起作用
					Window window = verifyDialog.getWindow();
					window.setContentView(R.layout.alert_verify);

					ImageView ivBG = (ImageView) window.findViewById(R.id.verifyGameBackground);
					Exam exam = exams.get(currentPos);
					System.out.println(checkedId);
					// Radio ids are the 1-based option numbers set in fillControls, and the stored
					// answer holds that number as text. For example, answer "2" matches the second
					// option, or the "错误" button of a true/false question.
					if (checkedId == Integer.parseInt(exam.getAnswer())) {
						// The cursor moves now, before the delay, so MSG_NEXT_SUBJECT redraws the
						// following question. On the last question it stays at count - 1, and
						// fillControls then reports completion.
						currentPos = currentPos + 1;
						if (currentPos >= exams.size() - 1) {
							currentPos = exams.size() - 1;
						}
						ivBG.setImageResource(R.drawable.ic_right);
						// Sleeping off the UI thread leaves the right-answer icon visible for
						// about 800 ms before the handler moves on.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
							}

						}).start();
					} else {
						// The cursor is left alone, so after the delay only the dialog closes.
						ivBG.setImageResource(R.drawable.ic_wrong);
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									Thread.sleep(800);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								handler.sendEmptyMessage(MSG_THIS_SUBJECT);
							}
						}).start();
					}
				}
			}
		});
		// initData must run first because fillControls reads exams, count and currentPos.
		initData();
		fillControls();
	}

	/**
	 * Restores the cursor saved by onPause and loads the questions. A saved index that no longer
	 * fits the list, e.g. 120 with 100 questions, falls back to 0.
	 */
	private void initData() {
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		currentPos = sharedPreferences.getInt("safe_current_pos", 0);
		exams = DBManager.getInstance(this).getAllSafeTest();
		count = exams.size();
		if (currentPos >= count) {
			currentPos = 0;
		}
		if (currentPos > 0) {
			btnPrevious.setEnabled(true);
		}
	}

	/**
	 * Redraws the question at currentPos and rebuilds its answer controls. A disabled btnNext on
	 * entry means the last question was just answered, so it posts MSG_COMPLETE_SUBJECT instead of
	 * drawing.
	 */
	private void fillControls() {
		if (!btnNext.isEnabled()) {
			handler.sendEmptyMessage(MSG_COMPLETE_SUBJECT);
		} else {
			// Button state follows the cursor: the last index disables next and index 0 disables
			// previous. With a single question the first branch wins, so previous stays enabled.
			if (currentPos == count - 1) {
				btnNext.setEnabled(false);
				btnPrevious.setEnabled(true);
			} else if (currentPos == 0) {
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(true);
			} else {
				btnPrevious.setEnabled(true);
				btnNext.setEnabled(true);
			}
			Exam exam = exams.get(currentPos);
			System.out.println(exam);
			// Shows a one-based counter, e.g. index 4 of 50 displays "5/50".
			btnSkip.setText((currentPos + 1) + "/" + count);
			tvQuestion.setText(exam.getQuestion());
			// The picture is loaded from a remote image path ending in the question's image name;
			// questions without one hide the WebView.
			if (exam.getImgName() != null) {
				webView.setVisibility(View.VISIBLE);
				webView.loadUrl("http://kspic.jxedt.com/2012_wmjsb2/" + exam.getImgName());
			} else {
				webView.setVisibility(View.GONE);
			}
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			// Both containers are emptied and the radio check cleared, so controls from the
			// previous question do not carry over.
			rdgOption.removeAllViews();
			rdgOption.clearCheck();
			llOption.removeAllViews();
			// Type 0 uses two fixed radio buttons with ids 1 and 2, type 1 one radio button per
			// option, and any other type check boxes plus a submit button.
			if (exam.getType() == 0) { // true false

				rbs = new RadioButton[2];
				rbs[0] = new RadioButton(this);
				rbs[0].setText("正确");
				rbs[0].setTextColor(Color.BLACK);
				rbs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rbs[0].setLayoutParams(params);
				rbs[0].setId(1);
				rdgOption.addView(rbs[0]);

				rbs[1] = new RadioButton(this);
				rbs[1].setText("错误");
				rbs[1].setTextColor(Color.BLACK);
				rbs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rbs[1].setLayoutParams(params);
				rbs[1].setId(2);
				rdgOption.addView(rbs[1]);

			} else if (exam.getType() == 1) { // radio

				// Options are stored as one string split on "@@"; e.g. "a@@b@@c" gives three
				// buttons with ids 1 to 3.
				String[] options = exam.getOptions().split("@@"); // 答题选项
				rbs = new RadioButton[options.length];
				for (int i = 0; i < options.length; i++) {
					String option = options[i];
					rbs[i] = new RadioButton(this);
					rbs[i].setId(i + 1);
					rbs[i].setText(option);
					rbs[i].setTextColor(Color.BLACK);
					rbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					rbs[i].setLayoutParams(params);
					rdgOption.addView(rbs[i]);
				}
			} else { // mulity
				// Check boxes sit outside the RadioGroup, so checking them triggers nothing; the
				// answer is judged only when the submit button is pressed.
				final String[] options = exam.getOptions().split("@@"); // 答题选项
				cbs = new CheckBox[options.length];
				for (int i = 0; i < options.length; i++) {
					String option = options[i];
					cbs[i] = new CheckBox(this);
					cbs[i].setId(i + 1);
					cbs[i].setText(option);
					cbs[i].setTextColor(Color.BLACK);
					cbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					cbs[i].setLayoutParams(params);
					llOption.addView(cbs[i]);
				}
				Button btnMultiSubmit = new Button(this);
				btnMultiSubmit.setText("提交");
				btnMultiSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				btnMultiSubmit.setTextColor(Color.WHITE);
				// A fixed 120 dp width and 8 dp margins, converted to pixels for this screen.
				LayoutParams params2 = new LayoutParams(dip2px(120), LayoutParams.WRAP_CONTENT);
				params2.setMargins(dip2px(8), dip2px(8), dip2px(8), dip2px(8));
				btnMultiSubmit.setLayoutParams(params2);
				llOption.addView(btnMultiSubmit);
				btnMultiSubmit.setBackgroundResource(R.drawable.btn_button);
				btnMultiSubmit.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Collects the checked option numbers in ascending order, e.g. first and
						// third checked gives "13". This string must equal the stored answer
						// exactly, so only an answer written the same way matches.
						StringBuffer sb = new StringBuffer();
						for (int i = 0; i < options.length; i++) {
							if (cbs[i].isChecked()) {
								sb.append(String.valueOf(i + 1));
							}
						}
						if (sb.toString() != null && sb.toString().equals(exam.getAnswer())) {
							currentPos = currentPos + 1;
							if (currentPos >= exams.size() - 1) {
								currentPos = exams.size() - 1;
							}

							// Same confirm-and-advance path as a correct single-choice answer.
							if (verifyDialog == null) {
								verifyDialog = new AlertDialog.Builder(SafeTestActivity.this).create();
							}
							verifyDialog.show();
							verifyDialog.setCancelable(false);
							verifyDialog.setCanceledOnTouchOutside(false); // 调用这个方法时，按对话框以外的地方不起作用。按返回键也不起作用
							Window window = verifyDialog.getWindow();
							window.setContentView(R.layout.alert_verify);

							ImageView ivBG = (ImageView) window.findViewById(R.id.verifyGameBackground);
							ivBG.setImageResource(R.drawable.ic_right);
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										Thread.sleep(800);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
									handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
								}

							}).start();
						} else {
							// A wrong selection keeps the cursor and shows the correct answer as
							// letters from convertAnswer.
							AlertInfo alertInfo = new AlertInfo();
							alertInfo.show(SafeTestActivity.this, "正确答案", convertAnswer(exam.getAnswer()));
						}
					}
				});
			}

		}
	}

	/**
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
	 */
	public int dip2px(float dpValue) {
		// Adds 0.5 before truncating to round to the nearest pixel; e.g. 8 dp at density 1.33
		// gives 10.64, then 11.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Saves the cursor on every pause with commit, which writes before returning; initData reads
	 * the same key.
	 */
	@Override
	protected void onPause() {
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("safe_current_pos", currentPos);
		editor.commit();
		super.onPause();
	}

	/**
	 * The back key finishes with the same slide-out animation as the back button and consumes the
	 * event; other keys get default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			b = true;
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	/**
	 * Maps each digit of an answer string to a letter, 1 to A up to 7 to G; e.g. "24" becomes
	 * "BD". Digits outside 1 to 7 add nothing, and a non-digit character makes Integer.parseInt
	 * throw.
	 */
	private String convertAnswer(String answer) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < answer.length(); i++) {
			switch (Integer.parseInt(String.valueOf(answer.charAt(i)))) {
			case 1:
				sb.append("A");
				break;
			case 2:
				sb.append("B");
				break;
			case 3:
				sb.append("C");
				break;
			case 4:
				sb.append("D");
				break;
			case 5:
				sb.append("E");
				break;
			case 6:
				sb.append("F");
				break;
			case 7:
				sb.append("G");
				break;
			}
		}
		return sb.toString();
	}
}
