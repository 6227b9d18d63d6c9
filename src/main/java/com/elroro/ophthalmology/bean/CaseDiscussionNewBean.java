/*
 * Plain serializable holder for one case discussion entry: each field is read and written through
 * its own getter and setter, with no checks or derived values.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;

/**
 * 病例讨论
 */
public class CaseDiscussionNewBean implements Serializable {
    /**
     * userName and zjHospital are declared apart from the other fields but behave the same way,
     * defaulting to null until set.
     */
    private String userName;
    private String zjHospital;

    /**
     * The int fields id, visits, isTop and commentNum default to 0 when never set, so a missing
     * value cannot be told apart from a real zero.
     */
    private int id;
    private String title;
    private String titleImg;
    /**
     * inTime is kept as text exactly as set; nothing here parses or checks its format.
     */
    private String inTime;
    private int visits;
    private int isTop;
    private String zjUser;
    private int commentNum;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getZjHospital() {
        return zjHospital;
    }

    public void setZjHospital(String zjHospital) {
        this.zjHospital = zjHospital;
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

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public int getVisits() {
        return visits;
    }

    public void setVisits(int visits) {
        this.visits = visits;
    }

    public int getIsTop() {
        return isTop;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public String getZjUser() {
        return zjUser;
    }

    public void setZjUser(String zjUser) {
        this.zjUser = zjUser;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
