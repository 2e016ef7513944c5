/*
 * Describes one reflected method to the script runtime: its name, its return type as a
 * registration, and one argument registration per parameter keyed by the name ReflectHelper gives
 * it. The arguments sit in a hash map, which loses parameter order, so sortArguments rebuilds that
 * order from the index ReflectHelper reads back out of each name.
 */
package com.pelmevex.android.scripting;

import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A public method of a script type: its arguments by parameter name (stringParam0...) and its
 * return type, null for void.
 */
public class MethodRegistration
{
	private final String _name;
	private final TypeRegistration _returnType;
	private final Map<String, TypeRegistration> _arguments = new HashMap<String, TypeRegistration>();

	public MethodRegistration(Method method)
	{
		_name = method.getName();
		// A void method gets a null return type rather than a registration, so callers must check
		// for null.
		_returnType = method.getReturnType() == void.class ? null : new TypeRegistration(ReflectHelper.getSimpleClassName(method.getReturnType()), method.getReturnType());
		Type[] params = method.getGenericParameterTypes();
		for (int i = 0; i < params.length; i++)
		{
			// The name is built from the parameter's type and its position i, and doubles as the
			// map key.
			String name = ReflectHelper.getSimpleParamName(params[i], i);
			_arguments.put(name, new TypeRegistration(name, params[i]));
		}
	}

	public String getName()
	{
		return _name;
	}

	public TypeRegistration getReturnType()
	{
		return _returnType;
	}

	public Map<String, TypeRegistration> getArguments()
	{
		return _arguments;
	}

	/**
	 * the arguments in parameter order
	 */
	public Map<String, TypeRegistration> sortArguments()
	{
		List<Map.Entry<String, TypeRegistration>> list = new LinkedList<Map.Entry<String, TypeRegistration>>(_arguments.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<String, TypeRegistration>>()
		{
			@Override
			public int compare(Map.Entry<String, TypeRegistration> a, Map.Entry<String, TypeRegistration> b)
			{
				// Orders by the index parsed back from each name, so stringParam1 and stringParam0
				// stored in any order come out as stringParam0, stringParam1.
				return ReflectHelper.getIndexFromParamName(a.getKey()) - ReflectHelper.getIndexFromParamName(b.getKey());
			}
		});
		// A LinkedHashMap keeps the sorted order when iterated, which the plain _arguments map
		// does not.
		Map<String, TypeRegistration> result = new LinkedHashMap<String, TypeRegistration>();
		for (Map.Entry<String, TypeRegistration> entry : list)
		{
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
}
