/*
 * Holds one item with an id, title, picture, description, a luyin string and content text. id,
 * title, pic and desc_ have setters, while luyin and content can only be read through this class.
 */
package cn.com.alrelio.zenmerix.po;

public class TravellingBag {

	private int id;
	private String title;
	private String pic;
	private String desc_;
	private String luyin;
	private String content;

	public TravellingBag() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesc_() {
		return desc_;
	}

	public void setDesc_(String desc_) {
		this.desc_ = desc_;
	}

	public String getLuyin() {
		return luyin;
	}

	public String getContent() {
		return content;
	}
}
