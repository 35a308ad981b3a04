package qnext.external.services.util.misc.limit;

import java.util.Hashtable;

/**
 * A registration limiter.
 * <br>Each registration of an id is timestamped; once the count of registrations
 * reaches the maximum, the id is put into a timeout cache and counts as blocked.
 * <br>Example usage: Failed attempts login.
 */
public class RegistrationLimiter 
{
	public static final int POLICY_REMOVE = 1; //Default
	public static final int POLICY_KEEP = 2;
	public static final int UNLIMITED = -1;
	public static final long NO_TIMEOUT = -1;
	/**
	 * Main constructor. 
	 * @param policy see constants <br><b>Preconditions:</b> <br>Must be one of POLICY_KEEP, POLICY_REMOVE
	 * @param cacheTimeout in millis, how long an id stays blocked. See TimeoutCache.
	 * @param entryTimeout time span within which registrations are counted. See CONSTANT: NO_TIMEOUT. 
	 * @param maxCount Maximum count of registrations before an id is blocked.
	 */
	public RegistrationLimiter (int policy, long cacheTimeout, long entryTimeout, int maxCount)
	{
		this.policy = policy;
		this.windowMillis = entryTimeout;
		this.maxCount = maxCount;
		timeoutCache = new TimeoutCache(cacheTimeout);
		registrations = new Hashtable();
	}
	
	/**
	 * Auxiliary Constructor. 
	 * @param policy see constants <br><b>Preconditions:</b> <br>Must be one of POLICY_KEEP, POLICY_REMOVE
	 */
	public RegistrationLimiter (int policy)
	{
		this(policy, TimeoutCache.DEFAULT_TIMEOUT_MS, TimeoutCache.NO_TIMEOUT, UNLIMITED);
	}
	
	/**
	 * Auxiliary Constructor. 
	 * @param policy see constants <br><b>Preconditions:</b> <br>Must be one of POLICY_KEEP, POLICY_REMOVE
	 * @param maxCount absolute maximum number of registrations. Timeout won't apply.
	 */
	public RegistrationLimiter (int policy, int maxCount)
	{
		this(policy, TimeoutCache.DEFAULT_TIMEOUT_MS, TimeoutCache.NO_TIMEOUT, maxCount);
	}
	
	/**
	 * Auxiliary Constructor.
	 * Uses Default policy.
	 */
	public RegistrationLimiter ()
	{
		this(POLICY_REMOVE);
	}
	
	/**
	 * Registers an item are returns status for rule match.
	 * @param id of the registration (usually uniquely associated with objects)
	 * @return true if and only if max count acceptable limit has been hit from latest registration. (false otherwise)
	 * @throws IllegalArgumentException <br><b>Preconditions:</b> <br>Id must not be null.
	 */
	public boolean register (Object id)
	{
		return (tryRegister(id, maxCount));
	}
	
   /**
     * Registers an item are returns status for rule match.
     * @param id of the registration (usually uniquely associated with objects)
     * @param maxCount see construction
     * @return true if and only if max count acceptable limit has been hit from latest registration. (false otherwise)
     * @throws IllegalArgumentException <br><b>Preconditions:</b> <br>Id must not be null. Registration count must be greater than zero
     */
	public boolean tryRegister (Object id, int maxCount)
	{
	    RegistrationHistory entry = null;
	    
		if (null == id)
		{
			throw new IllegalArgumentException("Id must not be null!");
		}
		
		// The default maxCount is UNLIMITED (-1): nothing is recorded and no id is ever blocked.
		if (UNLIMITED == maxCount)
		{
			return false;
		}

		if (maxCount <= 0)
		{
			throw new IllegalArgumentException("Illegal Maximum Registration Count!");
		}
		
		if (true == registrations.containsKey(id))
		{
	        entry = (RegistrationHistory)registrations.get(id);
		}
		else 
		{
		    entry = new RegistrationHistory(id);
		    registrations.put(id, entry);
		}
		
		//Recording
		entry.recordNow();
		
		boolean result = false;
		// Compares windowMillis to UNLIMITED (-1), the same value as NO_TIMEOUT, so -1 means count
		// every recorded registration.
		final int count = 
		    (UNLIMITED == windowMillis ? entry.count() : entry.countWithin(windowMillis));
		
		// With maxCount 3 and no window, the third call returns true; under POLICY_REMOVE the
		// history is dropped, so the sixth call returns true again.
		if (count >= maxCount)
		{
			//Hit max number of allowed active registrations: refresh cache
			timeoutCache.touch(id);
			
			result = true;

			// Under POLICY_KEEP the history keeps growing, so every later registration also
			// returns true.
			if (POLICY_REMOVE == policy)
			{
				//Remove to provide fresh start
				registrations.remove(id);
			}

		}
			
		return (result);
	}
	
	/** 
	 * Convenience method for locked check.
	 * @param id unique id of item to check. 
	 * @return true if and only if id is blocked and its timeout hasn't elapsed.
	 * @throws IllegalArgumentException if id is null.
	 */
	public boolean isBlocked (Object id)
	{
		// The alive check runs before eviction, so an id expiring between the two calls still
		// reports blocked once.
		boolean result = timeoutCache.isAlive(id);
		timeoutCache.evictExpired();
		return (result);
	}
	
	/**
	 * Remove from tracking.
	 * @param id unique id to remove from history. <br><b>Preconditions:</b> <br>Id must not be null.
	 */
	public void unregister (Object id)
	{
		if (null == id)
		{
			throw (new IllegalArgumentException("Cannot unregister null object!"));
		}
		registrations.remove(id);
	}

	/**
	 * Invalidate all registrations.
	 */
	public void clear ()
	{
		// Clears both history and blocks, so a blocked id is unblocked immediately.
		registrations.clear();
		timeoutCache.clear();
	}

	/**
	 * @return policy of this limiter, see constants
	 */
	public int getPolicy ()
	{
		return (policy);
	}

	// Members	
	private final Hashtable registrations;
	private final TimeoutCache timeoutCache;
	private final int policy;
	private final int maxCount;
	private final long windowMillis;
}
