package com.ts.zlzs.bean;

/**
 * 编辑页(CommonEditActivity)中的一张图片: id 为上传后服务器给的图片编号, path 为图片的本地路径或网址
 */
public class ArticleImage {
	public String id;
	public String path;
}
