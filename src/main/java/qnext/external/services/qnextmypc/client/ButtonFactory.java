/*
 * Decides once, from the skin's Contact.Button template, whether buttons are skin buttons or tool
 * icons, then creates plain or toggle variants of that kind on request. It also owns a message
 * catalog built from the same skin and handed out through getApplet. When
 * MyPCLog.checkClientMessages is set, it logs protocol error codes that lack a message.
 */
package qnext.external.services.qnextmypc.client;

import com.qnext.skin.ComponentButton;
import com.qnext.skin.ComponentTemplate;
import com.qnext.skin.ComponentToolIcon;
import com.qnext.skin.Skin;
import com.qnext.skin.SkinException;

import java.lang.reflect.Field;

import javax.swing.AbstractButton;

import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.wwwroot.applet.UiResources;
import qnext.external.services.qnextmypc.wwwroot.applet.option.MyPcProtocol;
import qnext.external.services.qnextmypc.wwwroot.applet.ui.ClipboardHost;

public class ButtonFactory implements ClipboardHost {

    /////////////////////////////////////////////////////
    //
    //  IMPLEMENTATION ATTRIBUTES 
    //
    /////////////////////////////////////////////////////
    private final static String contactButtonTemplate = "Contact.Button";
    
    /**
     * Kind codes set once by the constructor and dispatched on in getButton.
     */
    private final static int BUTTON_KIND = 1;
    private final static int TOOL_ICON_KIND = 2;
    
    private final Skin skin;
    private final MypcMessageCatalog messages;
    private final int kind;
    
    /////////////////////////////////////////////////////
    //
    //  CONSTRUCTION
    //
    /////////////////////////////////////////////////////
    public ButtonFactory(Skin skin)
        throws SkinException
    {
        this.skin = skin;
        this.messages = new MypcMessageCatalog(skin);
        
        // The template's class fixes the kind; any other template type, including a null result,
        // fails construction with SkinException.
        ComponentTemplate template = skin.findTemplate(contactButtonTemplate);
        if (template instanceof ComponentButton){
            this.kind = BUTTON_KIND;
        }else if (template instanceof ComponentToolIcon){
            this.kind = TOOL_ICON_KIND;
        }else{
            throw new SkinException("Invalid template for window button '"+contactButtonTemplate+"': "+template);
        }
        // The same flag is checked again inside checkErrorMessages.
        if (true == MyPCLog.checkClientMessages){
            checkErrorMessages();
        }
    }
    
    
    /////////////////////////////////////////////////////
    //
    //  OPERATIONS
    //
    /////////////////////////////////////////////////////
    public AbstractButton getButton(boolean modeToggle)
    {
        AbstractButton button;
        // The default branch is not reached, as the constructor sets kind to one of the two codes
        // or throws.
        switch(this.kind){
        case BUTTON_KIND:
            if (modeToggle){
                button = this.skin.utility.createTemplateToggleButton(contactButtonTemplate);
            }else{
                button = this.skin.utility.createTemplateButton(contactButtonTemplate);
            }
            break;
        case TOOL_ICON_KIND:
            if (modeToggle){
                button = this.skin.utility.createTemplateToggleIcon(contactButtonTemplate);
            }else{
                button = this.skin.utility.createTemplateToolIcon(contactButtonTemplate);
            }
            break;
        default:
            throw new IllegalStateException();
        }
        return button;
    }
    
    
    /////////////////////////////////////////////////////
    //
    //  LOCALIZED MESSAGES
    //
    /////////////////////////////////////////////////////
    public UiResources getApplet()
    {
        return this.messages;
    }
    
    /**
     * Checks, through reflection, that each nonzero public UID_* code in MyPcProtocol has a
     * message. A missing message or "???" is logged, and no error is raised.
     */
    private void checkErrorMessages()
    {
        if (true == MyPCLog.checkClientMessages){
            try{
                // getFields lists public fields only, including inherited ones.
                Field fields[] = MyPcProtocol.class.getFields();
                for (int i=0; i < fields.length; i++)
                {
                    Field field = fields[i];
                    if (field.getName().startsWith("UID_")){
                        // getInt(null) needs a static int field; any failure lands in the catch
                        // below and stops the rest of the scan.
                        int code = field.getInt(null);
                        if (0 == code) continue;
                        String message = this.messages.getMessage(code);
                        // A code whose catalog answer is null or "???" is logged at debug level;
                        // every other code is logged only at trace level.
                        if (null == message || message.equals("???")){
                            MyPCLog.getInstance().logDebug("ClnRes", "Invalid message for uidError "+code+": "+message);
                        }else{
                            MyPCLog.getInstance().logTrace("ClnRes", code+": "+message);
                        }
                    }
                }
            }catch(Throwable x){
                MyPCLog.getInstance().logException("ClnRes", x);
            }
        }        
    }
}
