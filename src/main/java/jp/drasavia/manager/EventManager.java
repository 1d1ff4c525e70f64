/*
 * Routes string-keyed events to listeners through one shared instance that is built and
 * initialized when the class loads. Each event type maps to its own ordered list. Adding appends a
 * listener unless an equal one is already there, and dispatching calls every listener of the type
 * in order with an optional payload. Removal works per type, per listener across all types, by
 * exact runtime class, or for everything at once.
 */
package jp.drasavia.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class EventManager
{
	/**
	 * Null until initialize() runs, and every other method dereferences it, so initialize must
	 * come first; calling it again drops all registrations.
	 */
	private HashMap<String, ArrayList<IEventListener>> listenerMap;

	public static final EventManager instance = new EventManager();
	static {
		instance.initialize();
	}

	public void initialize()
	{
		listenerMap = new HashMap<String, ArrayList<IEventListener>>();
	}
	public EventManager()
	{
	}
	public void addEventListener(final String type, final IEventListener listener, final boolean unique)
	{
		// With unique set, the first listener of the same runtime class under this type is dropped
		// first, so the new instance replaces an older one of its class instead of joining it.
		if(unique == true)removeEventListenerClass(type, listener);
		addEventListener(type, listener);
	}
	public void addEventListener(final String type, final IEventListener listener)
	{
		ArrayList<IEventListener> list = listenerMap.get(type);
		if(list == null){
			list = new ArrayList<IEventListener>();
			listenerMap.put(type, list);
		}

		// Duplicates are judged by equals through contains, so adding the same listener twice
		// keeps one entry.
		if(hasEventListener(type, listener) == false){
			list.add(listener);
		}
	}
	public void removeEventListener(final String type, final IEventListener listener)
	{
		final ArrayList<IEventListener> list = listenerMap.get(type);
		if(list != null)
		{
			if(hasEventListener(type, listener) == true){
				list.remove(listener);
			}
		}
	}
	public void removeEventListener(final String type)
	{
		final ArrayList<IEventListener> list = listenerMap.get(type);
		if(list != null)
		{
			// The type's key is removed and the old list cleared, so a later add starts a fresh
			// list.
			listenerMap.remove(type);
			list.clear();
		}
	}
	public void removeEventListener(final IEventListener listener)
	{
		Set<String> set = listenerMap.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			// Lists left empty stay mapped to their type.
			removeEventListener(iter.next(), listener);
		}
	}
	public void removeEventListener(final @SuppressWarnings("rawtypes") Class eventClass)
	{
		Set<String> set = listenerMap.keySet();
		Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			final ArrayList<IEventListener> list = listenerMap.get(iter.next());
			if(list != null)
			{
				Iterator<IEventListener> iterator = list.iterator();
				while(iterator.hasNext())
				{
					final IEventListener nextListener = iterator.next();
					// Only an exact class match counts, not a subclass, and at most one listener
					// per type is removed; the break stops iterating a list that was just changed.
					if(nextListener.getClass() == eventClass){
						list.remove(nextListener);
						break;
					}
				}
			}
		}
	}
	/**
	 * 同一クラスを持つ最初のリスナーを破棄.
	 *
	 * @param type
	 * @param listener
	 */
	public void removeEventListenerClass(final String type, final IEventListener listener)
	{
		final ArrayList<IEventListener> list = listenerMap.get(type);
		if(list != null)
		{
			for (final IEventListener nextListener : list)
			{
				// A null entry met before any class match is removed instead, and returning at
				// once stops the loop from going on over the changed list.
				if(nextListener == null)
				{
					list.remove(nextListener);
					return;
				}
				if(nextListener.getClass() == listener.getClass())
				{
					list.remove(nextListener);
					return;
				}
			}
		}
	}
	/**
	 * 全タイプについて同一クラスを持つ最初のリスナーを破棄.
	 *
	 * @param listener
	 */
	public void removeEventListenerClass(final IEventListener listener)
	{
		final Set<String> set = listenerMap.keySet();
		final Iterator<String> iter = set.iterator();
		while (iter.hasNext())
		{
			removeEventListenerClass(iter.next(), listener);
		}
	}
	public void removeEventListenerAll()
	{
		final Set<String> set = listenerMap.keySet();
		final Iterator<String> iter = set.iterator();
		while(iter.hasNext()){
			final ArrayList<IEventListener> list = listenerMap.get(iter.next());
			list.clear();
		}
		listenerMap.clear();
	}

	public boolean hasEventListener(final String type, final IEventListener listener)
	{
		final ArrayList<IEventListener> list = listenerMap.get(type);
		// False when the type was never registered or its key was removed.
		return (list != null) ? list.contains(listener) : false;
	}

	public void dispatcher(final String type)
	{
		dispatcher(type, null);
	}

	public void dispatcher(final String type, final Object obj)
	{
		final ArrayList<IEventListener> list = listenerMap.get(type);
		if(list != null)
		{
			// Nothing is called for a type with no list.
			for (final IEventListener nextListener : list)
			{
				nextListener.onEventListener(type, obj);
			}
		}
	}

	public interface IEventListener
	{
		void onEventListener(String type, Object obj);
	}
}
