/*
 * Orders users by the upper-cased pinyin of their names, sorting blank names (mapped to "@")
 * first, a "#" pinyin last, and everything else by plain string order.
 */
package com.health.rehabair.doctor.utils;

import android.text.TextUtils;

import com.jalvofen.health.core.domain.user.UserInfo;

import java.util.Comparator;

public class PinyinComparator implements Comparator<UserInfo> {

	@Override
	public int compare(UserInfo o1, UserInfo o2) {
		//根据拼音进行排序
		String pingYin1 = PinyinUtils.getPingYin(o1.getName()).toUpperCase();
		String pingYin2 = PinyinUtils.getPingYin(o2.getName()).toUpperCase();
		if (TextUtils.isEmpty(pingYin1)) pingYin1 = "@";
		if (TextUtils.isEmpty(pingYin2)) pingYin2 = "@";
		if (pingYin1.equals(pingYin2)) return 0;
		if (pingYin1.equals("@") || pingYin2.equals("#")){
			return -1;
		}else if (pingYin1.equals("#") || pingYin2.equals("@")){
			return 1;
		}else{
			return pingYin1.compareTo(pingYin2);
		}
	}

}
