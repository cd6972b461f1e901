/*
 * Holds an image id, a text and a boolean state for one item; only imgid and tv come from the
 * constructor.
 */
package entity;

/**
 * 主页导航的item
 */
public class Entity_Main_GridViewItem {
	private int imgid;
	private String tv;
	
	/**
	 * Starts false and changes only through setState.
	 */
	private boolean state;

	public Entity_Main_GridViewItem(int imgid, String tv) {
		this.imgid = imgid;
		this.tv = tv;
	}
	 
	public int getImgid() {
		return imgid;
	}

	public void setImgid(int imgid) {
		this.imgid = imgid;
	}

	public String getTv() {
		return tv;
	}

	public void setTv(String tv) {
		this.tv = tv;
	}
	
    
	public boolean isState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}
}
