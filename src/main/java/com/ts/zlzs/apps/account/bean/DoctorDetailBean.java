/*
 * Wraps a home page's doctor data in doctorInfo.
 */
package com.ts.zlzs.apps.account.bean;

/**
 * 医生主页（/v7/home/index）的数据：医生资料，含医友、粉丝数和前几位医友、粉丝。
 */
public class DoctorDetailBean {

	public CommonDoctorBean doctorInfo;
}
