/*
 * Shows the user's favourite questions one at a time, read-only, with each stored answer already
 * selected. onCreate binds the views and listeners. It then starts a background thread that
 * replaces exams with the favourites from DBManager and posts INIT_DATA. The handler, built on the
 * main thread, calls fillControls there. Every navigation path (previous, next, skip card, delete)
 * only moves currentPos and calls fillControls, which rebuilds the question text, optional image
 * and option buttons for exams.get(currentPos) and sets which buttons are enabled. Whenever exams
 * is non-empty, currentPos must lie in 0..size-1.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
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
import org.vv.business.AlertSkipCard.IExamCardListener;
import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;
import org.vv.vo.Exam;

/**
 * 我的收藏
 */
public class FavoriteActivity extends Activity {

	/**
	 * Index into exams of the question on screen; starts at the first item.
	 */
	int currentPos = 0;
	/**
	 * Rebuilt by fillControls for every question; index i holds the button whose id is i + 1.
	 */
	RadioButton[] rbs;
	RadioGroup rdgOption;
	
	Button btnBack, btnPrevious, btnNext, btnSkip, btnAnswerDesc;
	ImageButton ibDelete;
	TextView tvQuestion;
	ImageView ivLogo;
	
	/**
	 * Display density, used by dip2px to turn dp paddings into pixels.
	 */
	float scale;
	// 屏幕宽度
	int screenWidth;
	
	/**
	 * Empty until the loader thread swaps in the database list, so listeners that run earlier see
	 * size 0.
	 */
	List<Exam> exams = new ArrayList<Exam>();
	
