/*
 * Drives the study article screens and the encyclopedia screens against pages from WebStub.
 * WebStub is a local HTTP proxy that is started before each test. Each test checks what a screen
 * shows when the page loads, when it is missing and when the device is offline. The page helper
 * opens a KnowledgeContentActivity for a URL and returns the HTML its WebView was given, so one
 * test can compare a page with images turned off and then on. A click that opens a screen is
 * checked through the Intent recorded on the activity's shadow, not through a launched activity.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;
import org.vv.stub.WebStub;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Before
	public void startWebStub() throws Exception {
		// start() creates the server only once but sets the JVM proxy properties on every call, so
		// each test sends its HTTP requests through it.
		WebStub.start();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void articlesAreListedAndOpened() {
		StudyCatelogActivity activity = Robolectric.buildActivity(StudyCatelogActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.lv_catelog);
		// The list gets its adapter only after setup, so the count is read once the adapter
		// exists. The catalogue must then hold three articles and the spinner must be closed.
		Host.waitUntil(() -> list.getAdapter() != null);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("科目三道路驾驶考试要点", ((Map<String, String>) list.getAdapter().getItem(0)).get("title"));
		assertFalse(activity.progressDialog.isShowing());

		list.performItemClick(null, 0, 0);
		// The click only records an Intent. Building StudyContentActivity from that Intent passes
		// on the chosen article.
		StudyContentActivity content = Robolectric.buildActivity(StudyContentActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		TextView text = (TextView) content.findViewById(R.id.tv_content);
		Host.waitUntil(() -> text.getText().toString().contains("绕车一周"));
		// The article body must be shown while the other page text must not, so only part of the
		// fetched page is kept.
		assertFalse(text.getText().toString().contains("驾考一点通"));
		assertEquals("科目三道路驾驶考试要点", ((TextView) content.findViewById(R.id.tv_title1)).getText().toString());
		assertFalse(content.progressDialog.isShowing());
	}

	@Test
	public void missingArticleListSaysSoAndStopsSpinner() {
		ActivityController<StudyCatelogActivity> controller = Robolectric.buildActivity(StudyCatelogActivity.class);
		// The url is set before setup, so the first fetch asks for a path with no file, and the
		// proxy answers 404.
		controller.get().url = "http://www.jkydt.com/none/";
		StudyCatelogActivity activity = controller.setup().get();
		Host.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("暂时无法获取内容信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(activity.progressDialog.isShowing());
	}

	private static String page(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentActivity.class);
		intent.putExtra("name", "发动机").putExtra("url", url);
		KnowledgeContentActivity activity = Robolectric.buildActivity(KnowledgeContentActivity.class, intent).setup().get();
		ShadowWebView web = shadowOf(activity.webView);
		// Waits for loadDataWithBaseURL to be called. The base URL must be the autohome site so
		// that relative links and images resolve against it.
		Host.waitUntil(() -> web.getLastLoadDataWithBaseURL() != null);
		assertEquals("http://car.autohome.com.cn", web.getLastLoadDataWithBaseURL().baseUrl);
		return web.getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void encyclopediaPageIsFetchedAndShown() {
		KnowledgeActivity catalogue = Robolectric.buildActivity(KnowledgeActivity.class).setup().get();
		((ListView) catalogue.findViewById(R.id.lv_catelog)).performItemClick(null, 0, 0);
		Intent open = shadowOf(catalogue).getNextStartedActivity();
		assertEquals("发动机", open.getStringExtra("name"));

		String html = page(open.getStringExtra("url"));
		assertTrue(html.contains("热能变成机械能"));
		assertTrue(html.contains("变速箱"));
		// With the default settings the text is kept, but links, the home page text and images are
		// left out.
		assertFalse(html.contains("<a ") || html.contains("首页") || html.contains("<img"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeContentActivity.class).putExtra("name", "发动机");
		KnowledgeContentActivity activity = Robolectric.buildActivity(KnowledgeContentActivity.class, intent).setup().get();
		// The load-image button stores isLoadImg=true in the config preferences, so later pages
		// keep their img tags at full width.
		activity.findViewById(R.id.iv_load_img).performClick();
		assertTrue(activity.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("isLoadImg", false));
		assertTrue(page("/baike/brake.html").contains("<img src=\"/img/brake.png\" style=\"width:100%\">"));

		activity.findViewById(R.id.btn_baike).performClick();
		// The search URL carries the name in GBK percent-encoding, as its enc=GBK parameter says.
		assertEquals("http://baike.baidu.com/search/word?word=%B7%A2%B6%AF%BB%FA&pic=1&sug=1&enc=GBK",
				shadowOf(activity).getNextStartedActivity().getDataString());
		// A missing file and a bare directory path both end in the same error heading.
		assertTrue(page("/baike/none.html").contains("<h1>无法加载</h1>"));
		assertTrue(page("/baike/").contains("<h1>无法加载</h1>"));
	}

	@Test
	public void offlineOffersNetworkSettings() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the dialog appears during setup. Idling the main looper lets the
		// button's click run before the wireless settings Intent is read.
		shadowOf(manager).setActiveNetworkInfo(null);
		KnowledgeContentActivity activity = Robolectric.buildActivity(KnowledgeContentActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("网络不可用，是否现在设置网络？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
