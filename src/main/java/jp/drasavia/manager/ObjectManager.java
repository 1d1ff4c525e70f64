/*
 * Creates objects by class through a shared instance and records each one it creates in a
 * per-class list. getObject builds a fresh object on every call through the class's no-argument
 * constructor and never hands back a listed one.
 */
package jp.drasavia.manager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @param <T> The type of elements.
 */
public class ObjectManager<T>
{
	public static ObjectManager instance = null;

	private HashMap<Class<T>, ArrayList<T>> map = new HashMap<Class<T>, ArrayList<T>>();

	static
	{
		instance = new ObjectManager();
	}

	public static synchronized ObjectManager getInstance()
	{
		if (instance == null)
		{
			instance = new ObjectManager();
		}
		return instance;
	}

	private ObjectManager()
	{

	}

	public void create(final Class<T> classObj)
	{
		// Replaces any existing list for the class with an empty one.
		map.put(classObj, new ArrayList<T>());
	}

	public synchronized T getObject(final Class<T> key)
			throws InstantiationException, IllegalAccessException
	{
		if (!map.containsKey(key))
		{
			create(key);
		}
		T obj = key.newInstance();

		map.get(key).add(obj);
		return obj;
	}

	class ObjectPool<T>
	{
		public Class<T> classObj;

		public void ObjectPool(final Class<T> classObj)
		{

		}

		public void ObjectPool(final Class<T> classObj, final int maxPoolSize)
		{

		}
	}
}
