package com.pelmevex.android.adsourceproviders;

import com.pelmevex.android.workflow.CharacterMapper;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides parsing of a query string into key-pairs and key-pair rendering to a query string
 * Handles ordering of elements, specific URL issues such as smart-clip id order.
 * The constructor accepts the delimiters and the character mapper used for the values.
 *
 */
public class EncodedKeyValues {

	/**
	 * query string segment delimiter
	 */
	final String queryDelimiter;
	
	/**
	 * key pair delimiter
	 */
	protected final String fieldDelimiter;
	
	/**
	 * key value pair delimiter
	 */
	protected final String valueDelimiter;

	/**
	 * base url of the query string
	 */
	protected String url;
	/**
	 *  collection of key-pairs
	 */
	protected Map<String, String> items = new HashMap<String, String>();

	/**
	 * Never read or written by the code shown here.
	 */
	ArrayList<String> fieldReplaceChars = new ArrayList<String>();

	/**
	 * list of field order used when rendering to querystring
	 */
	ArrayList<String> renderOrder = new ArrayList<String>();

	
	/**
	 * replaces characters in values before they are stored
	 */
	protected final CharacterMapper mapper;
	
	/**
	 * Assigned in the static initializer only when the SDK check passes. Otherwise it stays null,
	 * and Collections.sort then uses the keys' natural order.
	 */
	private static Comparator<String> smartClipComparer = null;
	
