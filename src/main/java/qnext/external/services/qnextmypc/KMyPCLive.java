/*
 * Client-side live-zone plugin that turns an incoming socket into a new zone instance hosting the
 * applet view. attachSocket puts the socket in a data table and calls launch; initZone takes it
 * back out, loads per-instance options, builds the view and AppletConnector on the Swing event
 * thread, then attaches the socket to the connector. On any failure along either path the socket
 * is closed. When configuration is requested, the connector is switched with setActive and the
 * options are saved.
 */
package qnext.external.services.qnextmypc;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import qnext.client.implement.HTTPHelpDeskViewer;
import qnext.external.services.plugin.LiveZonePlugin;
import qnext.external.services.skin.widget.ColorParser;
import qnext.external.services.qnextmypc.client.InstanceOptions;
import qnext.external.services.qnextmypc.client.PanelHost;
import qnext.external.services.qnextmypc.client.SkinServiceWindow;
import qnext.external.services.qnextmypc.wwwroot.applet.AppletConnector;
import qnext.external.services.qnextmypc.wwwroot.applet.ConnectionOptions;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;
import qnext.external.services.debug.Debug;

/**
 * Local part
 * Provides communication between Applet and MyPC
 */
public final class KMyPCLive
    extends LiveZonePlugin
    implements ConnectionOptions, HTTPHelpDeskViewer
{
  private final static String liveNameKey = "MYPC.CLN.live.name";
  private final static String socketKey = "MyPCSocket";
  private final static AtomicBoolean firstRun = new AtomicBoolean(true);
  /**
   * Assigned on the event thread inside createViewOnEdt and read afterward on the calling thread.
   */
  private AppletConnector connector = null;
  private InstanceOptions instanceOptions = null;

  @Override
  public qnext.external.services.plugin.PluginConstants getConstant() {
    return MyPCService.getInstance();
  }

  @Override
  protected void initZone(JComponent zone, String title, Hashtable data) throws Throwable {
    // The socket arrives under socketKey, the key attachSocket uses when it builds the launch
    // data.
    Socket sock = (Socket)data.get(socketKey);
    if (null == sock) {
      throw new IllegalStateException("Socket is not provided");
    }
    // Set applet host
    try {
      // Options are loaded before the view is created because ImageQualityPrefs wraps them.
      instanceOptions = new InstanceOptions(true, api);
      instanceOptions.load();
      // The view must exist before attaching the socket, because connector is assigned inside
      // createViewOnEdt.
      createViewOnEdt(new ImageQualityPrefs(instanceOptions));
      connector.attachSocket(sock);
    }  catch (Throwable ex) {
      // On failure this method still owns the socket, so it closes it before rethrowing the
      // original error.
      try {
        sock.close();
      } catch (IOException closeEx) {
        MyPCLog.getInstance().logWarnException("ClnIO", closeEx);
      }
      throw ex;
    }
  }

  @Override
  protected String getSavedConfiguration() throws Throwable {
    // Both steps are null-guarded because initZone may have failed before assigning the connector
    // or options.
    if (null != connector) {
      connector.setActive(true, false);
    }
    if (null != instanceOptions) {
      instanceOptions.save();
    }
    // The options are saved to their own store, and null is returned as the configuration text.
    return null;
  }

  private String getSkinString(String uid) {
    String res = null;
    if ((null != api) && (null != api.skin) && (null != api.skin.getSkin())) {
      res = api.skin.getSkin().findStringTableEntry(uid, false);
      if (null == res) {
        MyPCLog.getInstance().logInfo("ClnRes", "Cannot find string with uid: " + uid);
      }
    } else {
      MyPCLog.getInstance().logInfo("ClnRes", "Skin is not init");
    }
    return res;
  }

  @Override
  public String getName() {
    // Falls back to the base name when the skin is missing or lacks the entry.
    String res = getSkinString(liveNameKey);
    if (null == res) {
      res = super.getName();
    }
    return res;
  }

  @Override
  protected final boolean createsNewInstance() {
    return true;
  }

  @Override
  protected boolean isMenuVisible() {
    return false;
  }

  /**
   * The one-element array lets the Runnable pass its error out of the anonymous class; after
   * runOnEdt the calling thread rethrows it.
   */
  private void createViewOnEdt(final ImageQualityPrefs prefs) throws Throwable {
    final Throwable[] ex = {null};

    ColorParser.runOnEdt(new Runnable() {public void run() {
      try {
        PanelHolder holder = new PanelHolder(KMyPCLive.this);
        connector = new AppletConnector(new SkinServiceWindow(api.skin, prefs, holder), KMyPCLive.this);
      } catch (Throwable ex2) {
        MyPCLog.getInstance().logException("ClnGUI", ex2);
        ex[0] = ex2;
      }
    }});
    if (null != ex[0]) {
      throw ex[0];
    }
  }

  public boolean useSSl() {
    return false;
  }

  /**
   * Errors from launch are logged and the socket is closed here; nothing is thrown to the caller.
   */
  public void attachSocket(Socket sock) {
    try {
      Hashtable data = new Hashtable(1);
      data.put(socketKey, sock);
      launch(data);
    } catch (Throwable ex) {
      MyPCLog.getInstance().logException("Cln", ex);
      try {sock.close();} catch (IOException closeEx) {
          MyPCLog.getInstance().logWarnException("ClnIO", closeEx);
      }
    }
  }

  /**
   * Hands the zone's panel to the service window and turns its close request into a close of the
   * owning live zone.
   */
  private static class PanelHolder implements PanelHost {
    private final KMyPCLive owner;
    private final JPanel panel;

    private PanelHolder(KMyPCLive owner) {
      System.err.println("+++ Create " + Debug.format(owner));
      this.owner = owner;
      // The panel is captured once at construction, so later changes to the zone panel are not
      // seen.
      this.panel = (JPanel)owner.getZonePanel();
    }

    public JPanel getPanel() {
      return panel;
    }

    public void close() {
      System.err.println("--- Request close " + Debug.format(owner));
      owner.close();
    }
  }
}
