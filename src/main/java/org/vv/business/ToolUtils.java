/*
 * Helpers for drawing random questions and for showing times.
 */
package org.vv.business;

import java.util.Random;

public class ToolUtils {

	/**
	 * 从 [0, size) 中随机取 n 个互不相同的下标
	 */
	public static int[] getRandomIndex(int size, int n) {
		int[] all = new int[size];
		for (int i = 0; i < size; i++) {
			all[i] = i;
		}
		Random random = new Random();
		int[] result = new int[n];
		for (int i = 0; i < n; i++) {
			// This is a partial Fisher-Yates shuffle: each step swaps a random unused index into
			// slot i, so no index repeats. n must not exceed size, or nextInt gets a non-positive
			// bound and throws.
			int j = i + random.nextInt(size - i);
			int temp = all[i];
			all[i] = all[j];
			all[j] = temp;
			result[i] = all[i];
		}
		return result;
	}

	/**
	 * 秒数显示为 mm:ss，例如 2700 显示为 45:00
	 */
	public static String showTime(int seconds) {
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}
}
