/*
 * Carries a String-keyed map of extra values that can be attached to an object. The default map is
 * a ConcurrentHashMap, so until it is replaced it rejects null keys and values.
 */
package com.amazon.storm.lightning.services.v2;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//Objects carry a String-keyed metadata map for attaching
//extra information to them.
public class LBaseObject
{
	private Map<String, Object> metaData = 
		new ConcurrentHashMap<String, Object>();

	public LBaseObject()
	{
	}
	
	public LBaseObject(Map<String, Object> metaData)
	{
		// Uses the caller's map as it is, so that map's rules on nulls and threads apply from then
		// on.
		this.metaData = metaData;
	}

	public void setMetaData(Map<String, Object> metaData)
	{
		this.metaData = metaData;
	}

	public Map<String, Object> getMetaData()
	{
		return metaData;
	}

	public void addMetaData(String key, Object data)
	{
		metaData.put(key, data);
	}

	public Object getMetaData(String key)
	{
		return metaData.get(key);
	}
}
