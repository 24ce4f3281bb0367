package com.ts.zlzs.bean.forum;

import java.io.Serializable;

/**
 * 发帖时选择的图片: 本地路径, 上传后的资源 id, 上传状态(0 失败, 1 已上传, 2 上传中)
 */
public class ResourceInfo implements Serializable {
	public String path;
	public String id;
	public int status;
}
