/*
 * Lets JavaScript in a WebView create Java objects of registered types by reflection, read and
 * write their public fields, and call their public methods. Page calls arrive as JSON through
 * raiseCommand, and Java-side calls arrive through execCommand. Both are parsed into a
 * ScriptCommand and dispatched by processCommand, which keeps created objects in an id-keyed
 * repository and answers with a JSON string carrying index, id, result and is_valid. execCommand
 * also reports back to the page by running a callback script, queued onto the main thread by
 * execScript. setView must run first, or no script reaches a page.
 */
package com.pelmevex.android.scripting;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmevex.android.utils.Loggy;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.internal.partials.PelmeVexNetworkBridge;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONObject;

public class ScriptManager
{
    /**
     * Created lazily by getInstance; the private constructor leaves that method as the only way to
     * get an instance.
     */
    private static ScriptManager _instance;
    /**
     * Holds the objects made by Create commands under the string id sent back to the script;
     * Destroy removes them by that id.
     */
    private InstanceRepository _instances = new InstanceRepository();
    /**
     * Shared with _builder, so emit reflects whatever register has added before it is called.
     */
    private TypeRegistry _types = new TypeRegistry();
    private Builder _builder = new Builder(_types);
    /**
     * Stays null until setView gets a non-null view; execJS does nothing while it is null.
     */
    private WebView _view;
    private static Handler _handler;

    // The main-thread handler is created here when the SDK is enabled, else on first use
    static
    {
        com.safedk.android.utils.Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/scripting/ScriptManager;-><clinit>()V");
        // If this check fails, _handler stays null here and execScript creates it on first use.
        if (DexBridge.isSDKEnabled("com.pelmevex.android"))
        {
            StartTimeStats instance = StartTimeStats.getInstance();
            instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/scripting/ScriptManager;-><clinit>()V");
            safedk_ScriptManager_clinit();
            instance.stopMeasure("Lcom/pelmevex/android/scripting/ScriptManager;-><clinit>()V");
        }
    }

    static void safedk_ScriptManager_clinit()
    {
        _handler = new Handler(Looper.getMainLooper());
    }
		
    /**
     * Synchronized so that concurrent first calls cannot create two managers.
     */
    public static synchronized ScriptManager getInstance()
    {
    	if(_instance == null) 
    	{
    		_instance = new ScriptManager();
    	}
		return _instance;
    }
    private ScriptManager()
    {        
    }
    /**
     * The namespace registration is created on first use, so later calls with the same namespace
     * add types to the same registration.
     */
    public void register(String namespace, Type type)
    {
    	NamespaceRegistration nsReg = _types.getNamespaces().get(namespace);
    	if( nsReg == null )
    	{
    		nsReg = new NamespaceRegistration();
    		nsReg.setName(namespace);
    		_types.getNamespaces().put(namespace, nsReg);
    	}
    	nsReg.Register(type);
    }
    /**
     * Output depends only on the types registered before this call.
     */
    public String emit(Boolean negate)
    {
    	return _builder.emit(negate);
    }
    /**
     * A null view is ignored and the previous view is kept; a new view replaces _view for later
     * execJS calls.
     */
    public void setView( WebView view )
    {
    	if ( view != null )
    	{
	    	_view = view;
	    	WebSettings webSettings = _view.getSettings();
	        webSettings.setJavaScriptEnabled(true); 
	        webSettings.setAllowFileAccess(true);
	        webSettings.setCacheMode(2);
	        webSettings.setAppCacheEnabled(false);
	        // The page reaches raiseCommand through this interface under the fixed script name
	        // given here.
	        _view.addJavascriptInterface(new ScriptWebInterface(this), "mbx_internal");
    	}
    }
 
    private class ScriptWebInterface
    {
    	private ScriptManager _manager;
    	
        public ScriptWebInterface(ScriptManager manager)
        {
        	_manager = manager;
        }
        
        /**
         * Page script calls this and receives the reply string synchronously; only methods marked
         * with this annotation are callable from the page.
         */
        @JavascriptInterface
        public String raiseCommand(String jsonCommand)
        {	
        	String retVal;
        	
        	ScriptCommand command = new ScriptCommand();
        	Loggy.script("javaScriptInterface=" + jsonCommand);
        	command.read(jsonCommand);
        	
        	retVal = _manager.processCommand(command);
        	return retVal;
        }
    }
	
