/*
 * Shows an article fetched over HTTP from a fixed host, using the path from the "url" extra,
 * inside a WebView. onCreate restores the image setting from the "config" preferences, wires the
 * image toggle, search and back buttons, and warns when no network is detected. It then starts a
 * thread that runs loadData and posts MSG_LOAD_DATA. The handler loads html into the WebView with
 * the host as base URL, so relative resources resolve against it. html is written by the worker
 * and read by the handler after the message arrives.
 */
package org.vv.carExamC;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.vv.business.DialogUtils;
import org.vv.business.GDTBanner;
import org.vv.business.NetworkDetector;

public class KnowledgeContentActivity extends Activity {
	
	WebView webView;
	Button btnBack;
	Button btnBaike;
	ImageView ivLoadImg;
	
	/**
	 * Read by loadData when it builds the page. Toggling it saves the preference but does not
	 * reload the page already shown.
	 */
	boolean isLoadImg = false;
	
	/**
	 * Built by loadData on the worker thread.
	 */
	StringBuffer html = null;
	/**
	 * Title from the "name" extra, used as the search term.
	 */
	String name = "";
	String url = "";
	
	private static final int MSG_LOAD_DATA = 0x1000;
	/**
	 * Shown when the page can't be fetched or has no content element.
	 */
	private static final String CANNOT_LOAD_PAGE = "<html><head></head><body><h1>无法加载</h1></body></html>";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LOAD_DATA:
				if (webView != null) {
					webView.loadDataWithBaseURL("http://car.autohome.com.cn", html.toString(), "text/html", "UTF-8", "");
				}
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowledge_content);
		
		if (System.currentTimeMillis() > 1509870655192L) {
			new GDTBanner(this);
		}
		
		ivLoadImg = (ImageView) findViewById(R.id.iv_load_img);
		
		SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
		// Defaults to not loading images when no value was saved.
		isLoadImg = sharedPreferences.getBoolean("isLoadImg", false);
		if (isLoadImg) {
			ivLoadImg.setImageResource(R.drawable.ic_load_img);
		}
		else {
			ivLoadImg.setImageResource(R.drawable.ic_load_no_img);
		}
		
		ivLoadImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isLoadImg) {
					isLoadImg = false;
					ivLoadImg.setImageResource(R.drawable.ic_load_no_img);
					Toast.makeText(KnowledgeContentActivity.this, "关闭 图片显示", Toast.LENGTH_SHORT).show();
				}
				else {
					isLoadImg = true;
					ivLoadImg.setImageResource(R.drawable.ic_load_img);
					Toast.makeText(KnowledgeContentActivity.this, "开启 图片显示", Toast.LENGTH_SHORT).show();
				}
				
				// Saved with commit, so the next opening starts with the chosen setting.
				SharedPreferences sharedPreferences = getSharedPreferences("config", Context.MODE_PRIVATE);
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("isLoadImg", isLoadImg);
				editor.commit();
			}
		});
		
		btnBaike = (Button) findViewById(R.id.btn_baike);
		btnBaike.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = null;
				try {
					// The name is encoded as GBK to match the enc=GBK parameter; the search page
					// opens in whatever app handles ACTION_VIEW.
					url = "http://baike.baidu.com/search/word?word=" + URLEncoder.encode(name, "GBK") + "&pic=1&sug=1&enc=GBK";
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		            
		        Uri uri = Uri.parse(url);
		        Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        startActivity(it);
			}
		});
		
		btnBack = (Button) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				KnowledgeContentActivity.this.overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			}
		});
		
		webView = (WebView) findViewById(R.id.webView1); 
		// Returning true from the override cancels every navigation, so taps inside the page leave
		// the article in place.
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 解决webView的跳转
				return true;
			}
		});
		
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		name = getIntent().getStringExtra("name");
		url = getIntent().getStringExtra("url");
		
		// The dialog is only a prompt. Loading starts regardless and falls back to the error page
		// if the fetch fails.
		boolean networkState = NetworkDetector.detect(this);
		if (!networkState) {
			DialogUtils.showConfirmWebDialog(this, "网络不可用，是否现在设置网络？", "提示");
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadData();
				
				handler.sendEmptyMessage(MSG_LOAD_DATA);
			}
		}).start();
	}
	
	/**
	 * Fetches the page with an 8 s timeout. On IOException, or when the page has no conleft
	 * element, it produces only a short "cannot load" page and returns early.
	 */
	private void loadData() {
		// A fresh buffer on each call. Every exit path appends something, so the handler always
		// has a page to show.
		html = new StringBuffer();
		
		Document document = null;
		Element ele = null;
		try {
			// The path from the intent is appended to the fixed host, and the request sends a
			// "Mozilla" user agent.
			document = Jsoup.connect("http://car.autohome.com.cn" + url).userAgent("Mozilla").timeout(8000).get();
		} catch (IOException e) {
			html.append(CANNOT_LOAD_PAGE);
			return;
		}
		
		ele = document.getElementsByClass("conleft").first();
		if (ele == null) {
			html.append(CANNOT_LOAD_PAGE);
			return;
		}
		Elements imgEles = ele.select("img");
		
		for (Element element : imgEles) {
			// Forces each image to the full width of the view.
			element.attr("style", "width:100%");
		}
		
		// Strips anchor tags but keeps their text, e.g. <a href="x">Brake</a> becomes Brake, so
		// nothing in the page is a link.
		String content = ele.toString().replaceAll("<a [^>]*>|<\\/a>", "");
		if (!isLoadImg) {
			// With images off, img tags are removed after the width rule is applied, so none
			// remain.
			content = content.replaceAll("<img [^>]*>|<\\/img>", "");
		}
		
		// Wraps the content in a page with its own stylesheet: grey background, and 15 px
		// paragraph text with double line spacing.
		html.append("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=gb2312\">"
				+ "<title>汽车百科</title>"
				+ "<style>body{line-height:18px;margin:0;color:#333;background:#d8d8d8;} p{margin:10px;line-height:2;font-size:15px;}</style></head><body>");
		html.append(content);
		html.append("<p></p>"
				+ "<p></p>"
				+ "</body></html>");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like the back button, finishing with the slide-right animation and
		// consuming the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.view_move_right_show, R.anim.view_move_right_hide);
			
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
