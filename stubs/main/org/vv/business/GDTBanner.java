/*
 * Stand-in for the ad banner: the ad service is not rebuilt here. It takes the activity the
 * banner would sit on and shows no ad.
 */
package org.vv.business;

import android.app.Activity;

public class GDTBanner {
	public GDTBanner(Activity activity) {
	}
}
