/*
 * Parses the bundled brand list into CarInfo objects, filtered by country code.
 */
package org.vv.business;

import java.util.ArrayList;
import java.util.List;

import org.vv.vo.CarInfo;

public class DataLoader {

	/**
	 * 读取类路径下的品牌列表 org/vv/car/cars.txt，每行：id,名称,国家,图标,百科链接。
	 * countryType 为 "-1" 时返回全部，"0".."8" 依次为中国、日本、德国、法国、意大利、英国、美国、韩国、其他。
	 */
	public List<CarInfo> getCarInfoList(String countryType) {
		List<CarInfo> cars = new ArrayList<CarInfo>();
		String text = CacheService.readTxt(getClass().getClassLoader().getResourceAsStream("org/vv/car/cars.txt"));
		// Lines without exactly five comma fields, such as blank ones, are skipped. fields[2], the
		// country, is used for matching but not kept in CarInfo.
		for (String line : text.split("\n")) {
			String[] fields = line.trim().split(",");
			if (fields.length == 5 && ("-1".equals(countryType) || fields[2].equals(countryType))) {
				cars.add(new CarInfo(fields[0], fields[1], fields[3], fields[4]));
			}
		}
		return cars;
	}
}
