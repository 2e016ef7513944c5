/*
 * Maps generated ids to objects so the page can refer to them by id; every access is synchronized
 * on the repository.
 */
package com.pelmevex.android.scripting;

import java.util.HashMap;
import java.util.Map;

/**
 * The objects the page created, by the ids handed back to it.
 */
public class InstanceRepository
{
	private final Map<String, Object> _instances = new HashMap<String, Object>();
	private int _next = 0;

	public synchronized String add(Object instance)
	{
		// Ids run obj1, obj2 and so on; the counter never goes back, so a removed id is not handed
		// out again.
		String id = "obj" + (++_next);
		_instances.put(id, instance);
		return id;
	}

	public synchronized Object find(String id)
	{
		return _instances.get(id);
	}

	public synchronized void remove(String id)
	{
		_instances.remove(id);
	}
}
