/*
 * Plain data holder that pairs an int id with an int times count, filled either by the
 * two-argument constructor or by setters.
 */
package cn.com.alrelio.zenmerix.po;

public class FreeTime {

	private int id;
	private int times;

	public FreeTime() {
	}

	public FreeTime(int id, int times) {
		this.id = id;
		this.times = times;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
