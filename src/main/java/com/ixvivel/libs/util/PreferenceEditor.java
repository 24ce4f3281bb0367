package com.ixvivel.libs.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixvivel.libs.codec.DataDecoder;

/**
 * 存储工具类。封装SharedPreference对象
 * @ClassName: PreferenceEditor 
 */
public class PreferenceEditor {
	/**
	 * Only the Context from the first make() call is used. preferenceName must be set before that
	 * call.
	 */
	private static PreferenceEditor instance;
	private SharedPreferences sp;
	
	/**
	 * SharedPreferences的文件名
	 */
	public static String preferenceName = "sharedPreference";
	
	private PreferenceEditor(Context context) {
		sp = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
	}
	
	/**
	 * 获取PreferenceEditor
	 * @param context
	 * @return PreferenceEditor  
	 */
	public static PreferenceEditor make(Context context){
		if(instance == null){
			// The lock is taken only while instance is still unset.
			synchronized (PreferenceEditor.class) {
				if(instance == null){
					instance = new PreferenceEditor(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 保存int类型的数据
	 * @param key
	 * @param obj  
	 * @return Boolean  
	 */
	public Boolean setIntData(String key, int obj){
		SharedPreferences.Editor editor = sp.edit();
	 	editor.putInt(key, obj);
	 	// commit() writes synchronously and returns whether the write succeeded.
	 	return editor.commit();
	}
	
	public int getIntData(String key, int defValue){
		return sp.getInt(key, defValue);
	}
	
	/**
	 * 保存long类型的数据
	 * @param key
	 * @param obj
	 * @return Boolean  
	 */
	public Boolean setLongData(String key, long obj){
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putLong(key, obj);
     	return editor.commit();
	}
	
	public long getLongData(String key,long defValue){
		return sp.getLong(key, defValue);
	}
	
	/**
	 * 保存float
	 * @param key
	 * @param obj
	 * @return Boolean  
	 */
	public Boolean setFloatData(String key, float obj){
	 	SharedPreferences.Editor editor = sp.edit();
	 	editor.putFloat(key, obj);
	 	return editor.commit();
	}
	
	/**
	 * defValue must not be null, because it is unboxed to float.
	 */
	public Float getFloatData(String key,Float defValue){
		return sp.getFloat(key, defValue);
	}
	
	/**
	 * 保存boolean型数据
	 * @param key
	 * @param obj
	 * @return Boolean  
	 */
	public Boolean setBooleanData(String key, boolean obj){
	 	SharedPreferences.Editor editor = sp.edit();
	 	editor.putBoolean(key, obj);
	 	return editor.commit();
	}
	
	public Boolean getBooleanData(String key,boolean defValue){
		return sp.getBoolean(key, defValue);
	}
	
	
	/**
	 * 保存字符串
	 * @param key
	 * @param obj
	 * @return Boolean  
	 */
    public Boolean setStringData(String key, String obj){
	 	SharedPreferences.Editor editor = sp.edit();
	 	editor.putString(key, obj);
	 	return editor.commit();
	}
	
	public String getStringData(String key,String defValue){
		return sp.getString(key, defValue);
	}
    /**
	 * 保存加密字符串
	 * @param key
	 * @param obj(需要加密的字符串)
	 * @return Boolean  
	 * @throws Exception  
	 */
	public Boolean setEncryptString(String key, String obj) throws Exception{
		// Both the key and the value are encoded, so the value can only be read back through
		// getEncryptString.
		String deKey=DataDecoder.encode(key);
		String deObj=DataDecoder.encode(obj);
		return setStringData(deKey, deObj);
	}
	
	/**
	 * 得到解密后的字符串
	 * @param key
	 * @param defValue
	 * @return String  
	 */
	public String getEncryptString(String key,String defValue){
		String result=null;
		String deKey=DataDecoder.encode(key);
		result=getStringData(deKey, null);
		// An empty stored value is returned as is, without decoding. A missing key returns
		// defValue, which is not decoded.
		if(result!=null){
			if(!"".equals(result)){
				result=DataDecoder.decodeValue(result);
			}
		}else{
			result=defValue;
		}
		return result;
	}
	
	/**
	 * 移除对象
	 * @param key
	 * @return Boolean  
	 */
	public Boolean remove(String key){
		SharedPreferences.Editor editor=sp.edit();
		editor.remove(key);
		return editor.commit();
	}
	
	public boolean contains(String key) {
		return sp.contains(key);
	}
	
	public SharedPreferences getSp(){
		return sp;
	}
	
}
