/*
 * Holds one mutable static field, null until some code assigns it.
 */
package org.vv.business;

public class Commons {
	/**
	 * 应用包名，由各个界面在启动时设置
	 */
	public static String packageName;
}
