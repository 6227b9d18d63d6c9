/*
 * Wraps one list of NewssBean items named data; getData returns the stored list itself, or null
 * until setData is called.
 */
package com.elroro.ophthalmology.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 资讯列表数据通用接口
 */
public class NewsListWhichTpyeBean implements Serializable {

    private ArrayList<NewssBean> data;

    public ArrayList<NewssBean> getData() {
        return data;
    }

    public void setData(ArrayList<NewssBean> data) {
        this.data = data;
    }


}
