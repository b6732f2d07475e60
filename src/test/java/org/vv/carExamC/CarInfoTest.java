/*
 * Drives the brand catalogue end to end. Country buttons reload the list, tapping a brand opens
 * its text, and the link button fires a view intent. A tap made while a reload is still pending
 * opens the brand shown in the tapped row.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.vv.async.ImageAndText;

@RunWith(RobolectricTestRunner.class)
public class CarInfoTest {

	/**
	 * Joins the item texts with spaces so a whole list can be checked in one assertion.
	 */
	private static String names(ListAdapter adapter) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.append(((ImageAndText) adapter.getItem(i)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void countryFilterOpensBrandTextAndLink() throws InterruptedException {
		CarInfoCatelogActivity activity = Robolectric.buildActivity(CarInfoCatelogActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_car_info);

		activity.findViewById(R.id.btn_japan).performClick();
		// The filtered list arrives through background work, so the test polls and idles the main
		// looper until an adapter is set.
		Host.waitUntil(() -> list.getAdapter() != null);
		assertEquals("丰田 本田", names(list.getAdapter()));

		activity.findViewById(R.id.btn_all).performClick();
		Host.waitUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("比亚迪 吉利 丰田 本田 大众 宝马 标致 菲亚特 路虎 福特 现代 沃尔沃", names(list.getAdapter()));

		// Position 5 of the full list is its sixth brand; that brand's text is expected to mention
		// a particular city.
		list.performItemClick(null, 5, 5);
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(CarInfoContentActivity.class.getName(), open.getComponent().getClassName());
		CarInfoContentActivity content = Robolectric.buildActivity(CarInfoContentActivity.class, open).setup().get();
		assertTrue(((TextView) content.findViewById(R.id.tvContent)).getText().toString().contains("慕尼黑"));

		content.findViewById(R.id.btn_link).performClick();
		Intent view = shadowOf(content).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://baike.baidu.com/item/宝马", view.getDataString());

		// A row tapped while another country loads opens the car that row shows.
		activity.findViewById(R.id.btn_japan).performClick();
		// Waits up to 200 times 10 ms until a message with what 0x1001 is queued; the tap below
		// then runs before that message is handled.
		for (int i = 0; i < 200 && !activity.handler.hasMessages(0x1001); i++) {
			Thread.sleep(10);
		}
		list.performItemClick(null, 1, 1);
		assertEquals("吉利", shadowOf(activity).getNextStartedActivity().getStringExtra("name"));
		Host.waitUntil(() -> list.getAdapter().getCount() == 2);
	}
}
