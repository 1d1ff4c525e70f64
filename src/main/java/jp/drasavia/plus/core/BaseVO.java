/*
 * Base for objects built from a server JSON reply. setJSON keeps the raw text, parses it into
 * jsonobject, and calls the overridable parse() only when the reply has "result" 200 and a "data"
 * key. Any other reply, including text that won't parse, marks a server error instead. Subclasses
 * then read jsonobject through the getter helpers, which return a default when a key is missing or
 * JSON null. The nested handler turns a "subscriptions" array into a list of TagObject entries.
 */
package jp.drasavia.plus.core;

import java.util.ArrayList;
import java.util.List;

import jp.drasavia.utils.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseVO {

    class JSubscriptionsHandler
    {
		public List<TagObject> entries;
    	
    	/**
    	 * Returns false on any JSON error, and entries then holds only the items added before it.
    	 * An item with no "categories" array counts as such an error and ends the whole parse.
    	 */
    	public boolean parse(String data)
    	{
    		boolean result = true;
    		try
    		{
    			JSONObject json = new JSONObject(data);
    			JSONArray jArray = json.getJSONArray("subscriptions"); 
    			int lt = jArray.length();

    	        // A new list replaces any earlier one, so repeated calls don't pile up entries.
    	        this.entries = new ArrayList<TagObject>( lt );
    	        
    			for ( int i = 0 ; i < lt ; i ++ )
    			{
    				JSONObject tob = jArray.getJSONObject(i);
    				
    				// only subscriptions without categories are kept
    				if ( tob.getJSONArray( "categories" ).length() > 0 ) {
    					continue;
    				}

    				TagObject toob = null;
					toob = new TagObject(
    						-1,
    						Integer.valueOf(0),
    						tob.getString( "title" ),
    						"0",
    						tob.getString( "sortid" ),
    						tob.getString( "id" )
							);
					
					this.entries.add(toob);
    			}
    		}
    		catch(JSONException e)
    		{
    			result = false;
    			DebugLog.d("NetaShare", e.getMessage());
    		}

    		return result;
    	}
    	
    	public JSubscriptionsHandler(){}
    }

    class TagObject {
    	
    		public TagObject(int first, int second, String title, String label, String sortid, String id) {
    		}

		}
    
	private boolean serverError = false;
	private String json = "";
	protected JSONObject jsonobject = null;
	protected JSONArray jsonarray = null;
	public BaseVO(){
	}
	public boolean isServerError(){
		return serverError;
	}
	public boolean hasData(){
		return true;
	}
	public String getJSON(){
		return json;
	}
	/**
	 * serverError is only ever set to true here, so a later good reply on the same object does not
	 * clear it.
	 */
	public void setJSON(String value){
		this.json = value;
		try {
			jsonobject = new JSONObject(value);
			if(jsonobject.has("result") && jsonobject.getInt("result") == 200 && jsonobject.has("data")){
				parse();
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		serverError = true;
	}
	protected void parse(){
		DebugLog.v("create override funtion!!!");
	}
	/**
	 * Walks a key path: loopJSONObject(root, "data", "user") returns root's "data" object's "user"
	 * object. With no keys it returns root, and any missing or non-object step throws.
	 */
	public JSONObject loopJSONObject(JSONObject root, String... args)throws JSONException{
		JSONObject loop = root;
		for(String val : args){
			loop = loop.getJSONObject(val);
		}
		return loop;
	}
	/**
	 * A null root is caught as NullPointerException and gives "", like a missing or JSON-null key;
	 * the numeric getters below have no such catch.
	 */
	public String getString(JSONObject root, String name) throws JSONException{
		try{
			if(root.has(name) && !root.isNull(name)){
				return root.getString(name);
			}
		} catch (NullPointerException e) {}
		return "";
	}
	public String getString(JSONObject root, String name, String alt_val) throws JSONException{
		try{
			if(root.has(name) && !root.isNull(name)){
				return root.getString(name);
			}
		} catch (NullPointerException e) {}
		return alt_val;
	}
	public int getInt(JSONObject root, String name) throws JSONException{
		if(root.has(name) && !root.isNull(name)){
			return root.getInt(name);
		}
		return 0;
	}
	public float getFloat(JSONObject root, String name) throws JSONException{
		if(root.has(name) && !root.isNull(name)){
			return (float) root.getDouble(name);
		}
		return 0;
	}
	public double getDouble(JSONObject root, String name) throws JSONException{
		if(root.has(name) && !root.isNull(name)){
			return root.getDouble(name);
		}
		return 0;
	}
	public long getLong(JSONObject root, String name) throws JSONException{
		if(root.has(name) && !root.isNull(name)){
			return root.getLong(name);
		}
		return 0;
	}
}
