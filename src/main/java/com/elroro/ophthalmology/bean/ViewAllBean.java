package com.elroro.ophthalmology.bean;

public class ViewAllBean {
}
