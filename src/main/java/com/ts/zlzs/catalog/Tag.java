/*
 * A serializable radio category with a string id and a display name, both null until their setters
 * run.
 */
package com.ts.zlzs.catalog;

import java.io.Serializable;

/**
 * 电台分类（科室）
 */
public class Tag implements Serializable {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
