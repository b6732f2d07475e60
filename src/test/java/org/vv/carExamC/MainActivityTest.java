/*
 * Checks the home grid: it has nine entries in a fixed order, each with its label, and each tap
 * starts its own screen.
 */
package org.vv.carExamC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void homeShowsNineEntriesAndEachTapStartsItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.gv_catelog);
		ListAdapter adapter = grid.getAdapter();
		String[] labels = { "习题练习", "模拟考试", "错题重现", "我的收藏", "交通标志", "品牌大全", "文明安全", "汽车频道", "汽车百科" };
		// labels and screens are parallel arrays: index i of each describes the same grid cell.
		Class<?>[] screens = { PracticeTestActivity.class, ExamActivity.class, WrongActivity.class, FavoriteActivity.class,
				TrafficCatelogActivity.class, CarInfoCatelogActivity.class, SafeTestActivity.class, StudyCatelogActivity.class,
				KnowledgeActivity.class };
		assertEquals(9, adapter.getCount());
		for (int i = 0; i < 9; i++) {
			// getView with no convertView builds a fresh cell, so the label check does not depend
			// on what the grid has laid out.
			TextView label = (TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_name);
			assertEquals(labels[i], label.getText().toString());
			grid.performItemClick(null, i, i);
			// getNextStartedActivity consumes the intent, so each pass of the loop sees only the
			// one its own tap started.
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
