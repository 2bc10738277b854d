/*
 * Holds one point record. It has its own id, a separate jieshuoId, the zoneid it belongs to, and
 * name, yuyin and mac strings. It also has a picture, memo, description text and a coordinate
 * pair.
 */
package cn.com.alrelio.zenmerix.po;

public class Jieshuo {

	private int id;
	/**
	 * This class offers a setter for this field but no getter.
	 */
	private int jieshuoId;
	private int zoneid;
	private String name;
	private String yuyin;
	private String mac;
	private String pic;
	private String memo;
	private String desc_;
	/**
	 * Latitude and longitude are stored as String, so any distance math must parse them first.
	 */
	private String latitude;
	private String longitude;
	/**
	 * quanju and active have no accessors in this class.
	 */
	private int quanju;
	private int active;

	public Jieshuo() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setJieshuoId(int jieshuoId) {
		this.jieshuoId = jieshuoId;
	}

	public int getZoneid() {
		return zoneid;
	}

	public void setZoneid(int zoneid) {
		this.zoneid = zoneid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getYuyin() {
		return yuyin;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDesc_() {
		return desc_;
	}

	public void setDesc_(String desc_) {
		this.desc_ = desc_;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
}
