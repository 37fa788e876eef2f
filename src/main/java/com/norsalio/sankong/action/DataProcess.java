/*
 * Number formatting helpers for display. The subFloat family rounds with DecimalFormat using US
 * symbols, parses the text back to a float, then drops a trailing ".0" with cutEndZero. TruncFloat
 * snaps a value to the nearest whole or half unit by reading the digits of its string form.
 */
package com.norsalio.sankong.action;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class DataProcess {
    //数字截取, 保留小数点后一位
    public static String subFloat(float myNum) {
    	// US symbols make the decimal point a '.', which Float.valueOf and cutEndZero both need.
    	// For example, 3.04 formats to "3.0", parses to 3.0 and is returned as "3".
    	DecimalFormat formatter = new DecimalFormat("##0.0", DecimalFormatSymbols.getInstance(Locale.US));
    	String newNumStr = formatter.format(myNum);
    	float newNum = Float.valueOf(newNumStr);
    	return cutEndZero(newNum);
    	
    }
        
    //数字截取, 保留小数点后两位
    public static String subFloat_Two(float myNum) {
    	// Two decimals: 2.5 formats to "2.50", parses to 2.5 and is returned as "2.5", since only
    	// a zero fraction is dropped.
    	DecimalFormat formatter = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));
    	String newNumStr = formatter.format(myNum);
    	float newNum = Float.valueOf(newNumStr);
    	return cutEndZero(newNum);
    }
    
    //数字截取, 不保留小数
    public static String delFlotStr(float myNum) {
    	// Rounds to a whole number, so the parsed float always ends in ".0" and cutEndZero returns
    	// just the integer part.
    	DecimalFormat formatter = new DecimalFormat("##0", DecimalFormatSymbols.getInstance(Locale.US));
    	String newNumStr = formatter.format(myNum);
    	float newNum = Float.valueOf(newNumStr);
    	return cutEndZero(newNum);
    }
   
    //按0.5为单位截取
	public static float TruncFloat(float mynum) {
		 
		String numStr = Float.toString(mynum);
		int behindNum;
		try {
			String frontNumStr = numStr.substring(0, numStr.indexOf("."));
			int frontNum = Integer.valueOf(frontNumStr);
			int behindLength = numStr.substring( numStr.indexOf(".") + 1, numStr.length()).length();
			
			String behindNumStr;
			// Only the first two fraction digits are kept: 2.367 gives "36".
			if (behindLength <= 2) {
				behindNumStr = numStr.substring( numStr.indexOf(".") + 1, numStr.length());
			} else{
				behindNumStr = numStr.substring( numStr.indexOf(".") + 1, numStr.indexOf(".") + 3);
			}
			behindNum = Integer.valueOf(behindNumStr);
			// A single fraction digit is scaled to hundredths: 2.3 gives 3 × 10 = 30, which falls
			// in 25–75, so the result is 2.5. 2.8 gives 80, so the result is 3; 2.1 gives 10, so
			// the result is 2.
			if (behindLength == 1) {
				behindNum *= 10;
			}
			if (behindNum < 25) {//<0.25
				mynum = frontNum;
			} else if (behindNum >= 25 && behindNum <= 75) {//>=0.25 && <=0.75
				mynum = (float) (frontNum + 0.5);
			} else {
				mynum = frontNum + 1;//>0.75
			}	
		} catch (Exception e) {
		}
		
		// If any parsing step throws, the exception is swallowed and the input is returned
		// unchanged.
		return mynum;
	}

	public static String cutEndZero(float myNum){
		String myNumStr =String.valueOf(myNum);
    	String frontNumStr = myNumStr.substring(0, myNumStr.indexOf("."));
    	String behindNumStr = myNumStr.substring( myNumStr.indexOf(".") + 1, myNumStr.length());
    	// The part after the point is read as an integer, so "5.0" gives 0 and returns "5", while
    	// "5.25" gives 25 and returns "5.25" in full.
    	int behindNum = Integer.valueOf(behindNumStr);
    	if(behindNum!=0)frontNumStr = myNumStr;
    	return frontNumStr;
	}
}
