/*
 * Home screen that shows nine entries in a grid and opens the Activity for the tapped one. Entry i
 * takes its label from names[i], its icon from imgIds[i] and its target class from clazz[i], so
 * the three arrays must keep the same order. onCreate computes the icon size from the screen
 * width, and MyAdapter applies it to each row. The database is closed on destroy and on a double
 * back press, which also ends the process.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import org.vv.business.Commons;
import org.vv.business.GDTBanner;
import org.vv.data.DBManager;

public class MainActivity extends Activity {

	/**
	 * getCount uses names.length, so imgIds and clazz need at least as many entries.
	 */
	String[] names = new String[] { "习题练习", "模拟考试", "错题重现", "我的收藏", "交通标志", "品牌大全", "文明安全", "汽车频道", "汽车百科" };
	int[] imgIds = new int[] { R.drawable.ic_logo6, R.drawable.ic_logo0, R.drawable.ic_logo4, R.drawable.ic_logo5,
			R.drawable.ic_logo1, R.drawable.ic_logo2, R.drawable.ic_logo8, R.drawable.ic_logo10, R.drawable.ic_logo9 };
	Class<?>[] clazz = new Class<?>[] { PracticeTestActivity.class, ExamActivity.class, WrongActivity.class, FavoriteActivity.class,
			TrafficCatelogActivity.class, CarInfoCatelogActivity.class, SafeTestActivity.class, StudyCatelogActivity.class, KnowledgeActivity.class };
	
	GridView gvCatelog;
	
	float scale;
	
	// gridview item的Size
	int gvItemSize = 90;
	
	@Override
	protected void onDestroy() {
		DBManager.getInstance(MainActivity.this).closeDB();
		
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		if (System.currentTimeMillis() > 1509870655192L) {
			// The banner is created only when the clock is past this fixed epoch-millisecond
			// value.
			new GDTBanner(this);
		}
		
		Commons.packageName = getPackageName();
		
		gvCatelog = (GridView) findViewById(R.id.gv_catelog);
		
		scale = this.getResources().getDisplayMetrics().density;
		
		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);      
        int screenWidth = dm.widthPixels;     
        
		// Half of the screen width after 30 dp. For example, at 1080 px and density 3, 30 dp
		// rounds to 90 px, so (1080 - 90) / 2 = 495 px.
		gvItemSize = (screenWidth - (int) (30 * scale + 0.5f)) / 2;
		
		MyAdapter adapter = new MyAdapter(this);
		gvCatelog.setAdapter(adapter);
		
		gvCatelog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position indexes clazz directly.
				Intent intent = new Intent(MainActivity.this, clazz[position]);
				startActivity(intent);
				MainActivity.this.overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_main, menu);
		
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// exitTime starts at 0, so the first press always shows the hint. A second press within
		// 2000 ms closes the database, finishes and exits the process.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出应用", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			}
			else {
				DBManager.getInstance(MainActivity.this).closeDB();
			    finish();
			    System.exit(0);
			}
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	long exitTime = 0;
	
	class MyAdapter extends BaseAdapter {
		LayoutInflater inflater;
		
		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return names.length;
		}

		@Override
		public Object getItem(int position) {
			return names[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Inflates a new row for every position. The icon is a gvItemSize square, and the
			// label is as wide and 30 dp tall.
			View rowView = inflater.inflate(R.layout.main_gv_item, null, false);
			
			TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
			tvName.setText(names[position]);
			
			ImageView ivLogo = (ImageView) rowView.findViewById(R.id.iv_logo);
			ivLogo.setImageResource(imgIds[position]);
			ivLogo.setLayoutParams(new LayoutParams(gvItemSize, gvItemSize));
			
			tvName.setLayoutParams(new LayoutParams(gvItemSize, (int) (30 * scale + 0.5f)));
			
			return rowView;
		}
		
	}
}
