package qnext.external.services.util.misc.limit;

/**
 * Simplistic implementation of a TimeoutCache's entry.
 * @see TimeoutCache
 */
public class CacheEntry 
{
    /**
     * Constructor.
     * @param key object's unique key instance (must NOT be null)
     * @param timestamp Millis
     */
	CacheEntry (Object key, long timestamp)
	{
		this.key = key;
		// Key is kept as given; it is used as the table key by the cache.
		this.timestamp = timestamp;
	}
	
	/**
	 * Returns unique entry's key (object's  instance).
	 * @return See description
	 */
	public Object getKey ()
	{
		return (key);
	}

	/**
	 * Returns the time when this entry was last touched.
	 * @return timestamp in millis
	 */
	public long getTimestamp ()
	{
		return (timestamp);
	}
	
	/**
	 * @param entry - newer entry version for update existing items
	 */
	void update (CacheEntry entry)
	{
		// Only the timestamp changes; the key stays the one first registered.
		timestamp = entry.timestamp;
	}

	private final Object key; 
	private long timestamp;
}
