/* Stand-in for the host application's plug-in base classes (the host is not part of this project). */
package qnext.services;

import java.awt.event.ActionListener;

import qnext.client.http.HTTPConnect;
import qnext.services.api.BaseAPI;

public abstract class DefaultHTTPApplication implements ActionListener
{
    protected BaseAPI api;

    /** The host hands the plug-in its API before it initializes it. */
    public final void attach(BaseAPI api)
    {
        this.api = api;
    }

    public void initialize(String configurationData)
    {
    }

    /** Static files of the application: the host has none to serve. */
    public boolean processResourceRequest(HTTPConnect connect)
    {
        return false;
    }
}
