/*
 * Parses a reply together with its topic id "tid" from a JSON object string, in the same key order
 * and under the same rules as Entity_Reply apart from that extra leading key. Scalars are
 * required, "img" is optional and "sub_reply" is required; each sub-reply element is parsed by
 * Entity_SubReply from its text. Any JSONException is printed and swallowed, leaving the failing
 * field and every later one at its default. The no-argument constructor does no parsing.
 */
package entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Entity_ReplyDetail {
	private int tid;// 主题id
	private int rid;// 回复rid
	private String content;// 回复内容
	private String add_time;// 回复add_time
	private int ud_id;// 回复用户id
	private int status;// 回复状态
	private int is_praised;// 回复是否赞过
	private Entity_TopicUserInfo user_info;// 用户 Entity_TopicUserInfo显示
	private String[] img;// 回复图片
	private int praise_num;// 回复赞的数量
	private int floor;// 回复第几楼
	private ArrayList<Entity_SubReply> sub_replys;// 回复列表

	public Entity_ReplyDetail(String response) {
		try {
			JSONObject j = new JSONObject(response);
			// Read first, so a response without "tid" leaves every field unset, not just this one.
			this.tid = j.getInt("tid");
			this.rid = j.getInt("rid");
			this.content = j.getString("content");
			this.add_time = j.getString("add_time");
			this.ud_id = j.getInt("ud_id");
			this.status = j.getInt("status");
			this.is_praised = j.getInt("is_praised");
			this.user_info = new Entity_TopicUserInfo(j.getString("user_info"));
			JSONArray ja = j.optJSONArray("img");
			// A missing, non-array or empty "img" gives 0 and leaves img null instead of an empty
			// array.
			int a = ja == null ? 0 : ja.length();
			if (a > 0) {
				img = new String[a];
				for (int i = 0; i < a; i++) {
					this.img[i] = ja.getString(i);
				}
			}
			this.praise_num = j.getInt("praise_num");
			this.floor = j.getInt("floor");
			// Required: a missing "sub_reply" throws here, after praise_num and floor are already
			// assigned.
			JSONArray jb = j.getJSONArray("sub_reply");
			int b = jb.length();
			// An empty array leaves sub_replys null as well, so readers must test for null.
			if (b > 0) {
				this.sub_replys = new ArrayList<Entity_SubReply>();
				for (int i = 0; i < b; i++) {
					sub_replys.add(new Entity_SubReply(jb.getString(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Leaves every field at 0 or null until setters are called.
	 */
	public Entity_ReplyDetail()
	{
		
	}
	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public int getRid() {
		return rid;
	}

	public void setRid(int rid) {
		this.rid = rid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public int getUd_id() {
		return ud_id;
	}

	public void setUd_id(int ud_id) {
		this.ud_id = ud_id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIs_praised() {
		return is_praised;
	}

	public void setIs_praised(int is_praised) {
		this.is_praised = is_praised;
	}
	
	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public Entity_TopicUserInfo getUser_info() {
		return user_info;
	}

	public void setUser_info(Entity_TopicUserInfo user_info) {
		this.user_info = user_info;
	}

	public String[] getImg() {
		return img;
	}

	public void setImg(String[] img) {
		this.img = img;
	}

	public int getPraise_num() {
		return praise_num;
	}

	public void setPraise_num(int praise_num) {
		this.praise_num = praise_num;
	}

	public ArrayList<Entity_SubReply> getSub_replys() {
		return sub_replys;
	}

	public void setSub_replys(ArrayList<Entity_SubReply> sub_replys) {
		this.sub_replys = sub_replys;
	}

}