    /**
     * A kind matched by no case leaves the reply as the empty string.
     */
    private String processCommand( ScriptCommand command )
    {
    	String retVal = "";
    	
    	switch( command.getKind() )
        {
        case Create:
        	{
	        	// If find yields null, the dereference inside the try below throws and the reply
	        	// is marked invalid.
	        	TypeRegistration nsType = _types.find(command.getNamespace(), command.getType());
	        	
	        	try
	        	{
	        		// The type needs a public no-argument constructor; otherwise the lookup throws
	        		// and an invalid reply with an empty id is returned.
	        		Constructor<?> ctor = ReflectHelper.fromClassName(nsType.getFullTypeName()).getConstructor();
	        		Object o = ctor.newInstance();
	        		
	        		// The id is stored on the command so execCommand can pass it to the page
	        		// callback.
	        		String id = _instances.add(o);
	        		command.setId(id);
	        		// For index 3 the reply reads { "index" : 3, "id" : "<new id>", "is_valid" :
	        		// true }.
	        		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + id + "\", \"is_valid\" : true }";
	        		
	        	}
	        	catch( Exception ex )
	        	{
	        		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
	        		Loggy.log("Scripting", "Unable to create the type." + ex.toString());
	        	}
        	}
            break;

        case Destroy:

        	_instances.remove(command.getId());
        	
    		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"is_valid\" : true }";
    		
        	break;
        	
        case GetProperty:
        	{
	        	// Find the type and the instance
	        	TypeRegistration nsType = _types.find(command.getNamespace(), command.getType());
	        	
	        	// Field.get accepts a null instance only for static fields; for an instance field
	        	// it throws and the reply is invalid.
	        	Object instance = _instances.find(command.getId());
	        	
	        	try
	        	{
	        		// getField finds only public fields, looked up on the registered type.
	        		Field fld = ReflectHelper.fromClassName(nsType.getFullTypeName()).getField(command.getName());
		        	Object result = fld.get(instance);
		    		// The value is stringified before quoting, so an int 5 comes back as "5" and a
		    		// null value as "null".
		    		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : " + JSONObject.quote(String.valueOf(result)) + ", \"is_valid\" : true }";
	        	}
	        	catch( Exception ex )
	        	{
	        		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"\", \"is_valid\" : false }";
	        		Loggy.log("Scripting", "Unable to get property." + ex.toString());
	        	}
	        	
        	}
        	break;
        	
        case SetProperty:
        	{
	        	TypeRegistration nsType = _types.find(command.getNamespace(), command.getType());
	        	Object instance = _instances.find(command.getId());
	        	ArrayList<Class<?>> paramList = new ArrayList<Class<?>>();
	        	ArrayList<Object> argList = new ArrayList<Object>();
	        	
	    		if ( command.getArguments().size() > 0 )
	    		{
		    		// Arguments are read in HashMap iteration order, not sorted as in the Method
		    		// case.
		    		Iterator<Entry<String, Object>> it = command.getArguments().entrySet().iterator();
		    		while( it.hasNext() )
		    		{
		    			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>)it.next();
		    			String name = (String)pairs.getKey();
		    			Object o = pairs.getValue();
		    			
		    			Class<?> clazz = ReflectHelper.fromSimpleParamName(name);
		    			paramList.add(clazz);
		    			argList.add(o);
		    		}
	    		}

	        	
	        	try
	        	{
	        		// Here the field is looked up on the runtime class of the stored instance; an
	        		// unknown id gives a null instance and an invalid reply.
	        		Field fld = instance.getClass().getField(command.getName());
	        		
	        		// With no arguments the field is left unchanged and the reply is still valid.
	        		if ( argList.size() > 0 )
	        		{
	        			// Only the first value in iteration order is assigned, with no Double
	        			// conversion; Field.set throws if the value cannot be unboxed or widened
	        			// to the field type.
	        			fld.set(instance, argList.get(0));
	        		}

	        		// A successful set always reports the string "false" as its result.
	        		retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
	        	}
	        	catch( Exception ex )
	        	{
	        		retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
	        		Loggy.log("Scripting", "Unable to set property." + ex.toString());
	        	}

	    		
	        	
        	}
        	break;
        	
        case Method:
        	{
	       		TypeRegistration nsType = _types.find(command.getNamespace(), command.getType());
	        	Object instance = _instances.find(command.getId());
	        	ArrayList<Class<?>> paramList = new ArrayList<Class<?>>();
	        	ArrayList<Object> argList = new ArrayList<Object>();
	        	
	    		if ( command.getArguments().size() > 0 )
	    		{
	    			// Sorting by the index in each argument name makes the type array match the
	    			// declared parameter order; HashMap order is arbitrary.
	    			Map<String, Object> args = sortArguments(command.getArguments());
	    			
		    		Iterator<Entry<String, Object>> it = args.entrySet().iterator();
		    		while( it.hasNext() )
		    		{
		    			Map.Entry<String, Object> pairs = (Map.Entry<String, Object>)it.next();
		    			String name = (String)pairs.getKey();
		    			Object o = pairs.getValue();
		    					    			
		    		
		    			Class<?> clazz = ReflectHelper.fromSimpleParamName(name);
		    			
		    			paramList.add(clazz);
		    			
		    			// Doubles are narrowed to match the parameter: 2.6 stays 2.6 for double,
		    			// becomes 2.6f for float, and becomes the Integer 3 (Math.round) for any
		    			// other type.
		    			if ( o instanceof Double )
		    			{
			    			double doubleValue = ((Double) pairs.getValue()).doubleValue();
			    			if ( clazz == float.class || clazz == Float.class )
			    			{
			    				o = (float)doubleValue;
			    			}
			    			else if ( clazz == double.class || clazz == Double.class )
			    			{
			    				o = doubleValue;
			    			}
			    			else
			    			{
			    				int intValue = (int)Math.round(doubleValue);
			    				o = intValue;
			    			}
		    			}
		    			
		    			argList.add(o);
		    		}
	    		}
	        	
	    		try
	    		{
	    			// getMethod needs an exact match on name and parameter classes, so a primitive
	    			// and its boxed type are not interchangeable; a miss throws into the invalid
	    			// reply.
	    			Method method = instance.getClass().getMethod(command.getName(), paramList.toArray(new Class[paramList.size()]));
					Object result;	
	    			
			        // Void methods and methods returning null both end up with result null and
			        // reply "false".
			        if (method.getReturnType().equals(void.class)) 
			        {
			            method.invoke(instance, argList.toArray(new Object[argList.size()]));
			            result = null;
			        } 
			        else 
			        {
			            result = method.invoke(instance, argList.toArray(new Object[argList.size()]));
			        }

	    			String sResult;
	    			if ( result == null)
	    			{
	    				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" : \"false\", \"is_valid\" : true }";
	    			}
	    			else 
	    			{
	    				if(result instanceof Map)
	    				{
	    					// A Map result is inlined as a JSON object, for example {"a":1}.
	    					sResult = new JSONObject((Map)result).toString();
	    					Loggy.script("result=" + sResult + "=" + result);
	    				}
	    				else
	    				{
		    				// Numbers and booleans stand as they are; anything else is a JSON string.
		    				sResult = result instanceof Number || result instanceof Boolean
		    						? result.toString() : JSONObject.quote(result.toString());
		    				Loggy.script("result=" + sResult);
	    				}
	    				// sResult is inlined unquoted: a returned 7 gives "result" :7, and a
	    				// returned "hi" gives "result" :"hi".
	    				retVal = "{ \"index\" : " + command.getIndex() + ", \"id\" : \"" + command.getId() + "\", \"result\" :" + sResult + ", \"is_valid\" : true }";
	    				
	    				Loggy.script("retVal=" + retVal);
	    			}
	        	}
	        	catch( Exception ex )
	        	{
	        		retVal = "{ \"index\" : \"" + command.getIndex() + "\", \"id\" : \"" + command.getId() + "\", \"result\" : false, \"is_valid\" : false }";
	        		Loggy.log("Scripting", "Unable to run method " + command.getName() + " with exception : " + ex.toString());
	        	}
        	}
        	break;
        }	
    	return retVal;
    }

    /**
     * Script runs by loading a javascript: URL, posted to the main looper because WebView calls
     * belong on the UI thread; failures are only logged.
     */
    private void execScript(final WebView view, final String script) 
	{
    	// Covers the case where the static initializer skipped creating the handler.
    	if ( _handler == null )
    	{
    		_handler = new Handler(Looper.getMainLooper());
    	}
    	_handler.post(new Runnable() {
  		  @Override
  		  public void run() {
	  		  try {
	  			  PelmeVexNetworkBridge.webviewLoadUrl(view, "javascript:" + script);
	  		  } catch (Exception e) {
				  Loggy.log("Scripting",  e.toString());
			  }
  		  }
		});

	}
    
	/**
	 * Silently ignored when no view has been set.
	 */
	public void execJS(String js)
	{
		if( _view != null )
		{
			Loggy.script("execJS=" + js);
			execScript(_view, js);
    	}
	}
    
	/**
	 * Runs the command on the calling thread, then tells the page through a per-kind callback; the
	 * Create callback gets index and id, GetProperty and Method get the whole JSON reply as one
	 * quoted string, and Destroy and SetProperty get only the id.
	 */
	public void execCommand(String command)
	{
        ScriptCommand cmd = new ScriptCommand();
        cmd.read(command);
        
        String result = processCommand(cmd);
        
        Loggy.script("execCommand=" + result);
        
        switch(cmd.getKind())
        {
        case Create:
        	// The logged text uses plain single quotes, while the executed script escapes the id
        	// with JSONObject.quote.
        	Loggy.script("execjs=pelmevexTypesRanCreate(" + cmd.getIndex() + ", '" + cmd.getId() + "')");
   			 execJS("pelmevexTypesRanCreate(" + cmd.getIndex() + ", " + JSONObject.quote(cmd.getId()) + ")");
		break;
        case Destroy:
        	Loggy.script("execjs=pelmevexTypesRanDestroy('" + cmd.getId() + "')");
  			 execJS("pelmevexTypesRanDestroy(" + JSONObject.quote(cmd.getId()) + ")");
		break;
        case GetProperty:
        	Loggy.script("execjs=pelmevexTypesRanGetProperty('" + cmd.getId() + "', '" + result.toString() + "')");
   			 execJS("pelmevexTypesRanGetProperty(" + JSONObject.quote(cmd.getId()) + ", " + JSONObject.quote(result.toString()) + ")");
		break;
        case Method:
        	Loggy.script("execjs=pelmevexTypesRanMethod('" + cmd.getId() + "', '" + result.toString() + "')");
  			 execJS("pelmevexTypesRanMethod(" + JSONObject.quote(cmd.getId()) + ", " + JSONObject.quote(result.toString()) + ")");
		break;
        case SetProperty:
        	Loggy.script("execjs=pelmevexTypesRanSetProperty('" + cmd.getId() + "')");
   			 execJS("pelmevexTypesRanSetProperty(" + JSONObject.quote(cmd.getId()) + ")");
		break;
        }
	}
	
  /**
   * Orders argument entries by the index ReflectHelper reads from each key; equal indices compare
   * as equal.
   */
  public class ArgumentOrderComparator implements Comparator<Map.Entry<String, Object>> {
        @Override
        public int compare(Map.Entry<String, Object> param1, Map.Entry<String, Object> param2) {
        	int param1Index = ReflectHelper.getIndexFromParamName(param1.getKey());
        	int param2Index = ReflectHelper.getIndexFromParamName(param2.getKey());
        	if(param1Index < param2Index)
        	{
        		return -1;
        	}
        	else if(param1Index > param2Index)
        	{
        		return 1;
        	}
        	else
        	{
        		return 0;
        	}
        }
    }
  
  /**
   * Copies the entries, sorts them, and rebuilds a LinkedHashMap so that iteration follows the
   * sorted order; keys with indices 2, 0, 1 iterate as 0, 1, 2. Collections.sort is stable, so
   * equal indices keep their HashMap order.
   */
  public Map<String, Object> sortArguments(HashMap<String, Object> argMap)
  {
	  List<Map.Entry<String, Object>> list = new LinkedList<Map.Entry<String, Object>>( argMap.entrySet());

      Collections.sort(list, new ArgumentOrderComparator());

      Map < String, Object> result = new LinkedHashMap< String, Object> ();
      for (Map.Entry<String, Object>  entry : list) {
          result.put(entry.getKey(), entry.getValue());
      }
      
      return result;
  }
	
}
