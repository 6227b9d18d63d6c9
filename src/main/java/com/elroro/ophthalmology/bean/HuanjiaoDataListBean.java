/*
 * A plain holder filled field by field. Auther, createDate and typeId have setters only, so they
 * cannot be read back through this class. Collect has a setter, so the mark can be changed on the
 * same object after loading.
 */
package com.elroro.ophthalmology.bean;

/** A patient-education article: title, summary, category, page address and the doctor's favourite mark. */
public class HuanjiaoDataListBean {
	private int id;
	private String name;
	private String auther;
	private boolean collect;
	private String createDate;
	private String info;
	private int typeId;
	private String typeName;
	private String webLink;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setAuther(String auther) { this.auther = auther; }
	public boolean isCollect() { return collect; }
	public void setCollect(boolean collect) { this.collect = collect; }
	public void setCreateDate(String createDate) { this.createDate = createDate; }
	public String getInfo() { return info; }
	public void setInfo(String info) { this.info = info; }
	public void setTypeId(int typeId) { this.typeId = typeId; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getWebLink() { return webLink; }
	public void setWebLink(String webLink) { this.webLink = webLink; }
}
