/*
 * Immutable brand record that DataLoader builds from one line of the brand list, without the
 * country field.
 */
package org.vv.vo;

/**
 * 汽车品牌：id 同时是介绍文本 org/vv/car/&lt;id&gt;.txt 的文件名，pic 为类路径下的图标
 */
public class CarInfo {
	private String id;
	private String name;
	private String pic;
	private String baikeLink;

	public CarInfo(String id, String name, String pic, String baikeLink) {
		this.id = id;
		this.name = name;
		this.pic = pic;
		this.baikeLink = baikeLink;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getBaikeLink() {
		return baikeLink;
	}
}
