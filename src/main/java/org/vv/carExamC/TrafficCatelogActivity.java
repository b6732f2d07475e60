/*
 * Shows the traffic signs as image-and-text rows through ImageAndTextListAdapter, pairing each
 * name with the picture path at the same index. It uses the same layout, banner check and
 * slide-right back handling as KnowledgeActivity.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.vv.async.ImageAndText;
import org.vv.async.ImageAndTextListAdapter;
import org.vv.business.GDTBanner;

/**
 * 交通标志：每个标志的图片和名称，来自 res/values 中成对的 traffic_sign_names 和 traffic_sign_pics。
 */
public class TrafficCatelogActivity extends Activity {
	ListView lvCatelog;
	Button btnBack;
	List<ImageAndText> imageAndTexts = new ArrayList<ImageAndText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_catelog);
		// Uses the same time threshold as KnowledgeActivity.
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}

		lvCatelog = (ListView) findViewById(R.id.lv_catelog);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});

		String[] names = getResources().getStringArray(R.array.traffic_sign_names);
		String[] pics = getResources().getStringArray(R.array.traffic_sign_pics);
		// The loop walks names, so pics needs at least as many entries; any extra entries in pics
		// are ignored.
		for (int i = 0; i < names.length; i++) {
			imageAndTexts.add(new ImageAndText(pics[i], names[i]));
		}
		// The ListView itself is passed in so the adapter can find a row by image tag when a
		// decode finishes.
		lvCatelog.setAdapter(new ImageAndTextListAdapter(this, imageAndTexts, lvCatelog, R.layout.car_info_catelog_item));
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
