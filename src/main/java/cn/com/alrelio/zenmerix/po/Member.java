/*
 * Holds one member's profile: id, tel, pwd, name, sex, area, qianming, image URL and an rmoney
 * amount. Only id, tel, name and imgurl have setters; the other fields can only be read through
 * this class.
 */
package cn.com.alrelio.zenmerix.po;

public class Member {

	private int id;
	private String tel;
	private String pwd;
	private String name;
	private String sex;
	private String area;
	private String qianming;
	private String imgurl;
	/**
	 * rmoney is text, so any sum needs parsing first.
	 */
	private String rmoney;

	public Member() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getPwd() {
		return pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSex() {
		return sex;
	}

	public String getArea() {
		return area;
	}

	public String getQianming() {
		return qianming;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getRmoney() {
		return rmoney;
	}
}
