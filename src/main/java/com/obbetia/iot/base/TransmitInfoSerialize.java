/*
 * Converts TransmitInfoInf objects to JSON and back through one shared Gson instance that is
 * created on first use. Reading always builds a TransmitInfoSky.
 */
package com.obbetia.iot.base;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obbetia.core.TransmitInfoInf;
import com.obbetia.core.TransmitInfoSky;

public class TransmitInfoSerialize {
	static Gson mGson;
    private static void init(){
    	try{
    		mGson=new GsonBuilder()
    				.create();
    	
     	}catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    public static String serialize(TransmitInfoInf t){
    	String strRet=null;
    	// A null object yields null without touching Gson.
    	if(t==null)return null;
    	if(mGson==null)init();
    	try{
    		strRet=mGson.toJson(t);
       	}catch (Exception e) {
			e.printStackTrace();
		}
    	return strRet;
    }
    public static TransmitInfoInf unserialize(String strData){
    	TransmitInfoInf objRet=null;
    	// Null, empty or spaces-only input returns null; for example, "   " becomes "" once the
    	// spaces are removed.
    	if(strData==null || strData.replaceAll(" ", "").equals("")){
    		return null;
    	}
    	if(mGson==null)init();
    	try{
    		// Any Gson failure is printed, and the method then returns null instead of throwing.
    		objRet=(TransmitInfoInf)mGson.fromJson(strData, TransmitInfoSky.class);
    	}catch (Exception e) {
			e.printStackTrace();
		}
    	return objRet;
    }
    
	public static void main(String[] args) {
	}

}
