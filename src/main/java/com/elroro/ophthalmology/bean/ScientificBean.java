/*
 * Groups a banner list with several NewssBean lists and adds no logic; every getter returns the
 * stored list, or null until its setter runs.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 培训/学习中轮播图和图片资讯数据
 */
public class ScientificBean implements Serializable {


    private ArrayList<NewssBean> classrooms;

    private ArrayList<NewssBean> starsNewss;
    /**
     * starsNewss and StarsNewss are two separate fields: getstarsNewss and setstarsNewss use the
     * first, getStarsNewss and setStarsNewss use the second, so a list stored through one pair is
     * not seen through the other.
     */
    private ArrayList<NewssBean> StarsNewss;
    private ArrayList<NewssBean> scientifics;
    public ArrayList<NewssBean> getClassrooms() {
        return classrooms;
    }
    public ArrayList<NewssBean> getstarsNewss() {
        return starsNewss;
    }
    public void setstarsNewss(ArrayList<NewssBean> startsNewss) {
        this.starsNewss = startsNewss;
    }
    public void setClassrooms(ArrayList<NewssBean> classrooms) {
        this.classrooms = classrooms;
    }

    public ArrayList<NewssBean> getScientifics() {
        return scientifics;
    }

    public void setScientifics(ArrayList<NewssBean> scientifics) {
        this.scientifics = scientifics;
    }
    /**
     * banners is declared after the methods but is an ordinary field like the rest.
     */
    private ArrayList<BannersBean> banners;

    public ArrayList<BannersBean> getBanners() {
        return banners;
    }

    public void setBanners(ArrayList<BannersBean> banners) {
        this.banners = banners;
    }

    public ArrayList<NewssBean> getStarsNewss() {
        return StarsNewss;
    }

    public void setStarsNewss(ArrayList<NewssBean> startsNewss) {
        this.StarsNewss = startsNewss;
    }




}
