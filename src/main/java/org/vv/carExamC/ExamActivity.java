/*
 * Runs a timed 100-question mock exam: a background thread loads 40 type-0 and 60 type-1 questions
 * and posts INIT_DATA to the handler, whose start dialog begins the countdown and draws the first
 * question. The field state is shared by every listener and lifecycle callback and decides what
 * they may do. While the exam runs, radio selections are stored in answers by the same index as
 * exams, and navigation redraws through fillControls. Submitting, by button or by timeout, scores
 * the answers, records wrong ones in the database and switches the timer button to show
 * explanations.
 */
package org.vv.carExamC;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.vv.business.AlertExamCard;
import org.vv.business.AlertExamCard.IExamCardListener;
import org.vv.business.AlertInfo;
import org.vv.business.AlertStart;
import org.vv.business.AlertStart.IStartListener;
import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.business.TimerTool;
import org.vv.business.TimerTool.TimeListener;
import org.vv.business.ToolUtils;
import org.vv.data.DBManager;
import org.vv.vo.Answer;
import org.vv.vo.Exam;

public class ExamActivity extends Activity {
	
	/**
	 * Handler message codes: INIT_DATA follows the background load, TIME_UPDATE carries the timer
	 * value in arg1, and SUBMIT follows scoring.
	 */
	private static final int INIT_DATA = 0x1000;
	private static final int TIME_UPDATE = 0x1001;
	private static final int SUBMIT = 0x1002;
	
	/**
	 * Screen width in pixels, used in fillControls to size question images.
	 */
	int screenWidth;
	Button btnSubmit;
	Button btnBack;
	Button btnPrevious;
	Button btnNext;
	Button btnSkip;
	Button btnAnswerDesc;
	Button btnFavorite;
	RadioGroup rdgOption;
	/**
	 * Rebuilt for each question; the button at index i has id i + 1, so a stored selection id maps
	 * back to index id - 1.
	 */
	RadioButton[] rbs;
	TextView tvQuestion;
	ImageView ivLogo;
	float scale;
	/**
	 * Shared index into exams and answers; the navigation handlers clamp it to 0..size - 1.
	 */
	int currentPos = 0;
	/**
	 * Fixed at 100, which is the 40 + 60 questions loaded by initData; it sizes answers, the
	 * "n/100" label and the last-question check.
	 */
	int count = 100;
	
