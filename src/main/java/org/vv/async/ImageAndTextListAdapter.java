/*
 * Binds ImageAndText rows to a recycled row layout and loads each row's image off the main thread.
 * getView marks a path as pending in imageCache and starts a decode thread. That thread posts the
 * bitmap to handler, which caches it and sets it on whichever ImageView currently carries that
 * path as its tag. A row recycled before its decode finishes gets nothing from the handler; it
 * reads the cache on its next getView.
 */
package org.vv.async;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.vv.carExamC.R;

/**
 * 图文列表。图片（类路径）在后台线程解码，每张只解码一次；解码完成后通过 tag 在 ListView 中找回该行的 ImageView。
 */
public class ImageAndTextListAdapter extends ArrayAdapter<ImageAndText> {
	private static final int IMAGE_LOADED = 0x1000;

	ListView listView;
	int layoutId;
	LayoutInflater inflater;
	/**
	 * 已解码的图片；值为 null 表示正在解码。只在主线程读写。
	 */
	Map<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMAGE_LOADED:
				String imageUrl = msg.getData().getString("imageUrl");
				imageCache.put(imageUrl, (Bitmap) msg.obj);
				// The row is looked up by tag rather than captured, because the row that asked for
				// this image may since have been recycled for another item; null means no visible
				// row shows it.
				ImageView imageView = (ImageView) listView.findViewWithTag(imageUrl);
				if (imageView != null) {
					imageView.setImageBitmap((Bitmap) msg.obj);
				}
				break;
			}
		}
	};

	public ImageAndTextListAdapter(Activity activity, List<ImageAndText> imageAndTexts, ListView listView, int layoutId) {
		super(activity, layoutId, imageAndTexts);
		this.listView = listView;
		this.layoutId = layoutId;
		inflater = activity.getLayoutInflater();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = inflater.inflate(layoutId, parent, false);
		}
		ImageAndText imageAndText = getItem(position);
		TextView tvName = (TextView) rowView.findViewById(R.id.tv_name);
		tvName.setText(imageAndText.getText());

		final String imageUrl = imageAndText.getImageUrl();
		ImageView ivLogo = (ImageView) rowView.findViewById(R.id.iv_logo);
		ivLogo.setTag(imageUrl);
		// A null cache value, pending or never requested, also clears any bitmap left on a
		// recycled row.
		ivLogo.setImageBitmap(imageCache.get(imageUrl));
		if (!imageCache.containsKey(imageUrl)) {
			// Storing null first stops later getView calls for the same path from starting a
			// second decode thread.
			imageCache.put(imageUrl, null);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Bitmap bitmap = BitmapFactory.decodeStream(ImageAndTextListAdapter.class.getClassLoader().getResourceAsStream(imageUrl));
					Message msg = handler.obtainMessage(IMAGE_LOADED, bitmap);
					msg.getData().putString("imageUrl", imageUrl);
					handler.sendMessage(msg);
				}
			}).start();
		}
		return rowView;
	}
}
