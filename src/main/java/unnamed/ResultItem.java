/*
 * Data holder for one examination result, which ResultListAdapter shows as a title of name and
 * date, then the description, then a strip of its pictures.
 */
package unnamed;

import java.util.ArrayList;

/** One examination result of a patient, with its pictures. */
public class ResultItem {
	private int id;
	private String name;
	private String description;
	private String date;
	private String type;
	/**
	 * May stay null; the adapter then adds no picture strip.
	 */
	private ArrayList<ResultImage> imageList;

	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public void setType(String type) { this.type = type; }
	public ArrayList<ResultImage> getImageList() { return imageList; }
	public void setImageList(ArrayList<ResultImage> imageList) { this.imageList = imageList; }
}
