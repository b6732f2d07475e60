/*
 * Shows the text for one car, chosen by the "id" extra sent from the catalog screen, and offers a
 * button that opens the "link" extra in an outside viewer. The text is read as a classpath
 * resource named after the id and rendered as HTML. The back button and the back key both close
 * the screen with a slide-right animation.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;

import org.vv.business.CacheService;
import org.vv.business.GDTBanner;

public class CarInfoContentActivity extends Activity {	
	TextView tvContent;

	String id;
	String name;
	String pic;
	String link;
	Button btnBack;
	Button btnLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_info_content);
		// banner is only shown after a fixed point in time
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}

		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		pic = intent.getStringExtra("pic");
		link = intent.getStringExtra("link");

		btnBack = (Button) findViewById(R.id.btn_back);
		btnLink = (Button) findViewById(R.id.btn_link);
		
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
		});
		
		btnLink.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// With ACTION_VIEW, the system picks an app that can handle the parsed link.
				intent.setData(Uri.parse(link));
				startActivity(intent);
			}
		});

		tvContent = (TextView) findViewById(R.id.tvContent);
		System.out.println(id);
		// For example, id "12" resolves to org/vv/car/12.txt through the app's class loader.
		InputStream inputStream = getClass().getClassLoader()
				.getResourceAsStream("org/vv/car/" + id + ".txt");
		String content = CacheService.readTxt(inputStream);

		// Html.fromHtml turns markup in the file into styled text instead of showing the tags.
		tvContent.setText(Html.fromHtml(content));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show,
					R.anim.view_move_right_hide);
			// Consuming the key keeps the slide animation from being bypassed by default back
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
