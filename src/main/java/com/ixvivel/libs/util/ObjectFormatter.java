/*
 * Turns a logged object into indented JSON through fastjson, falling back to String.valueOf when
 * serialization throws.
 */
package com.ixvivel.libs.util;

import com.alibaba.fastjson.JSON;

/**
 * Logger的对象格式化：对象转为JSON文本
 */
public class ObjectFormatter implements com.elvishew.xlog.formatter.message.object.ObjectFormatter<Object> {

	@Override
	public String format(Object object) {
		try {
			return JSON.toJSONString(object, true);
		} catch (Exception e) {
			return String.valueOf(object);
		}
	}
}
