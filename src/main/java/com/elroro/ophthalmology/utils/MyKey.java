/*
 * Pairs each selection type (hospital, duty, department) with an int code from 12 to 14 and a
 * string key of the same name.
 */
package com.elroro.ophthalmology.utils;

public class MyKey {
    /*
     *选择性质
     */
    public final static int SELECT_HOSPITAL_INT = 12;
    public final static String SELECT_HOSPITAL_STR = "SELECT_HOSPITAL_STR";
    /**
     * 选择职务
     */
    public final static int SELECT_DUTY_INT = 13;
    public final static String SELECT_DUTY_STR = "SELECT_DUTY_STR";
    /**
     * 选择科室
     */
    public final static int SELECT_DEPT_INT = 14;
    public final static String SELECT_DEPT_STR = "SELECT_DEPT_STR";
}
