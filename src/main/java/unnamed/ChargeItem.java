/*
 * Carries one fee option's fields. Only desc, flag and id have getters, so money, type, div, uid
 * and typeName can be set but not read back through this class.
 */
package unnamed;

/** One consultation fee option the doctor can pick. */
public class ChargeItem {
	private String desc;
	/**
	 * A plain boolean, false until setFlag is called.
	 */
	private boolean flag;
	private int id;
	/**
	 * The amount is kept as text, not as a number.
	 */
	private String money;
	private int type;
	private int div;
	private String uid;
	private String typeName;

	public String getDesc() { return desc; }
	public void setDesc(String desc) { this.desc = desc; }
	public boolean isFlag() { return flag; }
	public void setFlag(boolean flag) { this.flag = flag; }
	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public void setMoney(String money) { this.money = money; }
	public void setType(int type) { this.type = type; }
	public void setDiv(int div) { this.div = div; }
	public void setUid(String uid) { this.uid = uid; }
	public void setTypeName(String typeName) { this.typeName = typeName; }
}
