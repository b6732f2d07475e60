package org.vv.carExamC;

import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.vv.stub.WebStub;

/**
 * Starts the app in its host, Robolectric, with the web stand-in up, and prints what the home screen
 * shows: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		WebStub.start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getString(R.string.app_name));
		GridView grid = (GridView) activity.findViewById(R.id.gv_catelog);
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each cell is built afresh from a null convertView, so the name is read from a new
			// view.
			System.out.println(((TextView) adapter.getView(i, null, grid).findViewById(R.id.tv_name)).getText());
		}
	}
}