	/**
	 * Filled on the loader thread; answers is parallel by index, and selId -1 in an Answer means
	 * not yet answered.
	 */
	List<Exam> exams = new ArrayList<Exam>();
	List<Answer> answers = new ArrayList<Answer>();
	/**
	 * Only 0, 1, 2 and 4 are ever assigned. State 0 makes next, favorite and submit do nothing,
	 * only state 1 records selections, and state 2 unlocks explanations.
	 */
	int state = 0; // 答题状态: 0: 未开始或者初始化, 1:考试中, 2:考试结束, 4: 暂停
	/**
	 * Captured in onPause so that the resume dialog restarts the countdown from the same point.
	 */
	int remainingTime = 0; // 剩余时间
	/**
	 * 45 × 60 = 2700, matching the 45:00 text placed on the timer button.
	 */
	int totalTime = 45 * 60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exam);
		if (System.currentTimeMillis() > 1509870655192L) new GDTBanner(this);
		Commons.packageName = getPackageName();
		
		scale = getResources().getDisplayMetrics().density;
		//获取屏幕分辨率
		DisplayMetrics dm = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvQuestion = (TextView) findViewById(R.id.tv_question);
		btnPrevious = (Button) findViewById(R.id.btn_previous);
		btnNext = (Button) findViewById(R.id.btn_next);
		btnSkip = (Button) findViewById(R.id.btn_skip);
		btnAnswerDesc = (Button) findViewById(R.id.btn_desc);
		btnFavorite = (Button) findViewById(R.id.btn_favorite);
		rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
		
		btnPrevious.setEnabled(false);
		// Until submission the explanation button serves as the clock label; TIME_UPDATE rewrites
		// it and SUBMIT turns it back into an explanation button.
		btnAnswerDesc.setText("45:00");
		
		TimerTool.getInstance().setTotalTime(totalTime);
		// Timeout calls submit directly, so the unanswered-questions check on the submit button is
		// skipped. Per-tick values are forwarded as messages, so the text is set by the handler
		// rather than by the timer.
		TimerTool.getInstance().setTimeListener(new TimeListener() {
			@Override
			public void timeout() {
				submit();
			}
			
			@Override
			public void timePerTarget(int currentTime) {
				Message msg = handler.obtainMessage();
				msg.what = TIME_UPDATE;
				msg.arg1 = currentTime;
				handler.sendMessage(msg);
			}
		});
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		
		// 题号，答题卡
		btnSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card receives the answers and the current state; the position picked becomes
				// currentPos and the screen is redrawn.
				AlertExamCard alertExamCard = new AlertExamCard(ExamActivity.this, answers, state);
				alertExamCard.show(new IExamCardListener() {
					@Override
					public void callback(int position) {
						currentPos = position;
						fillControls();
					}
				});
			}
		});
		
		// 显示解释
		btnAnswerDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 2) {
					Exam exam = exams.get(currentPos);
					AlertInfo alertInfo = new AlertInfo();
					alertInfo.show(ExamActivity.this, "解答", exam.getAnswerDesc());
				} else {
					Toast.makeText(ExamActivity.this, "抓紧时间答题哦 O(∩_∩)O~", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// 下一题
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// State 0 means the questions are still loading or the exam has not started.
				if (state == 0) {
					return;
				}
				// Increments and then clamps to the last index: at position 99 of 100, 100 becomes
				// 99, and fillControls disables next there.
				currentPos++;
				if (currentPos >= exams.size() - 1) {
					currentPos = exams.size() - 1;
				}
				btnPrevious.setEnabled(true);
				fillControls();
			}
		});
		
		// 上一题
		btnPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamps at 0, so repeated taps on the first question stay there.
				currentPos--;
				if (currentPos < 1) {
					currentPos = 0;
				}
				btnNext.setEnabled(true);
				fillControls();
			}
		});
		
		// 收藏
		btnFavorite.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 0) {
					return;
				}
				Exam exam = exams.get(currentPos);
				// Updates both the database and the in-memory flag, so fillControls shows the
				// right icon when the question is revisited.
				if (exam.getFavorite() == 1) {
					DBManager.getInstance(ExamActivity.this).removeFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
					Toast.makeText(ExamActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
					exam.setFavorite(0);
				} else {
					DBManager.getInstance(ExamActivity.this).addFavorite(exam);
					btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
					Toast.makeText(ExamActivity.this, "添加到收藏夹", Toast.LENGTH_SHORT).show();
					exam.setFavorite(1);
				}
			}
		});
		
		// 选择选项
		rdgOption.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// clearCheck in fillControls reports NO_ID, which is filtered out so that a redraw
				// does not overwrite the stored choice. Checks made outside state 1 (paused or
				// submitted) are not recorded.
				if (checkedId != RadioGroup.NO_ID && state == 1) {
					answers.get(currentPos).setSelId(checkedId);
				}
			}
		});
		
		// 提交
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (state == 0) {
					return;
				}
				// A manual submit is refused while any answer still has selId -1.
				for(int i = 0; i < answers.size(); i++) {
					if (answers.get(i).getSelId() == -1) {
						AlertInfo alertInfo = new AlertInfo();
						alertInfo.show(ExamActivity.this, "提示", "你还有未完成的题目");
						return;
					}
				}
				submit();
			}
		});
		
		// Loading runs off the UI thread; INIT_DATA reaches the handler only after all questions
		// and answers exist.
		new Thread(new Runnable() {
			@Override
			public void run() {
				initData();
				handler.sendEmptyMessage(INIT_DATA);
			}
		}).start();
	}
	
	// 提交，计算分数
	@SuppressWarnings({ "deprecation", "rawtypes", "unchecked" })
	private void submit() {
		state = 2;
		btnSubmit.setEnabled(false);
		TimerTool.getInstance().pauseTime();
		int wrongCount = 0;
		for(int i = 0; i < answers.size(); i++) {
			Exam exam = exams.get(i);
			if (Integer.parseInt(exam.getAnswer()) != answers.get(i).getSelId()) {
				// 答案错误
				answers.get(i).setWrong(true);
				// 加入错题记录
				DBManager.getInstance(this).addWrong(exam);
				wrongCount++;
			} else {
				answers.get(i).setWrong(false);
			}
		}
		AlertInfo alertInfo = new AlertInfo();
		if (answers.size() - wrongCount >= 90) {
			alertInfo.show(ExamActivity.this, "打分", "总过" + answers.size() + "道题，你答对了" + (answers.size() - wrongCount) +"道题，恭喜你，通过考试！");
		} else {
			alertInfo.show(ExamActivity.this, "打分", "总过" + answers.size() + "道题，你答对了" + (answers.size() - wrongCount) +"道题，没有通过，需要继续努力！加油！");
		}
		
		// 解答
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(SUBMIT);
			}
		}).start();
	}
	
	@Override
	protected void onDestroy() {
		// TimerTool is a shared instance obtained through getInstance, so it is paused here when
		// the exam is running or paused.
		if (state == 1 || state == 4) {
			TimerTool.getInstance().pauseTime();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Only a running exam is suspended: it moves to state 4, saves the remaining time and
		// pauses the timer. The dialog callback restarts the countdown from the saved time and
		// returns to state 1.
		if (state == 1) {
			state = 4;
			remainingTime = TimerTool.getInstance().getSurplusTime();
			TimerTool.getInstance().pauseTime();
			AlertStart alertStart = new AlertStart();
			alertStart.show(this, getString(R.string.alert_exam_start_title), "模拟考试暂停中...", "继续", 
			new IStartListener() {
				@Override
				public void callback() {
					state = 1;
					TimerTool.getInstance().startCountDown(remainingTime);
				}
			});
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 填充控件值
	@SuppressWarnings("deprecation")
	@SuppressLint("InlinedApi")
	private void fillControls() {
		// Button states come from currentPos and count, not from exams.size().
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
        
        btnSkip.setText((currentPos + 1) + "/" + count);
        
        if (exam.getFavorite() == 1) {
        	btnFavorite.setBackgroundResource(R.drawable.btn_favorite_on);
        } else {
        	btnFavorite.setBackgroundResource(R.drawable.btn_favorite_off);
        }
        
        tvQuestion.setText(exam.getQuestion());
        
        // After submission the explanation button is enabled only when the question has an
        // explanation. Before that it stays enabled as the clock and only shows a toast.
        if (state == 2) {
        	// 考试结束时，没有答案说明，要置灰
	        if (exam.getAnswerDesc() == null) {
	        	btnAnswerDesc.setEnabled(false);
	        } else {
	        	btnAnswerDesc.setEnabled(true);
	        }
        }
        
		if (exam.getImgName() != null && !"".equals(exam.getImgName())) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			opts.inPurgeable = true;
			opts.inInputShareable = true;
			opts.inSampleSize = 1;
			// Images are read as classpath resources under org/vv/imgs/ and copied into a mutable
			// RGB_565 bitmap; a name with no matching resource makes decodeStream return null and
			// the copy below throws.
			InputStream is = getClass().getClassLoader().getResourceAsStream("org/vv/imgs/" + exam.getImgName());
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts).copy(Config.RGB_565, true);
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The target width is the screen width minus 100 px, capped at twice the bitmap width.
			// Screen 1080 with bitmap width 300: 980 is capped to 600, the ratio is 2.0 and the
			// height doubles. Bitmap width 600: 980 is kept and the ratio is about 1.63.
			int width = screenWidth - 100;
	    	if (width > bitmap.getWidth() * 2) {
	    		width = bitmap.getWidth() * 2;
	    	}
	    	float ratio = (float)width / (float)bitmap.getWidth();
	    	int height = (int)(bitmap.getHeight() * ratio);
	    	bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
			ivLogo.setImageBitmap(bitmap);
			ivLogo.setVisibility(View.VISIBLE);
		} else {
			ivLogo.setVisibility(View.GONE);
		}
		
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		
		// Option buttons are rebuilt for every question, because the count and labels differ
		// between true/false and multiple-choice questions.
		rdgOption.removeAllViews();
		if (exam.getType() == 0) {
			// 判断题
			rbs = new RadioButton[2];
    		rbs[0] = new RadioButton(this);
    		rbs[0].setText("正确");
    		rbs[0].setTextColor(Color.BLACK);
    		rbs[0].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    		rbs[0].setLayoutParams(params);
    		// True/false choices use ids 1 and 2, which are the values stored in selId and
    		// compared in submit.
    		rbs[0].setId(1);
    		rdgOption.addView(rbs[0]);
    		
    		rbs[1] = new RadioButton(this);
    		rbs[1].setText("错误");
    		rbs[1].setTextColor(Color.BLACK);
    		rbs[1].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    		rbs[1].setLayoutParams(params);
    		rbs[1].setId(2);
    		rdgOption.addView(rbs[1]);
		} else {
			// 选择题
			String[] options = exam.getOptions().split("@@");
		    	
    		rbs = new RadioButton[options.length];
    		for (int i = 0; i < options.length; i++) {
    			String option = options[i];
    			rbs[i] = new RadioButton(this);
    			rbs[i].setId(i + 1);
    			rbs[i].setText(option);
    			rbs[i].setTextColor(Color.BLACK);
    			rbs[i].setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
    			rbs[i].setLayoutParams(params);
    			rdgOption.addView(rbs[i]);
    		}
		}
		rdgOption.clearCheck();
		
		// 非考试中状态，选择控件不可选
		if (state != 1) {
			rdgOption.setEnabled(false);
		} else {
			rdgOption.setEnabled(true);
		}
		
		// Restores the saved choice after clearCheck by mapping the id back to its index in rbs.
		if (answers.get(currentPos).getSelId() != -1) {
			rbs[answers.get(currentPos).getSelId() - 1].setChecked(true);
		}
	}
	
	/**
	 * Rounds to the nearest pixel: 7 dp at scale 1.5 gives 10.5 + 0.5 = 11.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}
	
	// 从数据库加载题目
	private void initData() {
		List<Exam> exams0 = DBManager.getInstance(this).getAllExamsByType(0);
		int[] ids0 = ToolUtils.getRandomIndex(exams0.size(), 40);
		List<Exam> exams1 = DBManager.getInstance(this).getAllExamsByType(1);
		int[] ids1 = ToolUtils.getRandomIndex(exams1.size(), 60);
		for (int i = 0; i < 40; i++) {
			exams.add(exams0.get(ids0[i]));
		}
		for (int i = 0; i < 60; i++) {
			exams.add(exams1.get(ids1[i]));
		}
		for (int i = 0; i < count; i++) {
			Answer answer = new Answer(-1, true);
			answers.add(answer);
		}
	}
	
	/**
	 * Outside states 1 and 4 the screen simply finishes with a slide animation. Otherwise a
	 * confirm dialog appears, and its OK button marks the exam paused and stops the shared timer
	 * before finishing.
	 */
	private void close() {
		if (state != 1 && state != 4) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			return;
		} else {
			final AlertDialog dlg = new AlertDialog.Builder(this).create();
			dlg.show();
			dlg.setCanceledOnTouchOutside(false);
			Window window = dlg.getWindow();
			// The custom layout replaces the dialog's content after show(), and the title, text
			// and buttons are looked up in that layout.
			window.setContentView(R.layout.alert_confirm);
			TextView textView = (TextView)window.findViewById(R.id.tv_title);
			textView.setText("结束答题");
			textView = (TextView)window.findViewById(R.id.tv_content);
			textView.setText("要终止答题吗？");
			Button btnOK = (Button)window.findViewById(R.id.btn_ok);
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					state = 4;
					TimerTool.getInstance().pauseTime();
					finish();
					overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
				}
			});
			Button btnCancel = (Button)window.findViewById(R.id.btn_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always routed through close and consumed by returning true; other keys use the
		// default handling.
		boolean res = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // back按键
			close();
		} else {
			res = super.onKeyDown(keyCode, event);
		}
        return res;
    }
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			switch (msg.what) {
			case INIT_DATA: {
				AlertStart alertStart = new AlertStart();
				// The controls stay empty until this callback starts the countdown, sets state 1
				// and draws the first question.
				alertStart.show(ExamActivity.this, getString(R.string.alert_exam_start_title), getString(R.string.alert_exam_start_intro), getString(R.string.alert_exam_start_button), 
					new IStartListener() {
					@Override
					public void callback() {
						TimerTool.getInstance().startCountDown(totalTime);
						state = 1;
						fillControls();
					}
				});
				break;
			}
			case TIME_UPDATE: {
				int currentTime = msg.arg1;
				btnAnswerDesc.setText(ToolUtils.showTime(currentTime));
				break;
			}
			case SUBMIT: {
				btnAnswerDesc.setText("解释");
				break;
			}
			}
		}
	};
}
