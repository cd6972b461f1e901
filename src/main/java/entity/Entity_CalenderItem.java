/*
 * Plain holder for one calendar day: a state code, the day text and the week text.
 */
package entity;

/**
 * 预约日历的一天
 */
public class Entity_CalenderItem {
	private int state;// 0不可约 1可约 2已选
	private String day;
	private String week;

	public Entity_CalenderItem() {

	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getWeek() {
		return week;
	}
}
