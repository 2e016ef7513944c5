/*
 * Describes a Java type to the script runtime under a chosen name. Properties and methods are not
 * stored but rebuilt from the type's public fields and methods on every call, so each call
 * reflects over the type again and returns fresh maps.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A script type (or a method argument): its name, Java type, public fields as properties and
 * public methods, those of Object left out.
 */
public class TypeRegistration
{
	private final String _name;
	private final Type _type;

	public TypeRegistration(String name, Type type)
	{
		_name = name;
		_type = type;
	}

	public String getName()
	{
		return _name;
	}

	public String getFullTypeName()
	{
		return ReflectHelper.getClassName(_type);
	}

	public Map<String, PropertyRegistration> getProperties()
	{
		Map<String, PropertyRegistration> properties = new LinkedHashMap<String, PropertyRegistration>();
		for (Field field : ReflectHelper.getPublicFields(_type))
		{
			properties.put(field.getName(), new PropertyRegistration(field.getName()));
		}
		return properties;
	}

	public Map<String, MethodRegistration> getMethods()
	{
		Map<String, MethodRegistration> methods = new LinkedHashMap<String, MethodRegistration>();
		for (Method method : ReflectHelper.getPublicMethods(_type))
		{
			// Methods declared by Object, such as toString, are left out.
			if (method.getDeclaringClass() != Object.class)
			{
				// Keyed by name, so of overloaded methods only the last one ReflectHelper returns
				// is kept.
				methods.put(method.getName(), new MethodRegistration(method));
			}
		}
		return methods;
	}
}
