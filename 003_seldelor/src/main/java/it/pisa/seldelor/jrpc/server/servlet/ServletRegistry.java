/*
 * Keeps one process-wide registry of servlets. It maps each name to the last servlet registered
 * under it, and each runtime class to the set of its registered instances. ServletBase registers
 * in init and deregisters in destroy, and all methods lock the single instance.
 */
package it.pisa.seldelor.jrpc.server.servlet;

import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.GenericServlet;

/**
 * Registry of the servlet objects, looked up
 * by name or by class.
 */
public class ServletRegistry {

	private final static ServletRegistry instance =
		        new ServletRegistry();
	
	private final HashMap name_map =
		     new HashMap();
	
	private final HashMap class_map =
		     new HashMap();
	private ServletRegistry() {
		// do nothing	
	}
	
	public static ServletRegistry getInstance() {
		return instance;
	}

	public synchronized GenericServlet get(java.lang.String name) {
		return (GenericServlet) name_map.get(name);  
	}
	
	/**
	 * Matches the exact runtime class only, and returns null rather than an empty array when none
	 * is held.
	 */
	public synchronized GenericServlet[] get(Class claz) {
		HashSet hset = (HashSet) class_map.get(claz);
		
		if(hset == null || hset.isEmpty())
			return null;
		else
			return (GenericServlet[]) 
			       hset.toArray(new GenericServlet[hset.size()]);
	}

	/**
	 * Re-registering a name replaces its entry, but the earlier servlet stays in its class set.
	 */
	public synchronized void register(String name,GenericServlet o) {
		name_map.put(name,o);

		Class claz = o.getClass();
		
		HashSet obj = (HashSet)class_map.get(claz);
		if(obj == null)
			class_map.put(claz,obj = new HashSet());
	
		obj.add(o);
	}

	/**
	 * Removes the name entry whichever servlet it holds; empty sets are dropped so get(Class)
	 * returns null.
	 */
	public synchronized void deregister(String name,GenericServlet o) {
		name_map.remove(name);

		Class claz = o.getClass();
		
		HashSet obj = (HashSet)class_map.get(claz);
		if(obj != null) {
			obj.remove(o);
			if(obj.isEmpty())
				class_map.remove(claz);
		}
	}

}
