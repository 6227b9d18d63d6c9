/*
 * Holds one message's five text fields. ChatAdapter reads typeCode to choose how to draw it (0002
 * voice, 0003 picture, others text) and from to choose the side. It shows content as text, link
 * markup or a file path, and createTime as the time line.
 */
package unnamed;

/** One chat message between the doctor and a patient. */
public class ChatMessage {
	private String typeCode, typeName, from, content, createTime;

	public String getTypeCode() { return typeCode; }
	public void setTypeCode(String typeCode) { this.typeCode = typeCode; }
	public String getTypeName() { return typeName; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
	public String getFrom() { return from; }
	public void setFrom(String from) { this.from = from; }
	public String getContent() { return content; }
	public void setContent(String content) { this.content = content; }
	public String getCreateTime() { return createTime; }
	public void setCreateTime(String createTime) { this.createTime = createTime; }
}
