/*
 * Sets up a RemoteViewer inside a skin frame. The constructor adds the MYPC.SERVICE template to
 * the frame holding the host panel, numbered by a static counter so each window looks up its own
 * components, then finds the status and desktop parts. The overrides give the base viewer skin
 * buttons by name, a scroll pane inside the desktop part and status text, and supply no item bar
 * or clipboard dialog. Errors hide the desktop and show a message, and onDispose takes the
 * template out again.
 */
package qnext.external.services.qnextmypc.client;

import com.qnext.skin.InstanceQuery;
import com.qnext.skin.SkinException;
import com.qnext.skin.SkinFrame;
import com.qnext.skin.SkinWindow;

import java.awt.Component;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.wwwroot.applet.option.ImageQualityPrefs;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.ClipboardDialog;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.ItemBar;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.RemoteViewer;
import qnext.external.services.skin.widget.SkinComponentLookup;
import qnext.external.services.skin.widget.StatusHolder;
import qnext.services.api.SkinAPI;

public class SkinServiceWindow extends RemoteViewer
{
    /////////////////////////////////////////////////////
    //
    //  DIAGNOSTICS
    //
    /////////////////////////////////////////////////////
    private final static boolean useSystemClipboard =
            MyPCLog.getInstance().getBoolean("UseSystemClipboard", true);


    /////////////////////////////////////////////////////
    //
    //  IMPLEMENTATION TAGS
    //
    /////////////////////////////////////////////////////
    private final static String serviceTemplate = "MYPC.SERVICE";
    
	/**
	 * Skin component names; toUid maps the viewer's button names onto the first four.
	 */
	private final static String disconnectUid = "disconnect"; 
	private final static String qualityUid = "quality";
	private final static String clipboardUid = "clipboard";
	private final static String scaleUid = "scale";
	private final static String statusUid = "status";
	private final static String desktopUid = "desktop";
    
    /**
     * Post-incremented per window, so the first gets instance 0 and each later one the next
     * number.
     */
    private static int instanceCount = 0;
    
    
    /////////////////////////////////////////////////////
    //
    //  ATTRIBUTES
    //
    /////////////////////////////////////////////////////
	private final SkinAPI skinApi;
    private final PanelHost container;
    private final JPanel panel;
    private final SkinFrame frame;
    private final StatusHolder statusView;
	private final JComponent desktopComponent;
    
	private final SkinComponentLookup componentBuilder;
    
    /////////////////////////////////////////////////////
    //
    //  CONSTRUCTION
    //
    /////////////////////////////////////////////////////
    public SkinServiceWindow(SkinAPI skinApi, ImageQualityPrefs qualityPreference, PanelHost container)
        throws SkinException
    {
        // The ButtonFactory is built before any check, so a wrong Contact.Button template fails
        // here with SkinException.
        super(new ButtonFactory(skinApi.getSkin()), qualityPreference, useSystemClipboard);
        if (null == container){
            throw new NullPointerException("container");
        }
        this.skinApi = skinApi;
        this.container = container;
        this.panel = container.getPanel();
        if (null == this.panel){
            throw new NullPointerException("component");
        }

        // The panel must already sit inside a skin frame; otherwise construction fails with
        // SkinException.
        this.frame = SkinWindow.getSkinFrame(this.panel);
        if (null == this.frame){
            throw new SkinException("Container is not in skin frame: "+panel);
        }
        int instance = instanceCount++;
        skinApi.getUtility().addChildTemplate(this.frame, null, serviceTemplate, this.panel, instance);
        
        
        /////////////////////////////////////////////
        //
        //  LOOK UP COMPONENTS 
        //
        /////////////////////////////////////////////
        this.componentBuilder = new SkinComponentLookup(this.frame.getSkinContentPane(), serviceTemplate+'.', instance);
        this.statusView = componentBuilder.getAccessor(statusUid);
        this.desktopComponent = this.componentBuilder.getPanelQuery(desktopUid).getBaseComponent();
        
        /////////////////////////////////////////////
        //
        //  INITIALIZE 
        //
        /////////////////////////////////////////////
        this.initialize();
    }
    
    /**
     * Names match exactly: "Quality" gives "quality", while "quality" or any other name throws
     * IllegalArgumentException.
     */
    private final static String toUid(String uid) throws IllegalArgumentException
    {
        String resolved;
        if (uid.equals("Disconnect")){
            resolved = disconnectUid;
        }else if (uid.equals("Quality")){
            resolved = qualityUid;
        }else if (uid.equals("Clipboard")){
            resolved = clipboardUid;
        }else if (uid.equals("Scale")){
            resolved = scaleUid;
        }else {
            throw new IllegalArgumentException("Unknown uid: "+uid);
        }
        return resolved;
    }
    
    protected AbstractButton createButton(String uid)
    {
        // Debug is refused outright, before the name mapping.
        if (uid.equals("Debug")){
            throw new IllegalStateException();
        }
        String suid = toUid(uid);
        return this.componentBuilder.getAbstractButton(suid, false);
    }
    
    protected final ItemBar createItemBar()
    {
        // No Frame to display image
        return null;
    }
    
    protected ClipboardDialog createClipboardHandler()
    {
        return null;
    }

    protected JScrollPane createScrollPane()
    {
    	JScrollPane scrollPane;
        // A desktop part that is not a scroll pane gets a new template scroll pane, sized to the
        // part's current width and height and added inside it; a scroll pane is used as it is.
        // Either way the part is shown and invalidated.
        if (false == (this.desktopComponent instanceof JScrollPane)){
            scrollPane = this.skinApi.getUtility().createTemplateScrollPane();
            scrollPane.setBounds(0,0,this.desktopComponent.getWidth(),this.desktopComponent.getHeight());
            this.desktopComponent.add(scrollPane);
        }else{
            scrollPane = (JScrollPane)desktopComponent;
        }
        this.desktopComponent.setVisible(true);
        this.desktopComponent.invalidate();
        return scrollPane;
    }

    protected void onDispose()
    {
        // Base cleanup runs first; a failure removing the template is logged and not thrown.
        super.onDispose();
        try{
            this.skinApi.getUtility().removeChildTemplate(this.frame, this.panel);
        }catch(Exception x){
            MyPCLog.getInstance().logException("ClnGUI", x);
        }
    }

    public Component getView(){
        return this.panel;
    }
    
    protected void displayText(String text)
    {
        this.statusView.setStatus(text);
    }
    
    protected void displayError(int errorCode)
    {
        // The cast holds when factory is the ButtonFactory given to the base class, whose
        // getApplet returns its MypcMessageCatalog.
        String message = ((MypcMessageCatalog)this.factory.getApplet()).getMessage(errorCode);
        // The status view replaces the desktop view, so the error text is visible.
        this.statusView.getControl().setVisible(true);
        this.desktopComponent.setVisible(false);
        this.statusView.setStatus(message);
        switch(errorCode)
        {
            // Only code 10001 also closes the host; any other code leaves the message shown.
            case 10001:
                this.container.close();
                break;
        }
    }

    protected void onButtonCreated(AbstractButton button)
    {
        // Only buttons that implement InstanceQuery make the frame re-lay out its skin components.
        if (button instanceof InstanceQuery){
            this.frame.getSkinContentPane().resizeComponents();
        }
    }
}
