/*
 * Holds namespaces by name in insertion order and finds a type inside one.
 */
package com.pelmevex.android.scripting;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The namespaces of script types, in registration order.
 */
public class TypeRegistry
{
	private final Map<String, NamespaceRegistration> _namespaces = new LinkedHashMap<String, NamespaceRegistration>();

	public Map<String, NamespaceRegistration> getNamespaces()
	{
		return _namespaces;
	}

	public TypeRegistration find(String namespace, String type)
	{
		NamespaceRegistration nsReg = _namespaces.get(namespace);
		// Returns null when either the namespace or the type within it is not registered.
		return nsReg == null ? null : nsReg.getTypes().get(type);
	}
}
