/*
 * Holds only the name of a public field the script runtime exposes as a property.
 */
package com.pelmevex.android.scripting;

/**
 * A public field of a script type.
 */
public class PropertyRegistration
{
	private final String _name;

	public PropertyRegistration(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}
}
