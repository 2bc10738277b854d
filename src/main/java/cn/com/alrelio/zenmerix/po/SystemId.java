/*
 * Pairs an int id with a timeid string; timeid can be set only through the two-argument
 * constructor.
 */
package cn.com.alrelio.zenmerix.po;

public class SystemId {

	private int id;
	private String timeid;

	public SystemId() {
	}

	public SystemId(int id, String timeid) {
		this.id = id;
		this.timeid = timeid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTimeid() {
		return timeid;
	}
}
