package unnamed;

/** One bounty added to a question: who added it and how many points. */
public class MarkupItem {
	private String img, money, userName;

	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getMoney() { return money; }
	public void setMoney(String money) { this.money = money; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
}
