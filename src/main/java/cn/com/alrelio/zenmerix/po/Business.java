/*
 * Holds one merchant record: id, category, name, picture path, description, price, address and
 * phone number. All are strings except the integer id. DetailActivity rebuilds it from a JSON
 * intent extra. It reads every string field except type, for display or for dialling.
 */
package cn.com.alrelio.zenmerix.po;

public class Business {

	private int id;
	private String type;
	private String name;
	private String pic;
	private String memo;
	private String price;
	private String address;
	private String tel;

	public Business() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}
}
