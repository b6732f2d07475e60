/*
 * Opens the traffic sign catalogue and checks its list against the traffic_sign_names array. There
 * must be one row per name, in the same order, and each row shows its name and in time a bitmap in
 * its logo view.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficCatelogTest {

	@Test
	public void everySignIsListedWithItsPicture() {
		TrafficCatelogActivity activity = Robolectric.buildActivity(TrafficCatelogActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.lv_catelog);
		final ListAdapter adapter = list.getAdapter();
		String[] names = activity.getResources().getStringArray(R.array.traffic_sign_names);
		assertEquals(names.length, adapter.getCount());
		for (int i = 0; i < names.length; i++) {
			final int position = i;
			TextView name = (TextView) adapter.getView(i, null, list).findViewById(R.id.tv_name);
			assertEquals(names[i], name.getText().toString());
			// Each check builds the row's view again, so it passes once the adapter can give a
			// bitmap for that position.
			Host.waitUntil(() -> picture((ImageView) adapter.getView(position, null, list).findViewById(R.id.iv_logo)) != null);
		}
		// Also checks a row that the ListView laid out itself, not only views asked straight from
		// the adapter.
		assertNotNull(picture((ImageView) list.getChildAt(0).findViewById(R.id.iv_logo)));
	}

	private static Bitmap picture(ImageView view) {
		// The cast assumes the logo's drawable is a BitmapDrawable.
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}
}
