/*
 * Parses one command sent by the page's script into its kind, target namespace, type, name, index,
 * instance id and named arguments. read fills the fields from raw or URL-encoded JSON; if parsing
 * fails it only logs, so fields set before the failure keep their values and the rest stay at
 * their defaults.
 */
package com.pelmevex.android.scripting;

import com.pelmevex.android.utils.Loggy;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A command of the page's script runtime: {kind, namespace, type, name, index, id, arguments:
 * [{name, value}]}, as JSON or URL-encoded JSON.
 */
public class ScriptCommand
{
	public enum Kind
	{
		Create, Destroy, GetProperty, SetProperty, Method
	}

	private Kind _kind;
	private String _namespace;
	private String _type;
	private String _name;
	private int _index;
	private String _id;
	private final HashMap<String, Object> _arguments = new HashMap<String, Object>();

	public void read(String json)
	{
		try
		{
			// Text starting with { is taken as raw JSON; anything else is URL-decoded as UTF-8
			// first.
			JSONObject o = new JSONObject(json.startsWith("{") ? json : URLDecoder.decode(json, "UTF-8"));
			// kind is required and must match an enum constant exactly; otherwise valueOf throws
			// and every other field stays unset.
			_kind = Kind.valueOf(o.getString("kind"));
			_namespace = o.optString("namespace");
			_type = o.optString("type");
			_name = o.optString("name");
			_index = o.optInt("index");
			_id = o.optString("id");
			JSONArray args = o.optJSONArray("arguments");
			for (int i = 0; args != null && i < args.length(); i++)
			{
				// Argument values keep their JSON types, and a repeated argument name keeps the
				// last value.
				_arguments.put(args.getJSONObject(i).getString("name"), args.getJSONObject(i).get("value"));
			}
		}
		catch (Exception ex)
		{
			Loggy.log("Scripting", "Unable to read the command." + ex.toString());
		}
	}

	public Kind getKind()
	{
		return _kind;
	}

	public String getNamespace()
	{
		return _namespace;
	}

	public String getType()
	{
		return _type;
	}

	public String getName()
	{
		return _name;
	}

	public int getIndex()
	{
		return _index;
	}

	public String getId()
	{
		return _id;
	}

	public void setId(String id)
	{
		_id = id;
	}

	public HashMap<String, Object> getArguments()
	{
		return _arguments;
	}
}