	private static final int INIT_DATA = 0x1000;
	/**
	 * Created in onCreate on the main thread, so fillControls runs on the UI thread even though
	 * the list is loaded on another thread.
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite);
		
		// The banner is created only when the clock is past this fixed epoch-millisecond value.
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}
		
		// Writes the package name into the static Commons field.
		Commons.packageName = getPackageName();
		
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
		
		rdgOption = (RadioGroup) findViewById(R.id.rdg_option);
		
		// No earlier question exists at startup, so previous starts disabled.
		btnPrevious.setEnabled(false);
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				FavoriteActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		
		ibDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The buttons work before the loader thread has delivered the list; until then
				// there is nothing to act on.
				if (exams.size() == 0) {
					return;
				}
				// The database row is removed before the list entry, while exams.get(currentPos)
				// still names the deleted Exam.
				DBManager.getInstance(FavoriteActivity.this).removeFavorite(exams.get(currentPos));
				exams.remove(currentPos);
				
				Toast.makeText(FavoriteActivity.this, "已取消收藏记录", Toast.LENGTH_SHORT).show();
				
				// Removing the last item leaves currentPos one past the end, so it steps back. For
				// example, with 3 items at index 2, deletion leaves 2 items and index 1. Deleting
				// the only item gives -1, which the empty branch of fillControls never reads.
				if (currentPos == exams.size()) {
					currentPos--;
				}
				
				fillControls();
			}
		});

		btnSkip.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The card receives the live list and reports the chosen index back through the
				// callback, which then redraws.
				AlertSkipCard alertSkipCard = new AlertSkipCard(FavoriteActivity.this, exams);
				alertSkipCard.show(new IExamCardListener() {
					@Override
					public void callback(int position) {
						currentPos = position;
						
						fillControls();
					}
				});
			}
		});
		
		btnAnswerDesc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exams.size() == 0) {
					return;
				}
				Exam exam = exams.get(currentPos);
				AlertInfo alertInfo = new AlertInfo();
				alertInfo.show(FavoriteActivity.this, "解答", exam.getAnswerDesc());
			}
		});
		
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (exams.size() == 0) {
					return;
				}
				// Increments, then clamps to the last index; with 3 items at index 2, the step to
				// 3 is pulled back to 2.
				currentPos++;
				if (currentPos >= exams.size() - 1) {
					currentPos = exams.size() - 1;
				}
				
				// Moving forward always leaves an earlier question; fillControls then recomputes
				// both buttons for the ends.
				btnPrevious.setEnabled(true);
				
				fillControls();
			}
		});
		
		btnPrevious.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Decrements, clamped at 0: any result below 1 becomes 0.
				currentPos--;
				if (currentPos < 1) {
					currentPos = 0;
				}
				
				btnNext.setEnabled(true);

				fillControls();
			}
		});

		// The query runs off the main thread, and the result is handed back by message instead of
		// touching views here.
		new Thread(new Runnable() {
			@Override
			public void run() {
				exams = DBManager.getInstance(FavoriteActivity.this).getAllExamsByFavorite();
				
				handler.sendEmptyMessage(INIT_DATA);
			}
		}).start();
	}

	/**
	 * Redraws all controls from exams and currentPos. With an empty list it disables every action
	 * and clears the text, image and options. Otherwise it reads the current Exam.
	 */
	private void fillControls() {
		if (exams.size() == 0) {
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(false);
			btnAnswerDesc.setEnabled(false);
			btnSkip.setEnabled(false);
			ibDelete.setEnabled(false);
			ivLogo.setVisibility(View.GONE);
			rdgOption.removeAllViews();
			tvQuestion.setText("");
		}
		else {
			// With one item there is no navigation and no skip card; otherwise each end disables
			// the button that points past it.
			if (exams.size() == 1) {
				btnPrevious.setEnabled(false);
				btnNext.setEnabled(false);
				btnSkip.setEnabled(false);
			}
			else {
				if (currentPos == exams.size() - 1) {
					btnNext.setEnabled(false);
					btnPrevious.setEnabled(true);
				}
				else if (currentPos == 0) {
					btnPrevious.setEnabled(false);
					btnNext.setEnabled(true);
				}
				else {
					btnPrevious.setEnabled(true);
					btnNext.setEnabled(true);
				}
			}
			
			Exam exam = exams.get(currentPos);
			
			// Shows a 1-based position, e.g. "2/5" for currentPos 1 of 5.
			btnSkip.setText((currentPos + 1) + "/" + exams.size());
			
			tvQuestion.setText(exam.getQuestion());
			
			// The explanation button is usable only when the Exam carries an answer description.
			if (exam.getAnswerDesc() == null) {
				btnAnswerDesc.setEnabled(false);
			}
			else {
				btnAnswerDesc.setEnabled(true);
			}
			
			// Images are read as class-loader resources under org/vv/imgs/, decoded as RGB_565 and
			// copied to a mutable bitmap before scaling.
			if (exam.getImgName() != null && !"".equals(exam.getImgName())) {
				BitmapFactory.Options opts = new BitmapFactory.Options();   
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				opts.inPurgeable = true;
				opts.inInputShareable = true;
				opts.inSampleSize = 1;
				InputStream is = getClass().getClassLoader().getResourceAsStream("org/vv/imgs/" + exam.getImgName());
				Bitmap bm = BitmapFactory.decodeStream(is, null, opts).copy(Bitmap.Config.RGB_565, true); 
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		       
				// Leaves 100 px of margin and never enlarges more than twice. For example, a 1080
				// px screen and a 200 px image give 980, capped to 400, so ratio = 2 and the height
				// doubles.
				int width = screenWidth - 100;
				if (width > bm.getWidth() * 2) {
					width = bm.getWidth() * 2;
				}
				
				// The ratio keeps the aspect and also shrinks images. For example, an 800 px image
				// on a 720 px screen gets width 620 and ratio 0.775.
				float ratio = (float) width / bm.getWidth();
				int height = (int) (bm.getHeight() * ratio);
				
				bm = Bitmap.createScaledBitmap(bm, width, height, false);
				ivLogo.setImageBitmap(bm);
				ivLogo.setVisibility(View.VISIBLE);
			}
			else {
				ivLogo.setVisibility(View.GONE);
			}
			
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			
			// Old option buttons are dropped before the new question's buttons are added.
			rdgOption.removeAllViews();
			
			// Type 0 is a true/false question with two fixed buttons. Other types split the
			// options on "@@", one button per part.
			if (exam.getType() == 0) {
				rbs = new RadioButton[2];
				
				rbs[0] = new RadioButton(this);
				rbs[0].setText("正确");
				rbs[0].setTextColor(Color.BLACK);
				rbs[0].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rbs[0].setLayoutParams(params);
				rbs[0].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
				rbs[0].setId(1);	// 正确记录为1
				rbs[0].setButtonDrawable(R.drawable.radiobutton);
				
				rdgOption.addView(rbs[0]);
				
				rbs[1] = new RadioButton(this);
				rbs[1].setText("错误");
				rbs[1].setTextColor(Color.BLACK);
				rbs[1].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				rbs[1].setLayoutParams(params);
				rbs[1].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
				rbs[1].setId(2);	// 错误记录为2
				rbs[1].setButtonDrawable(R.drawable.radiobutton);
				
				rdgOption.addView(rbs[1]);
			}
			else {
				String[] options = exam.getOptions().split("@@");
				
				rbs = new RadioButton[options.length];
				
				for (int i = 0; i < options.length; i++) {
					String option = options[i];
					
					rbs[i] = new RadioButton(this);
					rbs[i].setId(i + 1);	// 从1开始
					rbs[i].setText(option);
					rbs[i].setTextColor(Color.BLACK);
					rbs[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
					rbs[i].setLayoutParams(params);
					rbs[i].setPadding(dip2px(25), dip2px(10), dip2px(10), dip2px(12));
					rbs[i].setButtonDrawable(R.drawable.radiobutton);
					
					rdgOption.addView(rbs[i]);
				}
			}
			
			// Clears the selection, then checks rbs[answer - 1], since the stored answer is a
			// 1-based number in text. For example, answer "3" checks the third option, which has
			// id 3.
			rdgOption.clearCheck();
			rbs[Integer.parseInt(exam.getAnswer()) - 1].setChecked(true);
		}
	}
	
	/**
	 * Rounds dp to the nearest pixel: 25 dp at density 1.5 gives 37.5 + 0.5, cast to 38.
	 */
	public int dip2px(float dpValue) {
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide-right animation as the back button and consumes the
		// key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
