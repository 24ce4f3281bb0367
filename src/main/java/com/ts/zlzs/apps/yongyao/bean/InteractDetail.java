package com.ts.zlzs.apps.yongyao.bean;

/**
 * 药物相互作用详情 (/v7/drug/interactshow 的 data): 三段标题与内容.
 */
public class InteractDetail {
	public String firstHeading;
	public String firstContent;
	public String secondContent;
	public String thirdContent;
}
