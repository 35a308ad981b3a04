/*
 * Maps URL identifiers to addresses through the BaseAPI and turns them into URL objects, falling
 * back step by step when a lookup or parse fails. resolveName returns the looked-up string, or
 * DEFAULT_URL when the API has no entry. resolveUrl parses that string and, if it is malformed,
 * tries a second fixed identifier and finally DEFAULT_URL itself.
 */
package qnext.external.services.core.url;

import java.net.MalformedURLException;
import java.net.URL;

import qnext.external.services.debug.Debug;
import qnext.services.api.BaseAPI;

/**
 * Base implementation of {@link qnext.external.services.util.resource.UrlResolver}
 */
public class UrlResolver implements qnext.external.services.util.resource.UrlResolver
{

    private static final String DEFAULT_URL = "http://www.vendor.example/";

    private final BaseAPI api;

    public UrlResolver(BaseAPI api)
    {

        if (null == api)
        {
            throw new NullPointerException("BaseAPI");
        }
        this.api = api;
    }

    /**
     * Finds url address for the given identifier
     * @param uidUrl Url identifier
     * @return url name
     * @exception NullPointerException if invalid parameter
     */
    protected final String lookupUrl(String uidUrl)
        throws NullPointerException
    {

        if (null == uidUrl)
        {
            throw new NullPointerException("uidUrl");
        }
        // A null result means the API has no entry for the identifier; it is logged at error level
        // and replaced, so this method never returns null.
        String url = api.getURL(uidUrl);
        if (null == url)
        {
            Debug.printLevel(
                "Cannot find URL uid="
                + uidUrl
                + ". Default will be used: "
                + DEFAULT_URL,
                Debug.ErrorLevel.ERROR,
                false);
            url = DEFAULT_URL;
        }
        return url;
    }

    /**
     * {@inheritDoc}
     */
    public String resolveName(String uidUrl)
        throws NullPointerException
    {

        return lookupUrl(uidUrl);
    }

    /**
     * Returns null on a malformed value unless throwOnError is set, in which case the
     * MalformedURLException is wrapped in an IllegalArgumentException; either way it is logged
     * first.
     */
    protected final URL parseUrl(String value, boolean throwOnError)
        throws IllegalArgumentException
    {

        URL url = null;
        try
        {
            url = new URL(value);
        }
        catch (MalformedURLException e)
        {
            Debug.logExceptionAtLevel(e, Debug.ErrorLevel.ERROR);
            if (throwOnError)
            {
                throw new IllegalArgumentException(e);
            }
        }
        return url;
    }

    /**
     * {@inheritDoc}
     */
    public URL resolveUrl(String uidUrl)
        throws NullPointerException
    {

        URL url = parseUrl(resolveName(uidUrl), false);
        if (null == url)
        {
            //  not valid address. Try default
            final String URL_DEFAULT = "URLUK";
            // If this identifier is also unknown, lookupUrl already yields DEFAULT_URL, so this
            // parse may try the same address as the final step.
            url = parseUrl(lookupUrl(URL_DEFAULT), false);
            if (null == url)
            {
                // Last resort: throwOnError is true here, so if DEFAULT_URL itself cannot be
                // parsed an IllegalArgumentException escapes instead of null being returned.
                url = parseUrl(DEFAULT_URL, true);
            }
        }
        return url;
    }
}
