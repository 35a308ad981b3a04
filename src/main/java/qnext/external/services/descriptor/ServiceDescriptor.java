package qnext.external.services.descriptor;

/**
 * Basic service descriptor.
 * Every service must have unique identifier.
 */
public class ServiceDescriptor
    implements Comparable
{

    /**
     * Bit in flags set by the owner constructor and read by isOwner.
     */
    private static final int OWNER_FLAG = 0x00000001;

    private final int id;
    private final String name;
    private final int flags;

    /**
     * Takes raw flags so the public constructors can share one null check on name.
     */
    protected ServiceDescriptor(int id,  int flags, String name)
    {

        if (null == name)
        {
            throw new NullPointerException("name");
        }
        this.id = id;
        this.flags = flags;
        this.name = name;
    }

    /**
     * Creates standard service descriptor
     * @param id Service identifier
     * @param name Unique service name
     * @exception NullPointerException if invalid parameter
     */
    public ServiceDescriptor(int id, String name)
    {

        this(id, 0, name);
    }

    /**
     * Creates service descriptor
     * @param id Service identifier
     * @param name Unique service name
     * @param owner Instructs what is owner
     * @exception NullPointerException if invalid parameter
     */
    public ServiceDescriptor(int id, String name, boolean owner)
    {

        this(id, owner ? OWNER_FLAG : 0, name);
    }

    /**
     * Creates descriptor based on the previous service observer
     * @param prevObserver Previous observer
     * @param newName New service description
     */
    public ServiceDescriptor(ServiceDescriptor prevObserver, String newName)
    {

        // Keeps the identifier and owner flag of prevObserver and replaces only the name. A null
        // prevObserver raises NullPointerException here.
        this(prevObserver.getId(), newName, prevObserver.isOwner());
    }

    /**
     * Provides service identifier
     * @return Unique service identifier
     */
    public final int getId()
    {

        return id;
    }

    /**
     * Provides service name
     * @return Unique service name
     */
    public final String getName()
    {

        return name;
    }

    /**
     * Checks whether service is the owner
     * @return true if service is the owner. Otherwise false
     */
    public boolean isOwner()
    {
        return hasFlag(OWNER_FLAG);
    }

    public boolean isWeb()
    {

        return isWebId(getId());
    }

    /**
     * Web services have negative identifiers
     */
    public static boolean isWebId(int id)
    {

        // Zero and positive identifiers count as desktop services.
        return id < 0;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {

        StringBuilder sb = new StringBuilder(50);
        appendDescription(sb);
        return sb.toString();
    }

    /**
     * Produces text such as "Chat [-3] Owner - Web" for id -3 with the owner flag. Subclasses may
     * add to it.
     */
    protected void appendDescription(StringBuilder sb)
    {

        sb.append(getName());
        sb.append(" [");
        sb.append(getId());
        sb.append("]");

        if (isOwner())
        {
            sb.append(" Owner");
        }
        if (isWeb())
        {
            sb.append(" - Web");
        }
        else
        {
            sb.append(" - Desktop");
        }
    }

    /**
     * Compares this object with the specified object for order.
     * @param observer descriptor to be compared.
     * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater than the specified object.
     */
    public int compareById(ServiceDescriptor observer)
    {

        // Explicit comparisons instead of subtraction, which could overflow for identifiers of
        // opposite sign far apart.
        return (id < observer.id) ? -1 : (id > observer.id) ? +1 : 0;
    }

    /**
     * Compares this object with the specified object for equality
     * @param o object to be compared
     * @return true if the specified object equal to this
     * @see #hashCode
     * @see java.util.Hashtable
     */
    @Override
    public final boolean equals(Object o)
    {

        if (this == o)
        {
            return true;
        }
        // Exact class match, so a subclass instance never equals a base descriptor with the same
        // id.
        if (null == o || getClass() != o.getClass())
        {
            return false;
        }

        ServiceDescriptor observer = (ServiceDescriptor) o;

        // Equality rests on id alone. Name and flags are ignored, which keeps equals consistent
        // with hashCode and compareTo.
        if (id != observer.id)
        {
            return false;
        }

        return true;
    }

    /**
     * Returns a hash value for this object
     * @return hash code
     * @see #equals
     * @see java.util.Hashtable
     */
    @Override
    public final int hashCode()
    {

        return id;
    }

    protected final boolean hasFlag(int mask)
    {

        return 0 != (flags & mask);
    }

    /**
     * Checks whether names are equal
     * @param testingName Comparing name
     * @return true if the names are equal
     */
    public boolean nameMatches(String testingName)
    {

        return getName().equals(testingName);
    }

    /**
     * {@inheritDoc}
     */
    public int compareTo(Object o)
    {

        // Throws ClassCastException when o is not a ServiceDescriptor.
        return compareById((ServiceDescriptor) o);
    }
}
