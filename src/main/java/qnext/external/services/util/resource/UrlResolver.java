package qnext.external.services.util.resource;

import java.net.URL;

/**
 * Interface Urls resolver.
 */
public interface UrlResolver 
{
	/**
	 * Alternative String-based Url resolution of File locations.
	 * @param location of Resource
	 * @return String-based asset location
	 * @throws NullPointerException
	 */
	public String resolveName (String location) throws NullPointerException;
	
	
	/**
	 * URL resolution of File locations.
	 * @param location of Resource
	 * @return URL-based asset location
	 * @throws NullPointerException
	 */
    public URL resolveUrl (String location) throws NullPointerException;
}
