/*
 * Generates, as one string, a JavaScript object model for the types held in a TypeRegistry. emit
 * writes a fixed runtime script first. It then writes a global object for each namespace, and for
 * each type a constructor, a getter and setter per property, one prototype function per method,
 * and a Destroy prototype. Each generated function packs its call into a JSON command through the
 * pelmevex_types runtime, which hands it to the native side and routes replies back by instance id
 * or array index. All format strings are static and are set in the static initializer before any
 * instance exists.
 */
package com.pelmevex.android.scripting;

import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;

import java.util.Map;

public class Builder
{
	/**
	 * Read only inside emit, not at construction, so the output reflects what the registry holds
	 * when emit runs.
	 */
	private TypeRegistry _registry;

	/**
	 * Taken from the line.separator system property and used to join every line of the generated
	 * script.
	 */
	private static String newLine;
	/**
	 * Runtime script. raiseCommand calls mbx_internal.raiseCommand synchronously when it is
	 * defined and passes the parsed JSON reply to the callback. Otherwise it sets window.location
	 * to 'mbrix-command=' + cmd, and no callback runs on that path. findInstance returns false
	 * when no id matches, and setProperty, getProperty, method and destroy then send nothing.
	 * Getter and method calls store their callback in instance._fn, so a second call on the same
	 * instance replaces the first callback. The on* hooks forward to MBRIX only when both MBRIX
	 * and the named member exist.
	 */
	private static String ObjectModelScript;

	private static final String ScriptTagBegin = "<script type='text/javascript'>";
	private static final String ScriptTagEnd = "</script>";

	/**
	 * Begin takes namespace, type and a parameter list. End calls pelmevex_types.create with this,
	 * which registers the new object before the native id is known.
	 */
	private static String TypeConstructorFormatBegin;
	private static String TypeConstructorFormatEnd;

	/**
	 * Each Begin format ends with a local arguments array so that the argument pushes appended
	 * after it land inside the function body.
	 */
	private static String MethodFormatBegin;
	private static String MethodWithArgsFormatBegin;
	private static String MethodFormatEnd;
	/**
	 * With-return variants add a trailing fn parameter and pass it to pelmevex_types.method. The
	 * variants without a return pass false, so no callback is stored.
	 */
	private static String MethodWithReturnFormatBegin;
	private static String MethodWithReturnWithArgsFormatBegin;
	private static String MethodWithReturnFormatEnd;
	/**
	 * Produces set<Name>(val). The single argument is pushed between the Begin and End parts.
	 */
	private static String SetPropertyFormatBegin;
	private static String SetPropertyFormatEnd;
	/**
	 * Six placeholders: namespace, type and property for the prototype name, then the same three
	 * again for the getProperty call.
	 */
	private static String GetPropertyFormat;
	private static String DestroyFormat;
	/**
	 * The first placeholder is quoted as a string name. The second is inserted unquoted, so it is
	 * evaluated as a JavaScript expression inside the generated function.
	 */
	private static String ArgumentFormat;
	
	/**
	 * Declares a global object. It must precede the type assignments, which attach constructors to
	 * it as members.
	 */
	private static final String NamespaceFormat = "var %s = {};";

	public Builder(TypeRegistry registry)
	{
		_registry = registry;
	}

