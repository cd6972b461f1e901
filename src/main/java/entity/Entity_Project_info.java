/*
 * Fixed pid and name pair; Serializable so it can travel in an Intent extra or Bundle.
 */
package entity;

import java.io.Serializable;

/**
 * 订单的治疗项目
 */
public class Entity_Project_info implements Serializable {
	private int pid;// 项目id
	private String name;// 项目名称

	public Entity_Project_info(int pid, String name) {
		this.pid = pid;
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
