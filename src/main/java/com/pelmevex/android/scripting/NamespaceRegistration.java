/*
 * Holds one script namespace's name and its types keyed by simple class name, in registration
 * order.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A script namespace and the types registered in it, by simple name.
 */
public class NamespaceRegistration
{
	private String _name;
	private final Map<String, TypeRegistration> _types = new LinkedHashMap<String, TypeRegistration>();

	public String getName()
	{
		return _name;
	}

	public void setName(String name)
	{
		_name = name;
	}

	public Map<String, TypeRegistration> getTypes()
	{
		return _types;
	}

	public void Register(Type type)
	{
		// Registering a type whose simple name is already present replaces the earlier entry while
		// keeping its original position.
		TypeRegistration typeReg = new TypeRegistration(ReflectHelper.getSimpleClassName(type), type);
		_types.put(typeReg.getName(), typeReg);
	}
}
