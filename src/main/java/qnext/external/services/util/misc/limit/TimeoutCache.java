package qnext.external.services.util.misc.limit;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps objects against a timestamp (ie: as a HashTable).
 * Entries expire once the timeout has passed since they were last touched.
 * Enables Untimed Behaviour by Setting Timeout to NO_TIMEOUT.
 */
public class TimeoutCache
{
	/** Default Timeout to use when nothing is specified: 3 mins */
	public static final long DEFAULT_TIMEOUT_MS = 180 * 1000;
	/** No Timeout Specified: Caching */
	public static final long NO_TIMEOUT = -1;
	
	/**
	 * Main constructor. Creates empty timeout cache.
	 * @param timeoutMillis Positive of Zero Only. See NO_TIMEOUT.
	 */
	public TimeoutCache (long timeoutMillis)
	{
		// Only -1 may be negative; zero makes every entry expire at once.
		if (timeoutMillis != NO_TIMEOUT && timeoutMillis < 0)
		{
			throw new IllegalArgumentException("Illegal timeout!");
		}
		this.timeoutMillis = timeoutMillis;
		entries = new Hashtable();
	}

	/**
	 * Auxiliary constructor. 
	 */
	public TimeoutCache ()
	{
		this(DEFAULT_TIMEOUT_MS);
	}
	
	/**
	 * Updates cache with a potentially new valid lifespan. 
	 * @param id to re-timestamp or (re)register
	 * @return the existing entry with updated timestamp, or the newly registered entry.
	 */
	public CacheEntry touch (Object id)
	{
		if (null == id)
		{
			throw new IllegalArgumentException("ID must not be null!");
		}
		final long now = System.currentTimeMillis();
		final CacheEntry current = new CacheEntry(id, now);
		
		//Sync and Register
		CacheEntry latest = null;
		// An existing entry is updated in place so references returned earlier see the new
		// timestamp.
		if (true == entries.containsKey(id))
		{
			latest = (CacheEntry)(entries.get(id));
			
			//Update old with new 
			latest.update(current);
		}
		else 
		{
			latest = current;
			
			//Registration
			entries.put(current.getKey(), current);
		}
		
		//Free from memory leaks
		//       - Unregistration
		evictExpired();
		
		return (latest);
	}
	
	/**
	 * Returns current alive status of item; removes it if expired.
	 * @param id of item to check. <br><b>Preconditions:</b> <br>Id not be null.
 	 * @return - true if and only if id is in cache and hasn't timed out yet. otherwise,
	 * false is returned.
	 */
	public boolean isAlive (Object id)
	{
		if (null == id)
		{
			throw new IllegalArgumentException("ID must not be null!");
		}
		boolean result = false;
		if (true == entries.containsKey(id))
		{
			if (NO_TIMEOUT == getTimeoutMillis())
			{
				result = true;
			}
			else 
			{
				final CacheEntry current = (CacheEntry)(this.entries.get(id));
				// Example: touched at 1000 with timeout 180000, alive until 180999, removed at
				// 181000.
				final long discardedDate = current.getTimestamp() + getTimeoutMillis();
				if (System.currentTimeMillis() < discardedDate)
				{
					result = true;
				}
				else 
				{
					//Remove from cache
					entries.remove(id);
				}
			}
		}

		return (result);
	}
	
	/**
	 * @return configured timeout
	 */
	public long getTimeoutMillis()
	{
		return (timeoutMillis);
	}
	
	public void clear ()
	{
		entries.clear();
	}
	
	/** 
	 * Remove from HashTable any timestamp past its expriation.
	 * <br>
	 * Uses isAlive() to filer out non-valid entries.
	 */
	public void evictExpired ()
	{
		// With no timeout nothing ever expires, so the scan is skipped.
		if (NO_TIMEOUT == getTimeoutMillis())
		{
			return;
		}
		Enumeration e = entries.keys();
		while (e.hasMoreElements())
		{
			Object key = e.nextElement();
			// isAlive removes expired entries as a side effect; that removal is the eviction.
			isAlive(key);
		}
	}

	/** Timeout in millis */
	private final long timeoutMillis;
	/** Maps Keys to their entries */
	private final Hashtable entries;
}