	/**
	 * Passing true wraps the whole output in a script element. A null withScriptTags throws
	 * NullPointerException when it is unboxed.
	 */
	public String emit(Boolean withScriptTags)
	{
		StringBuilder sb = new StringBuilder();
		if (withScriptTags)
		{
			sb.append(ScriptTagBegin).append(newLine);
		}

		// The runtime script comes first because the generated constructors and prototypes call
		// pelmevex_types functions.
		sb.append(ObjectModelScript).append(newLine);

		Map<String, NamespaceRegistration> namespaces = _registry.getNamespaces();
		for (Map.Entry<String, NamespaceRegistration> namespaceEntry : namespaces.entrySet())
		{
			NamespaceRegistration namespace = namespaceEntry.getValue();

			// Written before the namespace's types so that "ns.Type = function" has an object to
			// attach to.
			sb.append(String.format(NamespaceFormat, namespace.getName())).append(newLine);
			
			Map<String, TypeRegistration> types = namespace.getTypes();
			for (Map.Entry<String, TypeRegistration> typeEntry : types.entrySet())
			{
				TypeRegistration type = typeEntry.getValue();

				// The third argument is an empty string, so every constructor takes no parameters.
				// For namespace ui and type Label this yields "ui.Label = function(){", then the
				// arguments array, then "pelmevex_types.create('ui', 'Label', this, arguments);".
				sb.append(String.format(TypeConstructorFormatBegin, namespace.getName(), type.getName(), "")).append(
						newLine);
				sb.append(String.format(TypeConstructorFormatEnd, namespace.getName(), type.getName())).append(newLine);

				for (Map.Entry<String, PropertyRegistration> propertyEntry : type.getProperties().entrySet())
				{
					PropertyRegistration property = propertyEntry.getValue();

					// For property Text on ui.Label this yields ui.Label.prototype.getText(fn).
					// The value reaches fn through ranGetProperty, never as the getter's return
					// value.
					sb.append(
							String.format(GetPropertyFormat, namespace.getName(), type.getName(), property.getName(),
									namespace.getName(), type.getName(), property.getName())).append(newLine);

					// Built in three pieces so the push of val sits between the arguments
					// declaration and the setProperty call. The result is arguments.push({ name :
					// 'val', value : val }).
					sb.append(
							String.format(SetPropertyFormatBegin, namespace.getName(), type.getName(), property.getName()));

					sb.append(String.format(ArgumentFormat, "val", "val"));

					sb.append(
							String.format(SetPropertyFormatEnd, namespace.getName(), type.getName(), property.getName()))
							.append(newLine);
				}

				Map<String, MethodRegistration> methods = typeEntry.getValue().getMethods();
				for (Map.Entry<String, MethodRegistration> methodEntry : methods.entrySet())
				{
					MethodRegistration method = methodEntry.getValue();
					// Picks the Begin format. With no arguments, join returns an empty string, and
					// the with-args return variant would then produce "function(, fn)", so a
					// separate format is used.
					Boolean hasArgs = method.getArguments().size() > 0;

					// The parameter list comes from the keys of sortArguments, joined in that
					// map's iteration order. Keys a and b give "a,b".
					String argNames = join(method.sortArguments(), ",");

					// A non-null return type selects the fn-callback variant. The result later
					// reaches fn through ranMethod, which reads instance._fn.
					if (method.getReturnType() != null)
					{
						if (hasArgs)
						{
							sb.append(
									String.format(MethodWithReturnWithArgsFormatBegin, namespace.getName(),
											type.getName(), method.getName(), argNames)).append(newLine);
						} else
						{
							sb.append(
									String.format(MethodWithReturnFormatBegin, namespace.getName(), type.getName(),
											method.getName())).append(newLine);
						}

						// Each entry uses the TypeRegistration's getName() both as the quoted name
						// and as the value expression. The value therefore resolves only if that
						// name is in scope inside the generated function, for example as one of
						// the parameters.
						for (Map.Entry<String, TypeRegistration> argumentEntry : method.getArguments().entrySet())
						{
							sb.append(
									String.format(ArgumentFormat, argumentEntry.getValue().getName(), argumentEntry
											.getValue().getName()));
						}

						sb.append(
								String.format(MethodWithReturnFormatEnd, namespace.getName(), type.getName(),
										method.getName())).append(newLine);
					} else
					{
						// Methods with no return type pass false as the callback, so ranMethod
						// finds no function to call.
						if (hasArgs)
						{
							sb.append(
									String.format(MethodWithArgsFormatBegin, namespace.getName(), type.getName(),
											method.getName(), argNames)).append(newLine);
						} else
						{
							sb.append(
									String.format(MethodFormatBegin, namespace.getName(), type.getName(),
											method.getName())).append(newLine);
						}

						for (Map.Entry<String, TypeRegistration> argumentEntry : method.getArguments().entrySet())
						{
							sb.append(
									String.format(ArgumentFormat, argumentEntry.getValue().getName(), argumentEntry
											.getValue().getName()));
						}

						sb.append(String.format(MethodFormatEnd, namespace.getName(), type.getName(), method.getName()))
								.append(newLine);
					}
				}

				// Every type gets a Destroy prototype that removes the instance on the native side
				// and, once it answers, from pelmevex_types.instances. DestroyFormat ends without
				// a newline, so the next type's output follows directly on the same line.
				sb.append(String.format(DestroyFormat, namespace.getName(), type.getName(), namespace.getName(),
						type.getName()));
			}
		}

		if (withScriptTags)
		{
			sb.append(ScriptTagEnd).append(newLine);
		}

		return sb.toString();
	}

