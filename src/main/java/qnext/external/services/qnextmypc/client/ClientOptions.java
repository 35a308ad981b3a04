/*
 * Holds client preferences as a string map limited to two option names, bestquality and paintfit,
 * stored lowercase, with int and boolean access built on the string form. Every map access is
 * guarded by synchronizing on the map. When autoSave is set, a change made through putString calls
 * the subclass's save at once. Subclasses persist the map through toXml and read it back with
 * loadFromXml, which use a single mypcclientglobal element whose attributes are the options.
 */
package qnext.external.services.qnextmypc.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.debug.Debug;
import qnext.external.services.qnextmypc.MyPCLog;
import qnext.external.services.qnextmypc.wwwroot.applet.option.PreferenceStore;

public abstract class ClientOptions implements PreferenceStore {
    protected final static boolean debug = MyPCLog.debugClientOptions;

    /////////////////////////////////////////////////////
    //
    //  IMPLEMENTATION ATTRIBUTES 
    //
    /////////////////////////////////////////////////////
    private final static String rootTag = "mypcclientglobal";
    /**
     * When true, putString calls save after each change that alters the map.
     */
    private final boolean autoSave;
    /**
     * Keys are the lowercase option names; values are non-null strings.
     */
    private final Map options;
    
    
    /////////////////////////////////////////////////////
    //
    //  CONSTRUCTION
    //
    /////////////////////////////////////////////////////
    public ClientOptions(boolean autoSave){
        this.autoSave = autoSave;
        this.options = new HashMap(4);
    }

    
    /////////////////////////////////////////////////////
    //
    //  OPERATIONS 
    //
    /////////////////////////////////////////////////////
    public final boolean isAutoSave(){
        return autoSave;
    }
    
    /**
     * Validate option name and return valid id.
     */
    private final static String validateOptionName(String uid) throws IllegalArgumentException
    {
        // Names match ignoring case: "PaintFit" becomes "paintfit" and is accepted, while "scale"
        // throws IllegalArgumentException and null throws NullPointerException.
        if (null == uid) throw new NullPointerException("uid");
        String ovalue = uid.toLowerCase(Locale.ENGLISH);
        if (false == ovalue.equals("bestquality")
            && false == ovalue.equals("paintfit"))
        {
            throw new IllegalArgumentException("Unknown option "+ovalue);
        }
        return ovalue;
    }
    
    /**
     * Store option as a string.
     * @throws NullPointerException, IllegalArgumentException
     */
    public final void putString(String uid, String value) throws NullPointerException, IllegalArgumentException {
        String key = validateOptionName(uid);
        boolean changed = false;
        synchronized(options) {
            // A null value removes the option; it counts as a change only if a value was there.
            if (null == value){
                String oldValue = (String)options.remove(key);
                changed = (null != oldValue);
                if (debug && changed) MyPCLog.getInstance().logTrace("ClnOption", "Remove option"+key+'='+oldValue);
            }
            else if (null != value){
                String oldValue = (String)options.put(key, value);
                // For example, putting "true" over "true" is no change and does not save.
                changed = (null == oldValue || false == value.equals(oldValue));
                if (debug && changed) MyPCLog.getInstance().logTrace("ClnOption", "Set option"+key+'='+value);
            }
            // save runs while the lock is held; a save that calls toXml re-enters the same monitor
            // on the same thread, which Java allows.
            if (changed && true == autoSave){
                save();
            }
        }
    }
    
    /**
     * Store option as an integer.
     * @throws NullPointerException, IllegalArgumentException
     */
    public void putInt(String uid, int value) throws NullPointerException, IllegalArgumentException
    {
        // Stored as a decimal string, so 5 is kept as "5" and getInt reads it back.
        putString(uid, String.valueOf(value));
    }

    /**
     * Store option as a boolean.
     * @throws NullPointerException, IllegalArgumentException
     */
    public void putBoolean(String uid, boolean value) throws NullPointerException, IllegalArgumentException
    {
        // Stored as "true" or "false", the forms getBoolean accepts.
        putString(uid, String.valueOf(value));
    }

    /**
     * Retrieve option as a string.
     * @return value string or null if not exists.
     * @throws NullPointerException, IllegalArgumentException
     */
    public String getString(String uid) throws NullPointerException, IllegalArgumentException {
        String key = validateOptionName(uid);
        synchronized(options) {
            return (String)options.get(key);
        }
    }
    
    /**
     * Retrieve options as an integer.
     * @param defaultValue default value to return if none exists.
     * @return the parsed value, or the default value if none exists or it cannot be parsed.
     * @throws NullPointerException, IllegalArgumentException
     */
    public int getInt(String uid, int defaultValue) throws NullPointerException, IllegalArgumentException
    {
        String text = getString(uid);
        int value = defaultValue;
        if (null != text)
        {
            try {
                // For example, a stored "abc" logs the NumberFormatException and returns the
                // default.
                value = Integer.parseInt(text);
            }catch(NumberFormatException x){
                MyPCLog.getInstance().logException("ClnOption", x);            
            }
        }
        return value;
    }
    
