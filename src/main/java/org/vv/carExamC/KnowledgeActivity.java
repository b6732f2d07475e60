/*
 * Lists the knowledge entries from two parallel string arrays and opens KnowledgeContentActivity
 * with the tapped entry's name and url as extras. Going back finishes with a slide-right
 * animation, from both the on-screen button and the hardware back key; going forward slides left.
 * The two arrays must match in length and order, because one list position indexes both.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import org.vv.business.GDTBanner;

/**
 * 汽车百科目录：条目名称和页面路径来自 res/values 中成对的 knowledge_names 和 knowledge_urls。
 */
public class KnowledgeActivity extends Activity {
	ListView lvCatelog;
	Button btnBack;
	String[] names;
	String[] urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_catelog);
		// GDTBanner is built only once the wall clock passes this fixed millisecond value; before
		// that, no banner object is created.
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}

		lvCatelog = (ListView) findViewById(R.id.lv_catelog);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// overridePendingTransition must come right after finish or startActivity to apply
				// to that transition.
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});

		names = getResources().getStringArray(R.array.knowledge_names);
		urls = getResources().getStringArray(R.array.knowledge_urls);
		lvCatelog.setAdapter(new ArrayAdapter<String>(this, R.layout.study_list_item, R.id.tv_title, names));
		lvCatelog.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(KnowledgeActivity.this, KnowledgeContentActivity.class);
				intent.putExtra("name", names[position]);
				intent.putExtra("url", urls[position]);
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
