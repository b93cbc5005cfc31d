package com.milevo.hsp.unity;

import java.util.HashMap;
import java.util.Map;

/**
 * The handles that stand for SDK objects on the Unity side. Every addObject gives a new handle
 * (>= 0; -1 means no object), and an unknown handle gives null.
 */
public class ObjectManager {
	/**
	 * Entries stay for the life of the process; nothing here removes them.
	 */
	private static final Map<Integer, Object> objects = new HashMap<Integer, Object>();
	private static int nextHandle = 0;

	public static synchronized int addObject(Object object) {
		// Handles start at 0 and only grow, so -1 never names an object. The same object added
		// twice gets two handles.
		int handle = nextHandle++;
		objects.put(handle, object);
		return handle;
	}

	public static synchronized Object getObject(int handle) {
		return objects.get(handle);
	}
}
