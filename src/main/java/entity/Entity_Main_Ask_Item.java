/*
 * Mutable holder for one selectable item in a project list, filled through setters; checkd holds
 * the user's selection and changes in place.
 */
package entity;

/**
 * 项目选择列表的一项
 */
public class Entity_Main_Ask_Item {
	private String name;// 项目名称
	private int code;// 项目编号，从1开始
	private int category;// 分类，AskTitle的下标
	private boolean checkd;// 是否选中

	public Entity_Main_Ask_Item() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public boolean isCheckd() {
		return checkd;
	}

	public void setCheckd(boolean checkd) {
		this.checkd = checkd;
	}
}
