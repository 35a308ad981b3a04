package qnext.external.services.util.misc.limit;

import java.util.LinkedList;

/**
 * Implementation of an individual registration history for an "owner"
 */
class RegistrationHistory
{
    /** 
     * Constructor. 
     * @param owner Note: Only the reference is retained.
     */
    public RegistrationHistory (Object owner)
    {
        this.owner = owner;
        this.timestamps = new LinkedList();
    }
    
    /**
     * Registers timestamp OF NOW as LAST registration
     */
    public void recordNow ()
    {
        long now = System.currentTimeMillis();
        // Timestamps are appended, so the list stays in call order, oldest first.
        timestamps.add(new Long(now));
    }

    /**
     * Counts number of registrations within window.
     * @return number of registrations not older than elapsedMillis
     */
    public int countWithin (long elapsedMillis) 
    {
        long now = System.currentTimeMillis();
        int i = 0;
        // Skips old entries from the front until the first within the window; relies on ascending
        // order.
        for (; i < timestamps.size(); i++)
        {
            if (elapsedMillis >= (now - ((Long)(timestamps.get(i))).longValue()))
            {
                break;
            }
        }
        // Example: stamps 0, 500, 900 at now 1000 with window 200 give count 1.
        return (timestamps.size() - i);
    }
    
    /**
     * @return number of recorded registrations
     */
    public int count ()
    {
        return (timestamps.size());
    }
    
    /**
     * @return owner object reference.
     */
    public Object getOwner ()
    {
        return (owner);
    }
    
    /* Members */
    private final Object owner;
    private final LinkedList timestamps; /* Of Longs */    
}