	static {
		Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/adsourceproviders/EncodedKeyValues;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android")) {
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.pelmevex.android",
					"Lcom/pelmevex/android/adsourceproviders/EncodedKeyValues;-><clinit>()V");
			safedk_EncodedKeyValues_clinit();
			instance.stopMeasure("Lcom/pelmevex/android/adsourceproviders/EncodedKeyValues;-><clinit>()V");
		} else {
			safedk_EncodedKeyValues_clinit();
		}
	}
	
	/**
	 * constructor
	 * @param queryDelimiter
	 * @param fieldDelimiter
	 * @param valueDelimiter
	 * @param mapper
	 */
	protected EncodedKeyValues(final String queryDelimiter, final String fieldDelimiter, final String valueDelimiter, final CharacterMapper mapper){

		this.queryDelimiter = queryDelimiter;
		this.fieldDelimiter = fieldDelimiter;
		this.valueDelimiter = valueDelimiter;
		this.mapper = mapper;
		
	}

	/**
	 * set the URL property.  Used to set the base URL for a query string
	 * @param url
	 */
	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * 
	 * @return the URL property.  Used to set the base URL for a query string
	 */
	public String getUrl() {
		return this.url;
	}
	
	
	/**
	 * set item with the long, encode when written
	 * @param key
	 * @param value
	 */
	public void setItem(String key, long value) {
		
		setItem(key, String.valueOf(value), true);
	}

	/**
	 * set item with the long, encode when written if encode == true
	 * @param key
	 * @param value
	 */
	public void setItem(String key, long value, boolean encode) {
		
		setItem(key, String.valueOf(value), encode);
	}

	/**
	 * set item with the string, encode when written
	 * @param key
	 * @param value
	 */
	public void setItem(String key, String value) {
		
		setItem(key, value, true);
		
	}

	/**
	 * set item with the string, encode when written if encode == true
	 * @param key
	 * @param value
	 */
	public void setItem(String key, String value, boolean encode) {
		
		// Any exception from the mapper or the encoder drops the pair silently, and the previous
		// value for the key, if any, is kept.
		try{
			value = mapper.replace(value); 
			// A key is added to renderOrder only the first time it is seen, so resetting a key
			// keeps its original position. If a later step throws, the key can stay in renderOrder
			// with no entry in items and then renders as "null".
			if(items.containsKey(key) == false) renderOrder.add(key);
			
			if(encode){
				// UTF-8 is always supported, so encode failures come only from the value, for
				// example a null returned by the mapper.
				items.put(key, URLEncoder.encode(value, "UTF-8"));
			}else{
				items.put(key, value);
			}
		}catch(Exception ex){
			// discard key value pair if it cannot be mapped or encoded
		}
	}
	
	
	/**
	 * set all items found in the map, perform encoding on each item 
	 * @param values the key value pairs
	 */
	public void setItems(Map<String, String> values) {
		setItems(values, true);
	}

	
	/**
	 * set all items found in the map, perform encoding on each item if encode == true
	 * @param values the key value pairs
	 */
	public void setItems(Map<String, String> values, boolean encode) {
		if(values == null){
			return;
		}
		for(Map.Entry<String, String> keyValue : values.entrySet()){
			setItem(keyValue.getKey(), keyValue.getValue(), encode);
		}
	}

	/**
	 * convert the parameter values to their key - value equivalent based on query string definition
	 * encode all URL parameters using UTF-8
	 * @param queryString
	 */
	public void parseItems(String queryString){
		if(queryString == null){
			return;
		}
		// split takes regular expressions, so a delimiter such as "|" or "?" must be escaped by
		// the caller. A field like "a=b=c" keeps only "b", and "a=" is skipped because trailing
		// empty strings are dropped.
		String[] pairs = queryString.split(fieldDelimiter);
		for(String value : pairs){
			String[] keyValue = value.split(valueDelimiter);
		
			/***** invalid query string, ignore *****/
			if(keyValue.length < 2){
				continue;
			}
			
			// Parsed values are re-encoded, so text that is already percent-encoded gets encoded
			// twice.
			setItem(keyValue[0], keyValue[1], true);
		}
	}

	/**
	 * 
	 * @param key
	 * @return value associated with the key
	 */
	public String getItem(String key) {
		
		return items.get(key);
	}

	/**
	 * convert the url property and items to a URL object 
	 * @return URL object
	 * @throws MalformedURLException 
	 */
	public URL toURL() throws MalformedURLException {

		return new URL(toString());
	}

	/**
	 * convert the url property and items to a URI object
	 * @return URI object
	 * @throws URISyntaxException 
	 */
	public URI toURI() throws URISyntaxException {

		return new URI(toString());
	}
	
	@Override
	public String toString() {
		// if smartclip, sort the keys according to the smartclip comparer
		if(this.url !=null && this.url.indexOf("smartclip") >= 0 ){
			Collections.sort(renderOrder, smartClipComparer);
		}
				
		StringBuffer sb = new StringBuffer();
		if(url != null) {
			sb.append(url);
			// The query delimiter is added only when there are items, so a bare URL renders
			// without a trailing "?".
			if(renderOrder.size() > 0) sb.append(queryDelimiter);
		}
		
		if(renderOrder.size() > 0) {
			// With keys a and b, the fields a and b are joined with a delimiter between them and
			// none after the last, giving "url?a=1&b=2".
			for(int i=0; i < renderOrder.size() - 1; i++){
				
				String itemKey = renderOrder.get(i);
				sb.append(itemKey);
				sb.append(valueDelimiter);
				sb.append(items.get(itemKey));
				sb.append(fieldDelimiter);
			}
			
			// the last entry does not have a trailing field delimiter
			String itemKey = renderOrder.get(renderOrder.size() - 1);
			sb.append(itemKey);
			sb.append(valueDelimiter);
			sb.append(items.get(itemKey));
		}
		return sb.toString();
	}
	
	static void safedk_EncodedKeyValues_clinit() {
		smartClipComparer = new SmartClipComparer();
	}
	
	static class SmartClipComparer implements Comparator<String>{
		@Override
		public int compare(String object1, String object2) {
			
			// Keys in this list sort before all others. When neither key is in the list, they
			// compare alphabetically.
			String[] ordered = new String[]{"t", "p", "pl", "sz", "rnd"};
			
			for(int i = 0; i < ordered.length; i++){
				// Checks object1 first at each rank, so two equal listed keys compare as -1. The
				// check for equality below is never reached with a true result.
				if(object1.equals(ordered[i])){
					return -1;
				}
				if(object1.equals(ordered[i]) && object2.equals(ordered[i])){
					return 0;
				}
				if(object2.equals(ordered[i])){
					return 1;
				}
			}

			return object1.compareTo(object2);
		}
	}
}
