/*
 * Adapts DefaultHTTPApplication to a template where subclasses supply getConstant and
 * handleRequest and may override hooks such as onStart, onShutdown, authenticate,
 * handleChildConnection and performAction. The request, authentication, connection, menu, action
 * and initialization paths check isEnabled first and, when it is false, log a warning or return
 * false or 0 instead of calling the hook. GET, POST and validation requests all pass through
 * processRequest, which also checks isActive and turns any Throwable from handleRequest into
 * false. initialize and close are synchronized on the instance and maintain the initialized flag,
 * while configurationData has its own lock.
 */
package qnext.external.services.plugin;

import java.awt.event.ActionEvent;
import java.net.Socket;

import javax.swing.JComponent;

import qnext.client.http.HTTPConnect;
import qnext.external.services.core.PluginConstants;
import qnext.external.services.debug.Debug;
import qnext.services.DefaultHTTPApplication;

/**
 * Implementation of base class that can be used
 * to implement web application
 */
public abstract class HttpApplicationBase
extends DefaultHTTPApplication
{

    /**
     * getMenuKey appends the identification, so an identification "abc" gives the key
     * "Menu.HTTP.Application.abc".
     */
    protected static final String HTTP_MENU_PREFIX = "Menu.HTTP.Application.";

    protected static final boolean DEFAULT_FLAG = false;
    /**
     * Passed to handleRequest so one subclass method can branch on GET, POST or a validation
     * failure.
     */
    protected static final int GET_METHOD = 1;
    protected static final int POST_METHOD = 2;
    protected static final int VALIDATION_METHOD = 3;

    /**
     * Written by initialize and close; it is set to onStart's result, or to false when the service
     * is disabled or startup throws.
     */
    private volatile boolean initialized;

    private String configurationData;

    /**
     * Guards configurationData separately from the instance monitor held by initialize and close.
     */
    private final Object lock = new Object();

    protected HttpApplicationBase()
    {}

    public final String getName()
    {

        // Name, identification and version all come from the subclass's PluginConstants, so
        // getConstant must return a usable object before any of these is called.
        return getConstant().getProperty(5);
    }

    public final String getIdentification()
    {

        return getConstant().getIdentifier();
    }

    public final String getVersion()
    {

        return getConstant().getVersion();
    }

    public boolean isPublic()
    {

        return true;
    }

    public boolean isEnabled()
    {

        return true;
    }

    /**
     * processRequest checks both flags, so overriding this lets a subclass refuse requests while
     * staying enabled for menus and lifecycle.
     */
    public boolean isActive()
    {

        return isEnabled();
    }

    public final boolean processValidationFailure(HTTPConnect httpconnect)
    {

        // With the default isPublic of true, validation failures are logged and answered with
        // false without reaching handleRequest.
        if (isPublic())
        {
            Debug.printLevel("Service is public. No validation", Debug.ErrorLevel.ERROR, true);
            return false;
        }
        return processRequest(httpconnect, VALIDATION_METHOD);
    }

    public final boolean processGet(HTTPConnect httpconnect)
    {
        return processRequest(httpconnect, GET_METHOD);
    }

    public final boolean processPost(HTTPConnect httpconnect)
    {
        return processRequest(httpconnect, POST_METHOD);
    }

    public final void processChildConnection(HTTPConnect httpconnect, int sid, Socket socket)
    {

        if (null == httpconnect)
        {
            throw new NullPointerException("httpconnect");
        }
        if (null == socket)
        {
            throw new NullPointerException("socket");
        }

        if (true == isEnabled())
        {
            handleChildConnection(httpconnect, sid, socket);
        }
        else
        {
            Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
        }
    }

    public final int serverAuthenticationRequest(String login, String passwd)
    {

        if (true == isEnabled())
        {
            return authenticate(login, passwd);
        }
        Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
        // The same 0 is returned for a disabled service and by the default authenticate.
        return 0;
    }

    @Override
    public final synchronized void initialize(String configurationData)
    {

        if (false == isEnabled())
        {
            Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
            initialized = false;
            return;
        }

        // A repeated call is logged but not rejected; the superclass initialization and onStart
        // run again.
        if (initialized)
        {
            Debug.printLevel("HTTP application is alredy initialized", Debug.ErrorLevel.ERROR, true);
        }
        super.initialize(configurationData);
        // Stored before onStart so the hook can read it through getConfigurationData.
        synchronized (lock)
        {
            this.configurationData = configurationData;
        }
        try
        {
            initialized = onStart();
        }
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
            initialized = false;
        }
    }

    public final synchronized void close()
    {

        try
        {
            // onShutdown runs only when the service is enabled, but initialized is cleared in
            // every case, including after onShutdown throws.
            if (true == isEnabled())
            {
                onShutdown();
            }
        }
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
        }
        initialized = false;
    }

    public final String getConfigurationData()
    {

        synchronized (lock)
        {
            return configurationData;
        }
    }

    public final void setConfigurationData(String value)
    {

        synchronized (lock)
        {
            this.configurationData = value;
        }
        // The write is requested after the lock is released, once the new value is in place.
        api.writeConfiguration();
    }

    public void createMenu(JComponent parent)
        throws NullPointerException
    {

        if (null == api)
        {
            throw new NullPointerException("The http api is not initialized");
        }

        if (null == api.skin)
        {
            throw new NullPointerException("The skin is not initialized");
        }

        if (null == parent)
        {
            throw new NullPointerException("Invalid menu component");
        }

        if (false == isEnabled())
        {
            Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
            return;
        }

        int menuId = getMenuId();
        String title = getMenuTitle();
        String key = getMenuKey();
        // A subclass can suppress the menu item by returning 0 from getMenuId or null from
        // getMenuTitle or getMenuKey.
        if ((0 != menuId) && (null != title) && (null != key))
        {
            api.skin.getSkin().skinMenu.constructMenuItem(key, title, this, parent, menuId);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void actionPerformed(ActionEvent ev)
    {

        if (true == isEnabled())
        {
            performAction();
        }
        else
        {
            Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void showProperties()
    {

        if (true == isEnabled())
        {
            // Uses the same performAction as actionPerformed, so the menu action and the
            // properties request do the same thing.
            performAction();
        }
        else
        {
            Debug.printLevel("Service is not enabled: " + toString(), Debug.ErrorLevel.WARNING, false);
        }
    }

    /**
     * Final and empty, so subclasses get no callback here.
     */
    protected final void onConfigChanged(String configurationData)
    {
    }

    private boolean processRequest(HTTPConnect httpconnect, int method)
    {

        if (false == isEnabled())
        {
            return false;
        }

        if (false == isActive())
        {
            return false;
        }

        try
        {
            // No Throwable from handleRequest escapes; each is logged and reported as an unhandled
            // request.
            return handleRequest(httpconnect, method);
        }
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
            return false;
        }
    }

    protected abstract PluginConstants getConstant();

    protected abstract boolean handleRequest(HTTPConnect httpconnect, int method);

    protected boolean onStart()
    {

        return true;
    }

    /**
     * Performs application action.
     * Default is do nothing action
     */
    protected void performAction()
    {
    }

    protected void onShutdown()
    {
    }

    protected int authenticate(String login, String passwd)
    {
        return 0;
    }

    protected void handleChildConnection(HTTPConnect httpconnect, int sid, Socket socket)
    {
    }

    protected String getMenuTitle()
    {
        return getName();
    }

    /**
     * Menu identifier
     */
    protected int getMenuId()
    {
        // Every instance of one subclass gets the same id, because the value depends only on the
        // runtime class.
        return this.getClass().hashCode();
    }

    protected String getMenuKey()
    {
        StringBuilder to = new StringBuilder(HTTP_MENU_PREFIX);
        String id = getIdentification();
        to.append(id);
        return to.toString();
    }
}
