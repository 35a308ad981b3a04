/*
 * Base for live zone extensions that loads each zone's stored configuration into its panel at
 * startup, saves it back on close, and opens zones from a menu item or on request. A per-plugin
 * Launcher, created lazily by ensureLauncher and shared by createMenu, launch and
 * serverInitialized, either always creates a new zone through the LiveExtensionAPI or reuses the
 * first existing instance. Instances created by the Launcher are marked initializing until
 * initialize or close clears the flag, and a reusing Launcher leaves an instance in that state
 * alone. An instance whose initZone threw stays uninitialized and shows an error label, and a
 * reusing Launcher later closes and replaces it.
 */
package qnext.external.services.plugin;

import com.qnext.skin.InstanceLabel;
import com.qnext.skin.SkinMenu;
import com.qnext.skin.SkinWindow;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.LiveZonePanel;
import qnext.external.services.core.PluginConstants;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.debug.Debug;
import qnext.services.DefaultLiveZoneExtension;
import qnext.services.api.LiveExtensionAPI;

/**
 * Class that helps to implement live zones
 */
public abstract class LiveZonePlugin
extends DefaultLiveZoneExtension
{

    protected static final boolean DEFAULT_FLAG = false;

    /**
     * getMenuKey appends the identification, so an identification "abc" yields the key
     * "Menu.HTTP.LiveExtension.abc".
     */
    protected static final String MENU_PREFIX = "Menu.HTTP.LiveExtension.";

    /**
     * Set on the frame component of the error label built by showLoadError.
     */
    private static final String ERROR_LABEL_TAG = "Live.Zone.Label.Error.Message";

    /**
     * initialized becomes true only when initZone completes. initializing is set by the Launcher
     * on a new instance and cleared by initialize and close. Both are volatile, so a read from
     * another thread sees the latest write.
     */
    private volatile boolean initialized = false;
    private volatile boolean initializing = false;

    /**
     * Created at most once per plugin by ensureLauncher and reused for every menu click, launch
     * and reload.
     */
    private Launcher launcher = null;

    public String getIdentification()
    {

        return getConstant().getIdentification();
    }

    public String getName()
    {

        return getConstant().getProperty(4);
    }

    public String getVersion()
    {

        return getConstant().getVersion();
    }

    /**
     * {@inheritDoc}
     */
    public String getTitle()
    {
        return getName();
    }

    /**
     * {@inheritDoc}
     */
    public final void createMenu(JComponent parent)
    {
        // Unavailable plugins and hidden menus produce no menu item and do not create the
        // launcher.
        if ((false == isAvailable()) || (false == isMenuVisible()))
        {
            return;
        }

        SkinMenu smenu = api.skin.getSkin().skinMenu;
        String key = getMenuKey();
        String title = getMenuTitle();
        int menuId = getMenuId();
        // The launcher itself is the menu item's ActionListener, so a click calls start with null
        // arguments.
        smenu.constructMenuItem(key, title, ensureLauncher(), parent, menuId);
    }

    private Launcher ensureLauncher()
    {
        synchronized (this)
        {
            // Runs under the plugin's monitor, so concurrent callers share one Launcher;
            // createsNewInstance is read once here and stays fixed for that launcher.
            if (null == launcher)
            {
                launcher = new Launcher(api, getIdentification(), createsNewInstance());
            }
            return launcher;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void initialize(boolean restoreState, Hashtable arguments)
    {
        super.initialize(restoreState, arguments);

        try
        {
            String identification = getIdentification();
            String config = api.getConfiguration(identification);
            // The configuration is fetched by identification on each initialize, so the value
            // stored by close is what the next instance loads.
            initZone(getZonePanel(), config, arguments);
            initialized = true;
        }
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
            // initialized stays false, which later makes activateExisting close this instance and
            // create a fresh one; meanwhile the panel shows an error text.
            showLoadError(this);
        }
        // Cleared on both the success and the failure path, so the launcher no longer treats the
        // instance as busy.
        setInitializing(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void close()
    {
        try
        {
            // getSavedConfiguration returns null by default, and then nothing is written and the
            // stored configuration is kept.
            String snapshot = getSavedConfiguration();
            if (null != snapshot)
            {
                String identifier = getIdentification();
                api.setConfiguration(identifier, snapshot);
            }
        }
        catch (Throwable t)
        {
            Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
        }
        // Runs even when saving throws, because that failure is only logged.
        super.close();
        setInitializing(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void serverInitialized()
    {
        if (false == isAvailable())
        {
            return;
        }

        super.serverInitialized();

        String identifier = getIdentification();
        String config = api.getConfiguration(identifier);
        // ensureLauncher creates the launcher if neither the menu nor launch has run yet.
        if (needsReload(config))
        {
            // Happens only when a subclass's needsReload accepts the stored configuration; the
            // default returns false, so by default nothing opens here.
            ensureLauncher().start(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    public String getURL()
    {
        return getName();
    }

    protected boolean needsReload(String config)
    {
        return false;
    }

    protected boolean createsNewInstance()
    {
        return false;
    }

    protected String getMenuTitle()
    {
        return getTitle();
    }

    protected int getMenuId()
    {
        return getClass().hashCode();
    }

    protected String getMenuKey()
    {
        StringBuilder to = new StringBuilder(MENU_PREFIX);
        String id = getIdentification();
        to.append(id);
        return to.toString();
    }

    protected synchronized void loadZone(JComponent zonePanel, String config)
        throws Throwable
    {
    }

    /**
     * Subclasses can override either this or loadZone; initialize wraps the call, so anything
     * either throws is logged and shown as a load error.
     */
    protected synchronized void initZone(JComponent zonePanel, String config, Hashtable arguments)
        throws Throwable
    {

        loadZone(zonePanel, config);
    }

    protected String getSavedConfiguration()
        throws Throwable
    {
        return null;
    }

    public abstract PluginConstants getConstant();

    protected void onConfigChanged(String configurationData)
    {
    }

    protected final boolean isInitialized()
    {

        return initialized;
    }

    protected boolean isAvailable()
    {

        return true;
    }

    protected boolean isMenuVisible()
    {

        return true;
    }

    /**
     * The panel update runs later through ColorParser.invokeLater, and failures inside that task
     * are only logged.
     */
    private final void showLoadError(final LiveZonePanel panelCell)
    {

        ColorParser.invokeLater(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        JComponent panel = panelCell.getZonePanel();
                        // The zone's existing content is replaced by a single label.
                        panel.removeAll();
                        InstanceLabel errorLabel = api.skin.getUtility().createTemplateLabel();
                        errorLabel.getFrameComponent().setTag(ERROR_LABEL_TAG);
                        // Prefers the skin's string table text and otherwise uses the English
                        // template; {0} becomes the title, so a title "Clock" gives "The live
                        // plug-in Clock cannot be loaded."
                        String template = api.skin.getSkin().findStringTableEntry("IDS_MESSAGE_CANNOT_LOAD_LIVE_PLUGIN");
                        if (null == template)
                        {
                            template = "The live plug-in {0} cannot be loaded.";
                        }
                        errorLabel.setText(MessageFormat.format(template, LiveZonePlugin.this.getTitle()));
                        panel.add(errorLabel);
                        // Lays out the skin content pane again so the new label is sized and
                        // shown.
                        SkinWindow.getSkinFrame(panel).getSkinContentPane().resizeComponents();
                    }
                    catch (Throwable t)
                    {
                        Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
                    }
                }
            });
    }

    private final boolean isInitializing()
    {

        return initializing;
    }

    private final void setInitializing(boolean value)
    {

        initializing = value;
    }

    protected void launch(Hashtable args)
    {

        ensureLauncher().start(args);
    }

    /**
     * Decides between creating a new zone and reusing an existing one, working only through the
     * API and the identification rather than a plugin instance.
     */
    private static class Launcher
    implements ActionListener
    {

        private static final boolean SINGLE_FLAG = false;

        private final LiveExtensionAPI api;
        private final String identification;
        private final boolean createNew;

        Launcher(LiveExtensionAPI api, String identification, boolean createNew)
        {

            this.api = api;
            this.identification = identification;
            this.createNew = createNew;
        }

        /**
         * {@inheritDoc}
         */
        public final void actionPerformed(ActionEvent ev)
        {

            start(null);
        }

        /**
         * Starts extension
         * @param args Startup arguments
         * createNew Instructs to create new instance
         */
        void start(Hashtable args)
        {

            // With createNew every start opens another zone; otherwise an existing one is reused
            // when possible.
            if (createNew)
            {
                createInstance(args);
            }
            else
            {
                activateExisting(args);
            }
        }

        private synchronized LiveZonePanel createInstance(Hashtable args)
        {

            // A null container means the API could not create the zone; this is logged and nothing
            // else happens. Otherwise the new zone is marked initializing, so a second start
            // before its initialize finishes does not open another copy.
            LiveZonePanel container = api.create(identification, args);
            if (null == container)
            {
                Debug.printLevel("Cannot create instance of: " + identification, Debug.ErrorLevel.ERROR, true);
                return null;
            }

            ((LiveZonePlugin) container).setInitializing(true);
            return container;
        }

        private final synchronized void activateExisting(Hashtable args)
        {

            LiveZonePanel container = findInstance(identification);
            if (null != container)
            {
                // While the zone is still initializing, start returns without activating it or
                // creating another.
                if (true == ((LiveZonePlugin) container).isInitializing())
                {
                    Debug.printLevel("Currently initializing live plugin: " + container.getName(), Debug.ErrorLevel.WARNING, false);
                    return;
                }
                boolean ok = true;
                if (container instanceof LiveZonePlugin)
                {
                    ok = ((LiveZonePlugin) container).isInitialized();
                }
                // A zone whose initialization failed is closed and dropped, so control falls
                // through to createInstance below.
                if (false == ok)
                {
                    container.close();
                    container = null;
                }
                else
                {
                    container = activatePanel(container);
                }
            }
            // Reached with null when no instance exists, the existing one failed to initialize, or
            // its activation failed.
            if (null == container)
            {
                createInstance(args);
            }
        }

        private final LiveZonePanel activatePanel(LiveZonePanel container)
        {

            try
            {
                api.activate(container);
                // A panel that is still hidden after activation only produces a warning and is
                // still returned.
                if (false == ((JPanel) container.getZonePanel()).isVisible())
                {
                    Debug.printLevel("After activation live panel is not visible: " + container, Debug.ErrorLevel.WARNING, true);
                }
                return container;
            }
            catch (Exception e)
            {
                Debug.logExceptionAtLevel(e, Debug.ErrorLevel.ERROR);
                // On an activation failure the instance is torn down and null is returned, so
                // activateExisting creates a replacement.
                removeInstance(container);
            }
            return null;
        }

        /**
         * Finds existing live zone instance
         * @param instanceStringId Instance identifier
         * @return existing instance or null
         */
        private final LiveZonePanel findInstance(String instanceStringId)
        {

            LiveZonePanel container;
            LiveZonePanel[] instances = api.getInstances(instanceStringId);
            if ((null == instances) || (instances.length <= 0))
            {
                container = null;
            }
            else
            {
                // When several zones share the identification, only the first one the API returns
                // is reused.
                container = instances[0];
            }
            return container;
        }

        /**
         * Removes live zone instance
         * @param instance Instance to be removed
         */
        private final void removeInstance(LiveZonePanel instance)
        {

            try
            {
                // A failing close is only logged, so remove still runs.
                api.close(instance);
            }
            catch (Throwable t)
            {
                Debug.logExceptionAtLevel(t, Debug.ErrorLevel.ERROR);
            }
            api.remove(instance);
            // Checks by reference whether the API still lists the instance after removal, and logs
            // an error if it does.
            LiveZonePanel[] instances = api.getInstances(identification);
            for (int c = 0; ((null != instances) && (c < instances.length)); ++c)
            {
                if (instances[c] == instance)
                {
                    Debug.printLevel("Cannot remove instance: " + instance, Debug.ErrorLevel.ERROR, false);
                    break;
                }
            }
        }
    }
}
