/*
 * Holds one comment: its ids, the author's id, name and head image path, the text in desc, and the
 * creation date as a string. CommentAdapter reads only name, desc and imgurl. It treats a null or
 * empty imgurl as having no picture.
 */
package cn.com.alrelio.zenmerix.po;

public class Comment {

	private int id;
	private int pid;
	private int create_user;
	private String name;
	private String imgurl;
	private String desc;
	private String create_date;

	public Comment() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getCreate_user() {
		return create_user;
	}

	public void setCreate_user(int create_user) {
		this.create_user = create_user;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getDesc() {
		return desc;
	}

	public String getCreate_date() {
		return create_date;
	}

	public void setCreate_date(String create_date) {
		this.create_date = create_date;
	}
}
