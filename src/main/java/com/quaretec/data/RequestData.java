package com.quaretec.data;

import com.quaretec.common.Utility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * RequestData provides apis to add custom request parameters to ad request url.
 */

public class RequestData {
	
	/**
	 * HashMap, so parameter order in the URL is not fixed, and adding an existing name replaces
	 * its value.
	 */
	private Map<String, String> mData;
	
	public RequestData(){
		mData = new HashMap<String, String>();
	}
	/**
	 * initializes an instance of RequestData
	 * @param data
	 */
	public RequestData(Map<String, String> data){		
		// Copies the entries, so later changes to the caller's map do not affect this object. A
		// null map throws.
		mData = new HashMap<String, String>();
		mData.putAll(data);
	}
	
	/**
	 * adds custom parameter to ad request
	 * @param name
	 * @param value
	 */
	public void addRequestData(String name, String value){		
		mData.put(name, value);
	}

	/**
	 * Remove parameter from list
	 * @param key
	 */
	public void removeRequestData(String key){		
		mData.remove(key);		
	}

	/**
	 * Remove all parameters from list
	 */
	public void clearRequestData(){		
		mData.clear();		
	}

	/**
	 * 
	 * @return returns the url encoded string for key values
	 */
	public String getRequestURLEncodedParameter(){
		String parameter="";
		
		Set<Entry<String,String>> set = mData.entrySet();
		Iterator<Entry<String,String>> iterator = set.iterator();
		while(iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			
			String paramName=entry.getKey().toLowerCase(Locale.ROOT);
			String paramValue=Utility.urlEncodeString(entry.getValue());
			
			parameter+= "&" + paramName + "=" + paramValue;
		
		}
		return parameter;
	}
}
