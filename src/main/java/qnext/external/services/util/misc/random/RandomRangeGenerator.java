package qnext.external.services.util.misc.random;

import java.util.Arrays;
import java.util.Random;
import qnext.external.services.debug.Debug;

/**
 * Utility to generate pseudo-random numbers from a set of value ranges with a java.util.Random source.
 */
public class RandomRangeGenerator
{
	/**
	 * Main Constructor.
	 * @param ranges Must be valid. As in: sorted, ascending order; min <= max in each range.
	 * @throws IllegalArgumentException
	 */
    public RandomRangeGenerator (final int[][] ranges)
        throws IllegalArgumentException
    {
        this.ranges = ranges;
        rangeOffsets = new int[ranges.length];
        int totalCount = 0;
        for (int i=0; i < ranges.length; i++)
        {
            if (ranges[i][0] > ranges[i][1])
            {
                throw (new IllegalArgumentException("Invalid range: " + ranges[i][0] + '-' + ranges[i][1]));
            }
            // Inclusive bounds: range 5-7 holds 3 values.
            final int rangeCount = (ranges[i][1] - ranges[i][0]) + 1;
            if (i == 0)
            {
                rangeOffsets[i] = 0;
            }
            else
            {
                // Ranges may touch at a shared end value, so that value can be counted twice.
                if (ranges[i][0] < ranges[i-1][1])
                {
                    throw (new IllegalArgumentException("Ranges are not sorted : " + ranges[i][0] + '<' + ranges[i-1][1]));
                }
                final int prevRangeCount = (ranges[i-1][1] - ranges[i-1][0]) + 1;
                // Example: ranges {0,9},{20,24} give offsets 0 and 10, total 15.
                rangeOffsets[i] = rangeOffsets[i-1] + prevRangeCount;
            }
            totalCount += rangeCount;                
        }
        this.totalCount = totalCount;
    }

    /**
     * Convenience constructor: Takes a String param of comma-separated min-max ranges
     * and automatically builds ranges from it.
     *
     * @param ranges string-encoded ranges
     * @throws IllegalArgumentException see variant in usage instruction
     */
    public RandomRangeGenerator (String ranges) throws IllegalArgumentException
    {
        this(parseRanges(ranges));
    }

    /** 
     * Picks uniformly among all values of all ranges.
     * @return random value from one of the ranges
     */
    private final int nextIndexedValue ()
    {
        // nextInt throws if totalCount is zero, which an empty ranges array gives.
        final int rand = random.nextInt(this.totalCount);
        int index = Arrays.binarySearch(this.rangeOffsets, rand);
        if (index < 0) 
        {
            // binarySearch returns -(insertion point)-1 on a miss; this yields the range whose
            // offset lies just below rand. Example: rand 12 with offsets 0,10 gives index 1, value
            // 12-10+20=22.
            index = -index -1 -1;
        }

        final int result = rand - this.rangeOffsets[index] + this.ranges[index][0];
        
        if(result < this.ranges[index][0] || result > this.ranges[index][1]) 
        {
        	throw new IllegalStateException("Value not in range: " + result  + " " + index);
        }
        
        return (result);
    }

    /**
     * @param min Min value of range (inclusive)
     * @param max Max value of range (inclusive)
     * @return pseudo-random value in range, uses default (This wrapper's) RNG source
     */
    private final int nextInRange (final int min, final int max)
    {
        // max-min+1 overflows for spans wider than int, making nextInt throw.
        final int result = random.nextInt(max - min + 1) + min;
        return (result);
    }
    
    /**
     * Picks a range uniformly, then a value within it.
     * @return random value from one of the ranges
     */
    private int nextRangeValue ()
    {
        //Pool Selection
        final int rangeIndex = random.nextInt(this.ranges.length);
        
        //Range Value Generation
        final int result = nextInRange(this.ranges[rangeIndex][0], this.ranges[rangeIndex][1]);
        return (result);
    }
    
    /**
     * @param indexed true to pick uniformly over all values, false to pick a range first.
     * @return pseudo-random value from the ranges
     */
    public int next (boolean indexed)
    {
        final int result = (indexed ? nextIndexedValue() : nextRangeValue());
        return (result);
    }
    
    /**
     * Builds a string of random defined characters from the ranges.
     * @param lengthMin minimum char count of constructed string
     * @param lengthMax maximum char count of string.
     * @return string of random characters
     * @throws IllegalArgumentException on invalid lengths
     */
    public String randomString (int lengthMin, int lengthMax) 
    	throws IllegalArgumentException
    {
    	if (lengthMin < 0)
    	{
    		throw new IllegalArgumentException("lengthMin < 0");
    	}
    	if (lengthMin > lengthMax)
    	{
    		throw new IllegalArgumentException("lengthMin > lengthMax");
    	}
    	
    	final int length = nextInRange(lengthMin, lengthMax);
    	final int chars[] = new int[length];
    	for (int i=0; i < length; i++)
    	{
    		boolean done = false;
    		// Retries until a defined character; loops forever if no range holds one.
    		do
    		{
    			final int aValue = next(false);
    			if (true == Character.isDefined(aValue))
    			{
    				chars[i] = aValue;
    				done = true;
    			}
    		}
    		while (false == done);
        }
    	
    	// Values are code points, so values above 0xFFFF become surrogate pairs and the string may
    	// be longer than length.
    	final String result = 
    		new String(chars, 0, chars.length);

    	return (result);
    }

    /**
     * Reports an error message.
     * @param message Holds error message
     */
    private void reportError (String message)
    {
        Debug.println(message);
    }

    /** Parse string-ranges. Expects ranges as comma-delimited
     * range values, as follow: <Min>-<Max>[, ...] e.g.: 32-55295, or 55296
     * @param ranges String-encoded ranges
     * @return ranges array
     */
    private static int[][]  parseRanges (String ranges)
    {
        // Spaces around values are not trimmed, so "1, 2" throws NumberFormatException.
        final String[] rangeSplit = ranges.split(",");
        int[][] result = new int[rangeSplit.length][2];

        for (int i=0; i < rangeSplit.length; i++)
        {
            final String curRange = rangeSplit[i];
            // The first dash splits, so a negative minimum like "-5-3" fails to parse.
            final int dashIndex = curRange.indexOf('-');
            if (dashIndex >= 0)
            {
                //Extended E[n-m]
                result[i][0] = Integer.parseInt(curRange.substring(0, dashIndex));
                result[i][1] = Integer.parseInt(curRange.substring(dashIndex+1));
            }
            else
            {
                //Default E[mandatory]
                result[i][0] = result[i][1] = Integer.parseInt(curRange);
            }
        }

        return (result);
    }
	
	/**
	 * Auxiliary: Test Main Mechanism.
	 * @param args command-line null parameter allowed.
	 */
	public static void main (String args[])
	{
		final RandomRangeGenerator gen = 
			new RandomRangeGenerator(new int[][]{{0x20, 0xD7FF}, {0xE000, 0xFFFD}});

		for (int i=0; i < 20; i++)
		{
			System.out.println("Gen " + gen.next(true));
		}

		for (int i=0; i < 20; i++)
		{
            System.out.println("Gen string " + gen.randomString(10, 20));
		}
	}

	/** Debug flag. */
    private static final boolean DEBUG = false;

	/** Effective (Min Max) ranges. */
    private final int[][] ranges;
	/** Helper tables: Stores cumulative count of number of values before each range */
    private final int[] rangeOffsets;
	/** Total number of values in all ranges summed together. */
    private final int totalCount;
	/** Random source utilized when generating results */
    private final Random random = new Random();
}
