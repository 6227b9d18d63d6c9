package com.elroro.ophthalmology.bean;

/**
 * Public fields with no accessors; the numbers are zero until assigned.
 */
public class VideoEntity {
	/** 视频ID */
	public int ID;
	/** 视频标题 */
	public String title;
	/** 视频时长 */
	public int duration;
	/** 视频大小 */
	public int size;
	/** 文件路径 */
	public String filePath;
}
