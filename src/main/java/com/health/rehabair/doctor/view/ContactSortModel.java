package com.health.rehabair.doctor.view;

/**
 * 联系人排序项：名字和它的首字母(A–Z)，用于按字母分组和 SideBar 的索引。
 * The sort letter stays null for names whose pinyin does not start with a letter.
 */
public class ContactSortModel {

    private String name;
    /**
     * 显示数据拼音的首字母, e.g. "Z" for 张三
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
