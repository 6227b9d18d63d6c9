/*
 * Serializable profile of a talent: its identity fields, several counters and incomes, a mark and
 * an int type. Every field but type is a string, and the getters return values exactly as set.
 * Figures such as answerNum, income or pointNumber therefore reach callers as text, and any
 * parsing or arithmetic happens in the caller.
 */
package unnamed;

import java.io.Serializable;

/** A talent's profile and counts as the talent screens read them from qaUserInfo. */
public class QaUserInfo implements Serializable {
	/**
	 * Unlike QaUser, the uid field here is spelled qaUid, so a field-name mapper expects that key.
	 * Counts and money are strings, so an unset one is null rather than 0, and callers parsing
	 * them must handle null.
	 */
	private String qaUid, userName, resume, mobile, img, answerNum, income, peopleNum;
	private String answerIncome, questionIncome, notAnswerNum, pointNumber, mark;
	/**
	 * The only non-string field, 0 until setType is called.
	 */
	private int type;

	public String getQaUid() { return qaUid; }
	public void setQaUid(String qaUid) { this.qaUid = qaUid; }
	public String getUserName() { return userName; }
	public void setUserName(String userName) { this.userName = userName; }
	public String getResume() { return resume; }
	public void setResume(String resume) { this.resume = resume; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getImg() { return img; }
	public void setImg(String img) { this.img = img; }
	public String getAnswerNum() { return answerNum; }
	public void setAnswerNum(String answerNum) { this.answerNum = answerNum; }
	public String getIncome() { return income; }
	public void setIncome(String income) { this.income = income; }
	public String getPeopleNum() { return peopleNum; }
	public void setPeopleNum(String peopleNum) { this.peopleNum = peopleNum; }
	public String getAnswerIncome() { return answerIncome; }
	public void setAnswerIncome(String answerIncome) { this.answerIncome = answerIncome; }
	public String getQuestionIncome() { return questionIncome; }
	public void setQuestionIncome(String questionIncome) { this.questionIncome = questionIncome; }
	public String getNotAnswerNum() { return notAnswerNum; }
	public void setNotAnswerNum(String notAnswerNum) { this.notAnswerNum = notAnswerNum; }
	public String getPointNumber() { return pointNumber; }
	public void setPointNumber(String pointNumber) { this.pointNumber = pointNumber; }
	public String getMark() { return mark; }
	public void setMark(String mark) { this.mark = mark; }
	public int getType() { return type; }
	public void setType(int type) { this.type = type; }
}
