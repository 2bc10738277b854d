/*
 * Ties an id to a zoneid and an int activity value, set either through the three-argument
 * constructor or through setters.
 */
package cn.com.alrelio.zenmerix.po;

public class Payment {

	private int id;
	private int zoneid;
	private int activity;

	public Payment() {
	}

	/**
	 * Fills every field in one call.
	 */
	public Payment(int id, int zoneid, int activity) {
		this.id = id;
		this.zoneid = zoneid;
		this.activity = activity;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getZoneid() {
		return zoneid;
	}

	public void setZoneid(int zoneid) {
		this.zoneid = zoneid;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
	}
}
