/*
 * Shows an HTML fragment downloaded from the URL passed in the launching Intent, under the title
 * passed with it. onCreate reads the extras, builds a spinner dialog and queues a message to show
 * it, then starts a worker thread that runs fetchContent and posts a second message. The
 * main-thread handler renders the shared content field and dismisses the dialog. The back button
 * and the back key both close the screen with the same slide animation.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.vv.business.GDTBanner;

public class StudyContentActivity extends Activity {
	TextView tvTitle;
	TextView tvContent;
	Button btnBack;
	String nextUrl;
	String content;
	Handler handler;
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_content);
		
		// The banner is created only once the system clock passes this fixed millisecond value.
		if (System.currentTimeMillis() > 1509870655192L)
			new GDTBanner(this);		

		tvTitle = (TextView) findViewById(R.id.tv_title1);
		tvContent = (TextView) findViewById(R.id.tv_content);
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show,
						R.anim.view_move_right_hide);
			}
		});

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// A missing title extra is shown as an empty string.
		tvTitle.setText(bundle.getString("title") == null ? "" : bundle
				.getString("title"));
		nextUrl = bundle.getString("nextUrl");

		// Created in onCreate, so handleMessage runs on the main thread: 0x1000 shows the dialog,
		// 0x1001 renders content.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0x1000:
					if (progressDialog != null && !progressDialog.isShowing())
						progressDialog.show();
					break;

				case 0x1001:
					// content stays null when the fetch failed or found no element, so a
					// placeholder paragraph is shown instead.
					if (content == null)
						content = "<p>无内容</p>";
					tvContent.setText(Html.fromHtml(content));
					if (progressDialog != null && progressDialog.isShowing())
						progressDialog.dismiss();
					break;
				}
			}
		};

		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在努力获取内容...");
		// The show message is queued before the worker starts.
		handler.sendEmptyMessage(0x1000);
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetchContent();
				// Posted after fetchContent returns, whether or not it set content, so the dialog
				// is dismissed on failure too.
				handler.sendEmptyMessage(0x1001);
			}
		}).start();
	}

	/**
	 * GETs nextUrl with a 5-second timeout. On IOException, or with no element of id "Coontent",
	 * it returns and leaves content unchanged. Otherwise it stores that element's inner HTML with
	 * one fixed text removed.
	 */
	private void fetchContent() {
		Document doc = null;
		try {
			doc = Jsoup.connect(nextUrl).userAgent("Mozilla").timeout(5000)
					.get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc == null)
			return;
		Element element = doc.getElementById("Coontent");
		if (element == null)
			return;
		content = element.html()
				.replaceAll("驾考一点通 www.jkydt.com", "");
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
