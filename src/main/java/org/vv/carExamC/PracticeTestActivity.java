/*
 * Runs a practice session over every question returned by DBManager.getAllExams, one question at a
 * time, and keeps the position in the "config" preferences across visits. fillControls draws the
 * question, its optional image and its answer radio buttons for currentPos. The Next, Previous and
 * skip controls and the answer checks change currentPos, then redraw through fillControls, either
 * directly or by posting to the handler. A checked answer opens a reused verdict dialog, and after
 * 800 ms a worker thread posts either "advance" or "stay". The enabled state of btnNext also
 * serves as the end-of-set flag: when fillControls finds it disabled, it posts the completion
 * message.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertInfo;
import org.vv.business.AlertProgress;
import org.vv.business.AlertProgress.IProgressListener;
import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

public class PracticeTestActivity extends Activity {
	/**
	 * Handler message codes: redraw at currentPos, stay on the question after a wrong answer, and
	 * finish the set.
	 */
	private static final int MSG_NEXT_SUBJECT = 0x1000;
	private static final int MSG_THIS_SUBJECT = MSG_NEXT_SUBJECT + 1;
	private static final int MSG_COMPLETE_SUBJECT = MSG_THIS_SUBJECT + 1;

	TextView tvQuestion;
	RadioGroup rdgOption;
	ImageView ivLogo;
	Button btnPrevious;
	Button btnNext;
	Button btnBack;
	Button btnWrongFolder;
	Button btnSkip;
	Button btnAnswerDesc;
	Button btnFavorite;
	AlertDialog verifyDialog;
	
	/**
	 * currentPos indexes exams; count caches exams.size() from initData and feeds the "n/count"
	 * label and the progress dialog.
	 */
	int currentPos = 0;
	int count = 0;
	RadioButton[] rbs;
	
	List<Exam> exams = new ArrayList<Exam>();
	
	/**
	 * This handler is built with the activity on the main thread, so messages posted by the
	 * sleeping worker threads run where views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_NEXT_SUBJECT:
				if (verifyDialog != null && verifyDialog.isShowing()) {
					verifyDialog.dismiss();
				}
				fillControls();
				break;
			case MSG_THIS_SUBJECT:
				if (verifyDialog != null && verifyDialog.isShowing()) {
					verifyDialog.getWindow().getDecorView().startAnimation(AnimationUtils.loadAnimation(PracticeTestActivity.this, R.anim.scale_small_to_right_top));
					verifyDialog.dismiss();
				}
				break;
			// Only fillControls posts this, when Next is disabled; re-enabling Next here stops the
			// following fillControls from posting completion again.
			case MSG_COMPLETE_SUBJECT:
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(PracticeTestActivity.this, "完成", "练习题已经全部做完，可以查看错误记录或再做一遍");
				currentPos = 0;
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(true);
				fillControls();
				break;
			}
			
		}
	};
	
	float scale;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_practice_test);
		
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}
		
		Commons.packageName = getPackageName();

		// 通过WindowManager获取
		scale = getResources().getDisplayMetrics().density;
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		
		btnBack = (Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		// The wrong-answer button stays disabled until initData finds stored wrong answers or an
		// answer here is wrong.
		btnWrongFolder = (Button)findViewById(R.id.btn_wrong_folder);
		btnWrongFolder.setEnabled(false);
		ivLogo = (ImageView)findViewById(R.id.iv_logo);
		tvQuestion = (TextView)findViewById(R.id.tv_question);
		btnPrevious = (Button)findViewById(R.id.btn_previous);
		btnNext = (Button)findViewById(R.id.btn_next);
		btnSkip = (Button)findViewById(R.id.btn_skip);
		btnAnswerDesc = (Button)findViewById(R.id.btn_desc);
		btnFavorite = (Button)findViewById(R.id.btn_favorite);
		rdgOption = (RadioGroup)findViewById(R.id.rdg_option);
		
		btnPrevious.setEnabled(false);
		btnWrongFolder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertInfo alertInfo = new AlertInfo();
				int count = DBManager.getInstance(PracticeTestActivity.this).wrongCount();
				alertInfo.show(PracticeTestActivity.this, "错误题目", "一共答错 " + count + " 道题，可以在错误重现栏目中查看");
			}
		});
		
		btnAnswerDesc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exam exam = exams.get(currentPos);
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(PracticeTestActivity.this, "解答", exam.getAnswerDesc());
			}
		});
		btnFavorite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Exam exam = exams.get(currentPos);
				// A favorite value of 1 means favorited; the database and the in-memory Exam are
				// both toggled so that later redraws show the matching icon.
				if (exam.getFavorite() == 1) {
					DBManager.getInstance(PracticeTestActivity.this).removeFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
					Toast.makeText(PracticeTestActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					exam.setFavorite(0);
				} else {
					DBManager.getInstance(PracticeTestActivity.this).addFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
					Toast.makeText(PracticeTestActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
					exam.setFavorite(1);
				}
			}
		});
		
		btnSkip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertProgress alertProgress = new AlertProgress();
				// The progress dialog receives count and the current position, and its callback
				// sets currentPos and re-enables Next before redrawing, so a jump from the last
				// question is drawn rather than taken as the end.
				alertProgress.show(PracticeTestActivity.this, "题目进度调整", count, currentPos, new IProgressListener() {
					@Override
					public void callback(int progress) {
						currentPos = progress;
						btnNext.setEnabled(true);
						fillControls();
					}
				});
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With 10 questions at index 8, Next moves to 9 and the clamp keeps it there;
				// fillControls then disables Next, so the index cannot pass the end.
				currentPos ++;
				if(currentPos >= (exams.size() - 1)) {
					currentPos = exams.size() - 1;
				}
				btnPrevious.setEnabled(true);
				handler.sendEmptyMessage(MSG_NEXT_SUBJECT);
			}
		});
		btnPrevious.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Next is re-enabled so that leaving the last question is not read as the end of
				// the set by fillControls.
				currentPos --;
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
				// The group can report NO_ID when fillControls clears the check, and returning
				// here keeps a redraw from opening the verdict dialog.
				if (checkedId == RadioGroup.NO_ID) { return; }
				// One dialog is created lazily and reused; its content view is set again on every
				// answer.
				if (verifyDialog == null){
					verifyDialog = new AlertDialog.Builder(PracticeTestActivity.this).create();
				}
				verifyDialog.show();
				verifyDialog.setCancelable(false);
				verifyDialog.setCanceledOnTouchOutside(false);
				Window window = verifyDialog.getWindow();
				window.setContentView(R.layout.alert_verify);
				ImageView ivBG = (ImageView)window.findViewById(R.id.verifyGameBackground);
				Exam exam = exams.get(currentPos);
				System.out.println(checkedId);
				// Radio ids are the 1-based positions assigned in fillControls, so the answer
				// string holds the number of the correct option; for true/false questions, 1 is 正确
				// and 2 is 错误.
				if (checkedId == Integer.parseInt(exam.getAnswer())) {
					// The index advances now but is drawn 800 ms later. On the last question the
					// clamp keeps the index, Next is already disabled, and the posted message
					// makes fillControls report completion.
					currentPos ++;
					if(currentPos >= (exams.size() - 1)) {
						currentPos = exams.size() - 1;
					}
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
					// The question stays shown and MSG_THIS_SUBJECT only closes the dialog, so
					// another option can be picked; the wrong answer is recorded in the database
					// each time.
					exam.setWrong(1);
					DBManager.getInstance(PracticeTestActivity.this).addWrong(exam);
					btnWrongFolder.setEnabled(true);
				}
			}
		});
		
		initData();
		
		fillControls();
	}

	/**
	 * This must run after the buttons are looked up in onCreate, because it sets their enabled
	 * state.
	 */
	private void initData() {
		currentPos = getSharedPreferences("config", Context.MODE_PRIVATE).getInt("current_pos", 0);
		exams = DBManager.getInstance(this).getAllExams();
		count = exams.size();
		// If the set has shrunk since the position was saved, for example a saved 500 against 400
		// questions, the session restarts at 0.
		if (currentPos >= count) {
			currentPos = 0;
		}
		if (currentPos > 0) {
			btnPrevious.setEnabled(true);
		}
		int wrongCount = DBManager.getInstance(this).wrongCount();
		if (wrongCount > 0) {
			btnWrongFolder.setEnabled(true);
		}
	}

	private void fillControls() {
		// A disabled Next means the last question was already shown and an advance was requested,
		// so completion is posted instead of drawing.
		if (!btnNext.isEnabled()) {
			handler.sendEmptyMessage(MSG_COMPLETE_SUBJECT);
		} else {
			// The last-question test comes first, so a one-question set disables Next and the next
			// correct answer ends the set.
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
			btnSkip.setText((currentPos + 1) + "/" + count);
			if (exam.getFavorite() == 1) {
				btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
			} else {
				btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
			}
			tvQuestion.setText(exam.getQuestion());

			if (exam.getAnswerDesc() == null) {
				btnAnswerDesc.setEnabled(false);
			} else {
				btnAnswerDesc.setEnabled(true);
			}
			// Question images are read from the classpath under org/vv/imgs/ by file name; a null
			// or empty name hides the image view.
			if (exam.getImgName() != null && !"".equals(exam.getImgName())) {
				Options opts = new Options();
				opts.inPreferredConfig = Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = 1;
				InputStream is = PracticeTestActivity.this.getClass().getClassLoader().getResourceAsStream("org/vv/imgs/" + exam.getImgName());
				Bitmap bm = BitmapFactory.decodeStream(is, null, opts);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				bm = bm.copy(Config.RGB_565, true);
				// The width is the screen width less 100, capped at twice the bitmap's width. On a
				// 1080 px screen, a 300x200 image scales to 600x400 and a 600x300 image to
				// 980x490.
				int width = screenWidth - 100;
				if (width > bm.getWidth() * 2) {
					width = bm.getWidth() * 2;
				}
				float ratio = (float)width / (float) bm.getWidth();
				int height = (int) ((float)bm.getHeight() * ratio);
				bm = Bitmap.createScaledBitmap(bm, width, height, false);
				ivLogo.setImageBitmap(bm);

				ivLogo.setVisibility(View.VISIBLE);
			} else {
				ivLogo.setVisibility(View.GONE);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Old buttons are removed before the new ones are added, so each redraw restarts the
			// ids at 1, matching the answer numbering.
			rdgOption.removeAllViews();
			rdgOption.clearCheck();
			if (exam.getType() == 0) {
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
			} else {
				// Choice options are stored in one string separated by "@@"; "A@@B@@C" gives three
				// buttons with ids 1, 2 and 3.
				String[] options = exam.getOptions().split("@@");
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
			}
		}
	}
	
	/**
	 * Converts dp to pixels with round-half-up; at density 1.5, 10 dp gives 15.5, which becomes
	 * 15.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	protected void onPause() {
		// The position is saved on every pause so that initData can resume from the same question.
		SharedPreferences sharedPreferences = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt("current_pos", currentPos);
		editor.commit();
		super.onPause();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key finishes with the same slide animation as btnBack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
