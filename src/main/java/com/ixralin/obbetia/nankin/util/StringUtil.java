/*
 * Measures the display width of mixed text, counting each ASCII character as one unit and every
 * other character as two.
 */
package com.ixralin.obbetia.nankin.util;

public class StringUtil {

	  /** 
     * 数英英混在文字列的长度（汉字、全角等算2个，ABC算一个） 
     */  
    public static int length(String value) {  
           // Null gives 0. Example: "a汉" counts 1 for 'a' plus 2 for '汉', a total of 3.
           int valueLength = 0;  
           if (value == null) {
        	   return 0;
           }
           char[] valueChar = value.toCharArray();
           for (int i = 0; i < valueChar.length; i++) {  
    		   valueLength++;  
                  // 判断是否为非ASCII字符  
                  if (!isLetter(valueChar[i])) {
                         valueLength++;
                  }
           }  
           return valueLength;  
    }
	
    /** 
     * 判断是否为ASCII字符 
     */  
    public static boolean isLetter(char c) {
    	// c / 128 is zero exactly for codes 0-127, so digits, spaces and punctuation also give
    	// true, not only letters.
    	if(c / 128 == 0){
    		return true;
    	}else{
    		return false;
    	}
    }

}