	/**
	 * Appends the map's keys in its iteration order, with the delimiter only between them. An
	 * empty map gives "", and keys x, y give "x,y".
	 */
	private String join(Map<String, TypeRegistration> arguments, String delimeter)
	{
		Boolean first = true;
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, TypeRegistration> arg : arguments.entrySet())
		{
			if (first)
			{
				first = false;
			} else
			{
				sb.append(delimeter);
			}
			sb.append(arg.getKey());
		}
		return sb.toString();
	}

	/**
	 * All format strings are assigned inside this initializer.
	 */
	static
	{
		// Logs, then runs the format setup through safedk_Builder_clinit. When DexBridge reports
		// the SDK enabled for the package, the call is wrapped in a StartTimeStats measurement.
		// Both branches run the same setup, so the format fields are set either way.
		com.safedk.android.utils.Logger.d("PelmeVex|SafeDK: Execution> Lcom/pelmevex/android/scripting/Builder;-><clinit>()V");
		if (DexBridge.isSDKEnabled("com.pelmevex.android"))
		{
			StartTimeStats instance = StartTimeStats.getInstance();
			instance.startMeasure("com.pelmevex.android", "Lcom/pelmevex/android/scripting/Builder;-><clinit>()V");
			safedk_Builder_clinit();
			instance.stopMeasure("Lcom/pelmevex/android/scripting/Builder;-><clinit>()V");
		}
		else
		{
			safedk_Builder_clinit();
		}
	}

	static void safedk_Builder_clinit()
	{
		// Must be assigned first, because every string built below concatenates newLine. An unset
		// static String would insert the text "null" instead.
		newLine = System.getProperty("line.separator");
		
		// The runtime keeps every created object in pelmevex_types.instances. Create sends the
		// array index with an empty id, and ranCreate later writes the native id back by that
		// index, so instances must not be reordered before the Create reply arrives.
		ObjectModelScript = 
				 "var launchOnLoad = true; " + newLine
				+ "var pelmevex_types = {}; " + newLine
				+ "pelmevex_types.latest_index = 0; " + newLine
				+ "pelmevex_types.instances = []; " + newLine 
				+ "pelmevex_types.findInstance = function(id){  " + newLine
				+ "    for(var i = 0; i < pelmevex_types.instances.length; i++){ " +  newLine
				+ "        var instance = pelmevex_types.instances[i]; " + newLine
				+ "        if(instance._id == id) " + newLine
				+ "            return instance; " + newLine
				+ "    } " + newLine 
				+ "    return false; " + newLine 	
				+ "}; " + newLine 
				+ "pelmevex_types.removeInstance = function(id){  " + newLine  
				+ "    for(var i = 0; i < pelmevex_types.instances.length; i++){ " + newLine  
				+ "        var instance = pelmevex_types.instances[i]; " + newLine
				+ "        if(instance._id == id) " + newLine
				+ "            pelmevex_types.instances.splice(i, 1); " + newLine
				+ "    } " + newLine 	
				+ "}; " + newLine
				
				+ "pelmevex_types.createCommand = function(kind, namespace, type, name, index, id, arguments){ " + newLine 
				+ "    var command = { " + newLine  
				+ "        kind : kind, " + newLine 
				+ "        namespace : namespace, " + newLine 
				+ "        type : type, " + newLine 
				+ "        name : name, " + newLine 
				+ "        index : index, " + newLine 
				+ "        id : id, " + newLine 
				+ "        arguments : arguments " + newLine 
				+ "    }; " + newLine 
				+ "    return  JSON.stringify(command); " + newLine 
				+ "}; " + newLine 	
				
				+ "pelmevex_types.raiseCommand = function(cmd, fn){ " + newLine 
				+ "\t if(typeof mbx_internal.raiseCommand != 'undefined'){ " + newLine 
				+ "\t\tvar result = mbx_internal.raiseCommand(cmd);" + newLine 
				+ "\t\tvar resultObj = JSON.parse(result); " + newLine 
				+ "\t\tif(fn){ " + newLine 
				+ "\t\t\tfn(resultObj);" 
				+ "\t\t}\t" + newLine 
				+ "\t } else{\t" + newLine 
				+ "         window.location = 'mbrix-command=' + cmd; " + newLine 
				+ "\t }" + newLine 
				+ "}; " + newLine 	
				
				+ "pelmevex_types.create = function(namespace, type, o, arguments){ " + newLine 
				+ "    o._id = ''; " + newLine 
			    + "    pelmevex_types.instances.push(o); " + newLine 
			    + "    var index = pelmevex_types.instances.length - 1; " + newLine 
				+ "    var cmd = pelmevex_types.createCommand('Create', namespace, type, '', index, '', arguments); " + newLine 
			    + "    pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanCreate(r.index, r.id) }); " + newLine 
				+ "}; " + newLine 
				
				+ "pelmevex_types.setProperty = function(namespace, type, name, o, arguments){ " + newLine 
			    + "    var instance = pelmevex_types.findInstance(o._id); " + newLine 
				+ "    if(instance){ " + newLine 
				+ "        var cmd = pelmevex_types.createCommand('SetProperty', namespace, type, name, 0, instance._id, arguments); " + newLine 
				+ "         pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanSetProperty(r.id); }); " + newLine 
				+ "    } " + newLine 
				+ "}; " + newLine 	
				
				+ "pelmevex_types.getProperty = function(namespace, type, name, o, fn){ " + newLine 
				+ "    var instance = pelmevex_types.findInstance(o._id); " + newLine 
				+ "    if(instance){ " + newLine 
				+ "        instance._fn = fn; " + newLine 
				+ "        var cmd = pelmevex_types.createCommand('GetProperty', namespace, type, name, 0, instance._id, []); " + newLine 
				+ "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanGetProperty(r.id, r.result);  }); " + newLine 
				+ "    } " + newLine 
				+ "}; " + newLine 
				
				+ "pelmevex_types.method = function(namespace, type, name, o, arguments, fn){ " + newLine 
			    + "    var instance = pelmevex_types.findInstance(o._id); " + newLine 
				+ "    if(instance){ " + newLine 
				+ "        instance._fn = fn; " + newLine 
				+ "        var cmd = pelmevex_types.createCommand('Method', namespace, type, name, 0, instance._id, arguments); " + newLine 
				+ "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanMethod(r.id, r.result); }); " + newLine 
				+ "    } " + newLine 
				+ "}; " + newLine 
				
				+ "pelmevex_types.destroy = function(namespace, type, o){ " + newLine 
			    + "    var instance = pelmevex_types.findInstance(o._id); " + newLine 
				+ "    if(instance){ " + newLine 
				+ "        var cmd = pelmevex_types.createCommand('Destroy', namespace, type, '', 0, instance._id, []); " + newLine
				+ "        pelmevex_types.raiseCommand(cmd, function(r){ pelmevexTypesRanDestroy(r.id) }); " + newLine
				+ "    } " + newLine 
				+ "}; " + newLine 
				
				+ "pelmevex_types.ranCreate = function(index, id){ " + newLine 
				+ "    var instance = pelmevex_types.instances[index]; " + newLine 
				+ "    instance._id = id; " + newLine 
				+ "}; " + newLine  
				
				+ "pelmevex_types.ranGetProperty = function(id, result){ " + newLine
				+ "    var instance = pelmevex_types.findInstance(id); " + newLine
				+ "    if(instance){ " + newLine
				+ "        var fn = instance._fn; " + newLine
				+ "        if(fn){ " + newLine
				+ "            fn(result); " + newLine
				+ "        } " + newLine			
				+ "    } " + newLine
				+ "}; " + newLine
				
				+ "pelmevex_types.ranSetProperty = function(id){ " + newLine 
				+ " " + newLine
				+ "}; " + newLine	
				
				+ "pelmevex_types.ranMethod = function(id, result){ " + newLine
			    + "    var instance = pelmevex_types.findInstance(id); " + newLine
				+ "    if(instance){ " + newLine
				+ "        var fn = instance._fn; " + newLine
				+ "        if(fn){ " + newLine
				+ "            fn(result); " + newLine
				+ "        } " + newLine			
				+ "    } " + newLine
				+ "}; " + newLine
				
				+ "pelmevex_types.ranDestroy = function(id){ " + newLine 
			    + "    pelmevex_types.removeInstance(id); " + newLine
				+ "}; " + newLine
				
				+ " " + newLine
				+ "function pelmevexTypesRanCreate(index, id){ " + newLine 
				+ "\tconsole.log('pelmevexTypesRanCreate('+ index +', '+ id +')'); " + newLine 
				+ "\tpelmevex_types.ranCreate(index, id); " + newLine 
				+ "} " + newLine 

				+ "function pelmevexTypesRanGetProperty(id, result){ " + newLine 
				+ "\tpelmevex_types.ranGetProperty(id, result); " + newLine 
				+ "} " + newLine 

				+ "function pelmevexTypesRanSetProperty(id){ " + newLine 
				+ "\tpelmevex_types.ranSetProperty(id); " + newLine 
				+ "} " + newLine 

				+ "function pelmevexTypesRanMethod(id, result){ " + newLine 
				+ "\tpelmevex_types.ranMethod(id, result); " + newLine 
				+ "} " + newLine 

				+ "function pelmevexTypesRanDestroy(id){ " + newLine 
				+ "\tpelmevex_types.ranDestroy(id); " + newLine 
				+ "} " + newLine 

				+ " function onOrientationWillChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationWillChange != 'undefined') MBRIX.orientationWillChange(); } " + newLine
				+ " function onOrientationDidChange(orientation, width, height){ if(typeof MBRIX != 'undefined' && typeof MBRIX.orientationDidChange != 'undefined') MBRIX.orientationDidChange(orientation, width, height); } " + newLine
				+ " function onApplicationDidEnterBackground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationDidEnterBackground != 'undefined') MBRIX.applicationDidEnterBackground(); } " + newLine
				+ " function onApplicationWillEnterForeground(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.applicationWillEnterForeground != 'undefined') MBRIX.applicationWillEnterForeground(); } " + newLine
				+ " function onPlayerPlaybackDidFinish(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackDidFinish != 'undefined') MBRIX.playerPlaybackDidFinish(); } " + newLine
				+ " function onPlayerPlaybackStateDidChange(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerPlaybackStateDidChange != 'undefined') MBRIX.playerPlaybackStateDidChange(); } " + newLine
				+ " function onPlayerDurationAvailable(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.playerDurationAvailable != 'undefined') MBRIX.playerDurationAvailable(); } " + newLine
				+ " function onOnWillClose(){ if(typeof MBRIX != 'undefined' && typeof MBRIX.onWillClose != 'undefined') MBRIX.onWillClose(); } " + newLine
				+ " function onShouldRotateToOrientation(image){ if(typeof MBRIX != 'undefined' && typeof MBRIX.shouldRotateToOrientation != 'undefined') MBRIX.shouldRotateToOrientation(image); } " + newLine
				+ " " + newLine + "";
		
		
		// Formats that open a function end with the arguments declaration, and the matching End
		// formats close the body with " };". emit relies on pairing each Begin with its End.
		TypeConstructorFormatBegin = "%s.%s = function(%s){ " + newLine 
				+ " var arguments = []; " + newLine;
		TypeConstructorFormatEnd = "pelmevex_types.create('%s', '%s', this, arguments); " + newLine 
				+ " };";
		MethodFormatBegin = "%s.%s.prototype.%s = function(){ " + newLine 
				+ " var arguments = []; " + newLine;
		MethodWithArgsFormatBegin = "%s.%s.prototype.%s = function(%s){ " + newLine 
				+ " var arguments = []; " + newLine;
		MethodFormatEnd = "pelmevex_types.method('%s', '%s', '%s', this, arguments, false); " + newLine 
				+ " };";
		MethodWithReturnFormatBegin = "%s.%s.prototype.%s = function(fn){ var arguments = []; " + newLine;
		MethodWithReturnWithArgsFormatBegin = "%s.%s.prototype.%s = function(%s, fn){ " + newLine 
				+ " var arguments = []; " + newLine;
		MethodWithReturnFormatEnd = "pelmevex_types.method('%s', '%s', '%s', this, arguments, fn); " + newLine 
				+ " };";
		SetPropertyFormatBegin = "%s.%s.prototype.set%s = function(val){ " + newLine 
				+ " var arguments = []; " + newLine;
		SetPropertyFormatEnd = "pelmevex_types.setProperty('%s', '%s', '%s', this, arguments); " + newLine 
				+ " };";
		GetPropertyFormat = "%s.%s.prototype.get%s = function(fn){ " + newLine 
				+ " pelmevex_types.getProperty('%s', '%s', '%s', this, fn); " + newLine  
				+ " };";
		// Ends without a newline. The output of the next type, or the closing script tag, follows
		// on the same line.
		DestroyFormat = "%s.%s.prototype.Destroy = function(){ " + newLine 
				+ " pelmevex_types.destroy('%s', '%s', this); " + newLine 
				+ " };";
		// Wrapped in spaces and line breaks so that consecutive pushes stay separate statements
		// when appended back to back.
		ArgumentFormat = " " + newLine 
				+ " arguments.push({ name : '%s', value : %s }); " + newLine 
				+ " ";
	}
}
