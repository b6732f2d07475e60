/*
 * Shows a spinner, fetches a catalogue web page with jsoup on a background thread and lists each
 * link found inside the element with id SortList. The worker fills the shared list, then posts
 * 4097 so the UI thread binds it to the ListView and closes the spinner. A failed fetch or a
 * missing element posts 4098 instead. Tapping a row passes that row's title and absolute link to
 * StudyContentActivity.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.vv.business.AlertInfo;
import org.vv.business.GDTBanner;

/**
 * 学习目录文件
 * <p>
 * Study catalogue screen. It scrapes a chapter list from a web page and opens
 * StudyContentActivity for the chosen entry.
 */
public class StudyCatelogActivity extends Activity {
	/**
	 * 内容布局
	 */
	ListView lvCatelog;
	Button btnBack;
	/**
	 * 对话框
	 */
	ProgressDialog progressDialog;
	/**
	 * Page whose SortList element holds the chapter links.
	 */
	String url = "http://www.jkydt.com/daolulianxi/";
	/**
	 * 消息处理
	 */
	Handler handler;
	/**
	 * Filled by the worker thread and handed to the adapter only after 4097 arrives, so rows and
	 * list indices line up.
	 */
	List<Map<String, String>> list = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.study_catelog);
		// Same fixed-timestamp check decides whether the banner is shown.
		if (System.currentTimeMillis() > 1509870655192L)// 广告判断
			new GDTBanner(this);
		lvCatelog=(ListView)findViewById(R.id.lv_catelog);
		btnBack=(Button)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
				overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("提示信息");
		progressDialog.setMessage("正在努力获取目录...");
		
		// position indexes list directly because the adapter is built over that same list.
		lvCatelog.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StudyCatelogActivity.this, StudyContentActivity.class);
				Bundle bundle = new Bundle();
				Map<String, String> map = list.get(position);
				bundle.putString("title", map.get("title"));
				bundle.putString("nextUrl", map.get("nextUrl"));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.view_move_left_show, R.anim.view_move_left_hide);
			}
		});
		
		// Codes: 4096 shows the spinner, 4097 binds the fetched rows, 4098 reports that nothing
		// could be loaded.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 4096: // 开始获取
					if (progressDialog != null && !progressDialog.isShowing()) {
						progressDialog.show();
					}
					break;
				case 4097: // 获取完成
					// Maps each row's "title" value into tv_title of the row layout.
					SimpleAdapter adapter = new SimpleAdapter(StudyCatelogActivity.this, list, R.layout.study_list_item, new String[] { "title" }, new int[] { R.id.tv_title });
					lvCatelog.setAdapter(adapter);
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// The spinner is closed before the message dialog is shown.
				case 4098: // 无内容
					progressDialog.dismiss();
					AlertInfo alertInfo = new AlertInfo();
					alertInfo.show(StudyCatelogActivity.this, "提示信息", "暂时无法获取内容信息");
					break;
				default:
					break;
				}
			}
		};
		// Queued before the worker starts, so this handler processes the spinner message before
		// the result message.
		handler.sendEmptyMessage(4096);
		new Thread(new Runnable() {

			@Override
			public void run() {
				fetchCatelog();
			}
		}).start();
		
	}
	/**
	 * Runs on the worker thread. An IOException, including the 5 second timeout, is printed and
	 * leaves doc null, which is reported the same way as a page without SortList.
	 */
	private void fetchCatelog() {
		Document doc = null;
		try {
			doc = Jsoup.connect(url).userAgent("Mozilla").timeout(5000).get();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (doc == null || doc.getElementById("SortList")==null) {
			handler.sendEmptyMessage(4098);
			return;
		}
		Elements eles = doc.getElementById("SortList").getElementsByTag("a");
		int count = eles.size();
		for (int i = 0; i < count; i++) {
			Element aEle = eles.get(i);
			// The href is prefixed with the site root to form an absolute link, e.g. "/a/1.html"
			// becomes the site address followed by "/a/1.html".
			String nextUrl = "http://www.jkydt.com" + aEle.attr("href");
			String title = aEle.text();
			Map<String, String> map = new HashMap<>();
			map.put("nextUrl", nextUrl);
			map.put("title", title);
			list.add(map);
		}
		// Sent even when no links were found, which shows an empty list rather than the 4098
		// message.
		handler.sendEmptyMessage(4097);
	}
	/**
	 * The back key finishes with the slide-out animation and consumes the event; other keys get
	 * default handling.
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

}
