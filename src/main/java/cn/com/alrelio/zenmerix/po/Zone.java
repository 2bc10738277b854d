/*
 * Holds one zone: id, name, picture, memo, two download sources, price text, an int activity, two
 * coordinate pairs, a map picture, a float multiple, a zoneId, an int percent and a downloaded
 * flag. Coordinates and price are strings, so any numeric use needs parsing.
 */
package cn.com.alrelio.zenmerix.po;

public class Zone {

	private int id;
	private String name;
	private String pic;
	private String memo;
	/**
	 * The test seed gives src and src_android different values, and only src_android has a getter
	 * here.
	 */
	private String src;
	private String src_android;
	private String price;
	private int activity;
	/**
	 * The first coordinate pair has a getter and a setter; the second pair below has getters only.
	 */
	private String latitude;
	private String longitude;
	private String latitude1;
	private String longitude1;
	/**
	 * mappic, multiple, latitude1 and longitude1 can only be read through this class.
	 */
	private String mappic;
	private float multiple;
	/**
	 * zoneId is a field of its own, apart from id.
	 */
	private int zoneId;
	private int percent;
	/**
	 * Bean-style boolean that is read by isDownload() and written by setDownload().
	 */
	private boolean isDownload;

	public Zone() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getSrc_android() {
		return src_android;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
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

	public String getLatitude1() {
		return latitude1;
	}

	public String getLongitude1() {
		return longitude1;
	}

	public String getMappic() {
		return mappic;
	}

	public float getMultiple() {
		return multiple;
	}

	public int getZoneId() {
		return zoneId;
	}

	public void setZoneId(int zoneId) {
		this.zoneId = zoneId;
	}

	public int getPercent() {
		return percent;
	}

	public void setPercent(int percent) {
		this.percent = percent;
	}

	public boolean isDownload() {
		return isDownload;
	}

	public void setDownload(boolean isDownload) {
		this.isDownload = isDownload;
	}
}