    /**
     * Retrieve options as an boolean.
     * @param defaultValue default value to return if none exists.
     * @return the parsed value, or the default value if none exists or it cannot be parsed.
     * @throws NullPointerException, IllegalArgumentException
     */
    public boolean getBoolean(String uid, boolean defaultValue) throws NullPointerException, IllegalArgumentException
    {
        String text = getString(uid);
        boolean value = defaultValue;
        if (null != text)
        {
            // Case is ignored, so "TRUE" reads as true, while "yes" is logged and the default
            // returned.
            if (text.equalsIgnoreCase("true")){
                value = true;
            }else if (text.equalsIgnoreCase("false")){
                value = false;
            }
            else
            {
                MyPCLog.getInstance().logDebug("ClnOption", "Cannot parse option "+uid+'='+text);
            }
        }
        return value;
    }

    
    
    /////////////////////////////////////////////////////
    //
    //  SAVE / LOAD
    //
    /////////////////////////////////////////////////////
    /**
     * Returns the contents of this map in the XML format. 
     * @return the contents of this map in the XML format, or <tt>null</tt> if this map contains no mappings.
     */
    final protected String toXml()
    {
        String result = null;
        synchronized(options) {
            // With an empty map the result stays null, and InstanceOptions.save then writes
            // nothing.
            if (options.size() > 0){
                StringBuilder buffer = new StringBuilder(32);
                buffer.append('<').append(rootTag);
                for (Iterator iEntries = options.entrySet().iterator(); iEntries.hasNext();){
                    Map.Entry entry = (Map.Entry)iEntries.next();
                    // Each entry becomes one attribute, e.g. <mypcclientglobal bestquality="true"
                    // paintfit="false"/>; attribute order follows HashMap iteration and is not
                    // fixed.
                    buffer.append(' ').append((String)entry.getKey());
                    buffer.append("=\"").append((String)entry.getValue()).append('"');
                }
                buffer.append("/>");
                result = buffer.toString();
            }
        }
        if (debug){
            if (null != result){
                MyPCLog.getInstance().logTrace("ClnOption", Debug.format("Save options: ", options, 0)+"\nto string:\n"+result);
            }else{
                MyPCLog.getInstance().logInfo("ClnOption", "No options to be saved");
            }
        }
        return result;
    }
    
    final protected void loadFromXml(String xml)
    {
        // A null string leaves the map as it is.
        if (null == xml)
        {
            if (debug) MyPCLog.getInstance().logInfo("ClnOption", "No data to be load");
            return;
        }
        
        // Loaded entries are merged: a key missing from the XML keeps its current value.
        synchronized(options) {
            Document doc;
            try {
                doc = XmlParser.parse(xml);
                Element root = doc.getDocumentElement();
                // The root name is compared ignoring case; any other root is logged and nothing is
                // loaded.
                if (true != rootTag.equalsIgnoreCase(root.getNodeName())){
                    MyPCLog.getInstance().logInfo("ClnOption", "Unknown root tag "+root.getNodeName());
                }else{
                    NamedNodeMap attributes = root.getAttributes();
                    for (int i=0; i < attributes.getLength(); i++)
                    {
                        Node nAttr = attributes.item(i);
                        // Attribute names are lowercased, so "BestQuality" loads as bestquality;
                        // values are kept as written.
                        String key =  nAttr.getNodeName().toLowerCase(Locale.ENGLISH).intern();
                        String value = nAttr.getNodeValue().intern();
                        if (true == key.equals("bestquality") 
                            || true == key.equals("paintfit"))
                        {
                           // Put straight into the map, bypassing putString, so loading never
                           // triggers autoSave.
                           options.put(key, value);
                        }else{
                            if (debug) MyPCLog.getInstance().logInfo("ClnOption", "Unknown option "+key+'='+value);
                        }
                    }
                    if (debug){ 
                        if (options.size() > 0){
                            MyPCLog.getInstance().logTrace("ClnOption", Debug.format("Loaded options: ", options, 0)+"\nfrom string:\n"+xml);
                        }else{
                            MyPCLog.getInstance().logInfo("ClnOption", "No options are loaded from "+xml);
                        }
                    }
                }
            } catch (Exception e) {
                // Any parse or DOM error is logged as a warning; entries put before the failure
                // stay in the map.
                MyPCLog.getInstance().logWarnException("ClnOption", e);
            }
        }
    }
    
    /**
     * Called by putString after a change when autoSave is set; subclasses decide where the XML
     * goes.
     */
    public abstract void save();
    
    public abstract void load();
}
