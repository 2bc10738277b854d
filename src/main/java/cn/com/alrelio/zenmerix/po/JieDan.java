/*
 * Holds one user's entry: the creating user's id, name, image URL and an int percent, each with a
 * getter and a setter.
 */
package cn.com.alrelio.zenmerix.po;

public class JieDan {

	private int create_user;
	private String name;
	private String imgurl;
	/**
	 * Nothing here keeps percent within 0–100.
	 */
	private int percent;

	public JieDan() {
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

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}
}
