/*
 * Holds one channel's id, image and name as strings, together with a list of ListChannel entries
 * and a list of NewsBean items; it has no logic, and each getter returns the stored value, or null
 * until set.
 */
package com.elroro.ophthalmology.model;

import com.elroro.ophthalmology.bean.NewsBean;

import java.util.ArrayList;

public class InformationHomeModle {
    /**
     * channel_id is a String, so ids must be compared with equals, and no number parsing happens
     * here.
     */
    private String channel_id, channel_img, channel_name;
    private ArrayList<ListChannel> listChannel;
    private ArrayList<NewsBean> newslist;

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_img() {
        return channel_img;
    }

    public void setChannel_img(String channel_img) {
        this.channel_img = channel_img;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public ArrayList<ListChannel> getListChannel() {
        return listChannel;
    }

    public void setListChannel(ArrayList<ListChannel> listChannel) {
        this.listChannel = listChannel;
    }

    public ArrayList<NewsBean> getNewslist() {
        return newslist;
    }

    public void setNewslist(ArrayList<NewsBean> newslist) {
        this.newslist = newslist;
    }
}
