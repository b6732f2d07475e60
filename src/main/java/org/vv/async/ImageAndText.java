/*
 * Immutable pair of a classpath image path and the text shown beside it in one list row.
 */
package org.vv.async;

/**
 * 列表中的一行：图片（类路径）和文字
 */
public class ImageAndText {
	private String imageUrl;
	private String text;

	public ImageAndText(String imageUrl, String text) {
		this.imageUrl = imageUrl;
		this.text = text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getText() {
		return text;
	}
}
