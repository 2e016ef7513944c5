/*
 * Converts between reflected Java types and the string names used for them, and lists a class's
 * public methods and fields. Names come from Type.toString with a leading "class " removed. long,
 * float, int and String get indexed parameter names, which getIndexFromParamName and
 * fromSimpleParamName turn back into an index and a type. Failed class lookups are logged through
 * Loggy and yield an empty array or null rather than an exception.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ReflectHelper
{
	/**
	 * Class.toString puts this before class names. Interfaces get "interface ", which this prefix
	 * does not strip.
	 */
	private static String NAME_PREFIX = "class ";

	static
	{
		// Logs, then, only when DexBridge reports the SDK enabled, times the empty
		// safedk_ReflectHelper_clinit.
		com.safedk.android.utils.Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/scripting/ReflectHelper;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android"))
		{
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.pelmevex.android",
					"Lcom/pelmevex/android/scripting/ReflectHelper;-><clinit>()V");
			safedk_ReflectHelper_clinit();
			instance.stopMeasure("Lcom/pelmevex/android/scripting/ReflectHelper;-><clinit>()V");
		}
	}

	/**
	 * String.class gives "class java.lang.String", which becomes "java.lang.String". int.class
	 * prints as "int" and passes through unchanged.
	 */
	public static String getClassName(Type type)
	{
		String className = type.toString();
		if (className.startsWith(NAME_PREFIX))
		{
			className = className.substring(NAME_PREFIX.length());
		}
		return className;
	}
	
	public static String getSimpleClassName(Type type)
	{
		String className = getClassName(type);
		// With no dot, lastIndexOf returns -1, so the substring starts at 0 and the whole name is
		// kept.
		return className.substring(className.lastIndexOf(".") + 1);
	}
	
	/**
	 * Looks the class up by its stripped name. Primitive names such as "int" make Class.forName
	 * fail, which is logged and gives an empty array.
	 */
	public static Method[] getPublicMethods(Type type)
	{
		List<Method> methods = new ArrayList<Method>();
		
		try
		{
			Class<?> clazz = Class.forName(getClassName(type));
			
			Method[] declaredMethods = clazz.getMethods();
			for(int i = 0; i < declaredMethods.length; ++i){
				if(Modifier.isPublic(declaredMethods[i].getModifiers())){
					methods.add(declaredMethods[i]);
				}
			}
		} catch (Exception ex){
			Loggy.log("Reflection", ex.toString());
		}
		
		return methods.toArray(new Method[methods.size()]);
	}
	
	public static Field[] getPublicFields(Type type)
	{
		List<Field> fields = new ArrayList<Field>();
		
		try
		{
			Class<?> clazz = Class.forName(getClassName(type));
			
			Field[] declaredFields = clazz.getFields();
			for(int i = 0; i < declaredFields.length; ++i){
				if(Modifier.isPublic(declaredFields[i].getModifiers())){
					fields.add(declaredFields[i]);
				}
			}
		} catch (Exception ex){
			Loggy.log("Reflection", ex.toString());
		}
		
		return fields.toArray(new Field[fields.size()]);
	}
	
	/**
	 * The four mapped types get type prefix plus index, so int at index 2 gives "intParam2". Any
	 * other type returns its bare class name without the index.
	 */
	public static String getSimpleParamName(Type type, int index)
	{
		String className = getClassName(type);
		
		if(className.equals("long")){
			return "longParam" + index;
		}else if(className.equals("float")){
			return "floatParam" + index;
		}else if(className.equals("int")){
			return "intParam" + index;
		}else if(className.equals("java.lang.String")){
			return "stringParam" + index;
		}else{
			return className;
		}
	}
	
	/**
	 * "floatParam3" gives 3. Names without a known prefix, and suffixes that fail to parse, leave
	 * the index at 0.
	 */
	public static int getIndexFromParamName(String simpleParamName)
	{
		int index = 0;
		
		try
		{
			
			if(simpleParamName.startsWith("longParam"))
				index = Integer.parseInt(simpleParamName.replace("longParam", ""));
			
			if(simpleParamName.startsWith("floatParam"))
				index = Integer.parseInt(simpleParamName.replace("floatParam", ""));
			
			if(simpleParamName.startsWith("intParam"))
				index = Integer.parseInt(simpleParamName.replace("intParam", ""));
			
			if(simpleParamName.startsWith("stringParam"))
				index = Integer.parseInt(simpleParamName.replace("stringParam", ""));
			
		}catch(NumberFormatException e){
			System.out.println("Could not parse " + e);
		}
		
		return index;
	}
	
	/**
	 * Reverses getSimpleParamName by prefix. Any other string is treated as a class name, so
	 * primitives such as "double" fail lookup and return null.
	 */
	public static Class fromSimpleParamName(String simpleParamName)
	{
		if(simpleParamName.startsWith("longParam"))
			return Long.TYPE;
			
		if(simpleParamName.startsWith("floatParam"))
			return Float.TYPE;
		
		if(simpleParamName.startsWith("intParam"))
			return Integer.TYPE;
		
		if(simpleParamName.startsWith("stringParam"))
			return String.class;
		
		try
		{
			 return Class.forName(simpleParamName);
		}catch(Exception ex){
			Loggy.log("Reflection", ex.toString());
		}
		
		return null;
	}
	
	public static Class fromClassName(String className)
	{
		try
		{			
			 return Class.forName(className);
		}catch(Exception ex){
			Loggy.log("Reflection", ex.toString());
		}
		
		return null;
	}

	static void safedk_ReflectHelper_clinit()
	{
	}
}
