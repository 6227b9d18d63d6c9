/*
 * What ParserJson.UserCenterModelParser reads: the member as a nested UserInfo, plus two web page
 * addresses.
 */
package com.elroro.ophthalmology.model;

import com.elroro.ophthalmology.bean.UserInfo;

public class UserCenterModel {
	private UserInfo member;
	private String service_weburl;
	private String about_weburl;

	public UserInfo getMember() { return member; }
	public String getService_weburl() { return service_weburl; }
	public String getAbout_weburl() { return about_weburl; }
}
