/*
 * Keeps the server's option flags and two pool timeouts, and moves them to and from an XML config
 * document together with an AccountManager. fromXml parses the text and hands the root element to
 * parseConfig, which resets every option to its default, fills in the options that appear as child
 * tags and loads the account manager it then returns. toXml creates a config root, lets
 * writeConfig write each option and a copy of the given accounts under it, then serializes the
 * document. The getters report whatever the last parse or setter left in the fields, which all
 * operations share.
 */
package qnext.external.services.qnextmypc.remote;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.qnextmypc.MyPCLog;

/**
 * A simple XML reader and writer for config data. This class is not reentrant because
 * every operation stores data before actually processing it.
 */
public class ServerConfig {
	
	/**
	 * parseConfig matches these tag names without regard to case, and writeConfig writes them with
	 * exactly this spelling.
	 */
	private static final String CONFIG_TAG = "config";
	private static final String ACCEPT_NO_ASK_TAG = "AcceptNoAsk";
	private static final String FRAME_ON_DRAGGING_TAG = "frameOnDragging";
	private static final String LAUNCH_TAG = "launch";
	private static final String ENABLE_HELPDESK_TAG = "EnableHelpdesk";
	private static final String POOL_TIMEOUT_HIGH_TAG = "PreferedPoolTimeOutHigh";
	private static final String POOL_TIMEOUT_LOW_TAG = "PreferedPoolTimeOutLow";
	static final String ACCOUNT_MANAGER_TAG = "AccountManager";
	
	/**
	 * These defaults are applied by setDefaults. The timeouts have no setters, so any other value
	 * can only come from a parsed config.
	 */
	private static final int DEFAULT_POOL_TIMEOUT_LOW = 800;
	private static final int DEFAULT_POOL_TIMEOUT_HIGH = 100;
	
	// optional/configurable items
	private boolean launch;
	private boolean acceptNoAsk;
	private boolean frameOnDragging;
	private int poolTimeoutHigh;
	private int poolTimeoutLow;
	private boolean enableHelpdesk;

	/**
	 * The fields start at their defaults, so the getters return defined values even before any
	 * fromXml call.
	 */
	public ServerConfig() {
		setDefaults();
	}

	@Override
	public String toString() {
		// This returns the identity string inherited from Object, so none of the option values
		// appear in it.
		return super.toString();
	}

	/**
	 * Defaults are restored first, so a tag missing from this document yields its default rather
	 * than a value left over from an earlier parse. Each XmlParser getter then receives the
	 * field's current value as its second argument.
	 */
	private AccountManager parseConfig(Element rootNode) {
		setDefaults();
		// A fresh manager is created on each parse, and every AccountManager child element loads
		// into this same instance.
		AccountManager am = new AccountManager();
		
		NodeList list = rootNode.getChildNodes();
		int nList = list.getLength();
		for (int i = 0; i < nList; i++) {
			// The try sits inside the loop, so a child that fails to parse is logged and the
			// remaining children are still read.
			try {
				Node node = list.item(i);
				if (node.getNodeType() == Element.ELEMENT_NODE) {
					String tag = node.getNodeName();
					if (LAUNCH_TAG.equalsIgnoreCase(tag)) {
						launch = XmlParser.getBoolean(node, launch);
					} else if (ACCEPT_NO_ASK_TAG.equalsIgnoreCase(tag)) {
						acceptNoAsk = XmlParser.getBoolean(node, acceptNoAsk);
					} else if (ENABLE_HELPDESK_TAG.equalsIgnoreCase(tag)) {
						enableHelpdesk = XmlParser.getBoolean(node, enableHelpdesk);
					} else if (POOL_TIMEOUT_HIGH_TAG.equalsIgnoreCase(tag)) {
						poolTimeoutHigh = XmlParser.getInt(node, poolTimeoutHigh);
					} else if (POOL_TIMEOUT_LOW_TAG.equalsIgnoreCase(tag)) {
						poolTimeoutLow = XmlParser.getInt(node, poolTimeoutLow);
					} else if (FRAME_ON_DRAGGING_TAG.equalsIgnoreCase(tag)) {
						frameOnDragging = XmlParser.getBoolean(node, frameOnDragging);
					} else if (ACCOUNT_MANAGER_TAG.equalsIgnoreCase(tag)) {
						am.loadFromXml((Element) node);
						if (0 >= am.size()) {
							MyPCLog.getInstance().logTrace("SrvXml", "Initial manager account is empty");
						}
					} else {
						// Unrecognized tags are logged and otherwise ignored.
						MyPCLog.getInstance().logInfo("SrvXml", "Unknown tag: " + tag);
					}
				}
			} catch (Throwable ex) {
				MyPCLog.getInstance().logWarnException("SrvXml", ex);
			}
		}
		return am;
	}	
	
	private void writeConfig(Element root, AccountManager accounts) {
		XmlParser.setText(root, FRAME_ON_DRAGGING_TAG, String.valueOf(frameOnDragging));
		XmlParser.setText(root, LAUNCH_TAG, String.valueOf(launch));
		XmlParser.setText(root, ACCEPT_NO_ASK_TAG, String.valueOf(acceptNoAsk));
		XmlParser.setText(root, ENABLE_HELPDESK_TAG, String.valueOf(enableHelpdesk));
		XmlParser.setText(root, POOL_TIMEOUT_LOW_TAG, String.valueOf(poolTimeoutLow));
		XmlParser.setText(root, POOL_TIMEOUT_HIGH_TAG, String.valueOf(poolTimeoutHigh));
		
		final String mgrName = ACCOUNT_MANAGER_TAG;
		Element mgrNode =
				XmlParser.getOrCreateChild(null, root, mgrName, null);
		if (0 >= accounts.size())
			MyPCLog.getInstance().logTrace("SrvXml", "Current Manager account is empty");
		
		// The copy is what gets serialized. The live manager is only asked for its size and for
		// this copy.
		AccountManager copy = accounts.copyAccounts();
		if (0 >= copy.size())
			MyPCLog.getInstance().logTrace("SrvXml", "Saved Manager account is empty");
		
		copy.saveToXml(mgrNode);
	}

	/**
	 * A null manager throws IllegalArgumentException. Any failure while writing or serializing is
	 * logged, and the empty string is returned instead of a partial document.
	 */
	public final String toXml(final AccountManager accounts) {
		if (null == accounts) {
			throw new IllegalArgumentException("Cannot serialize to XML with null accounts' manager!");
		}
		Element root = XmlParser.createRoot(CONFIG_TAG);
		String result = "";
		try {
			writeConfig(root, accounts);
			result = XmlParser.toXml(root.getOwnerDocument());
		} catch (Exception ex) {
			MyPCLog.getInstance().logWarnException("SrvXml", ex);
		}
		return result;
	}

	/**
	 * Returns null when parsing fails, because any Throwable is caught and logged, so callers must
	 * check the result. On success the option fields are overwritten as a side effect and can then
	 * be read through the getters.
	 */
	public AccountManager fromXml(String text) {
		AccountManager result = null;
		try {
			Document doc = XmlParser.parse(text);
			Element root = doc.getDocumentElement();
			result = parseConfig(root);
			
		} catch (Throwable ex) {
			MyPCLog.getInstance().logWarnException("SrvXml", ex);
		}
		return result;
	}

	/**
	 * enableHelpdesk and frameOnDragging default to true, while launch and acceptNoAsk default to
	 * false.
	 */
	private void setDefaults() {
		launch = false;
		acceptNoAsk = false;
		enableHelpdesk = true;
		frameOnDragging = true;
		poolTimeoutLow = DEFAULT_POOL_TIMEOUT_LOW;
		poolTimeoutHigh = DEFAULT_POOL_TIMEOUT_HIGH;
	}

	public boolean getLaunch() {
		return launch;
	}

	public boolean getFrameOnDragging() {
		return frameOnDragging;
	}

	public boolean getAcceptNoAsk() {
		return acceptNoAsk;
	}
	
	public boolean getEnableHelpdesk() {
		return enableHelpdesk;
	}

	public int getPoolTimeoutHigh() {
		return poolTimeoutHigh;
	}

	public int getPoolTimeoutLow() {
		return poolTimeoutLow;
	}
	
	/**
	 * @param frameOnDragging The frameOnDragging to set.
	 */
	public void setFrameOnDragging(boolean frameOnDragging) {
		this.frameOnDragging = frameOnDragging;
	}
	
	/**
	 * @param launch The launch to set.
	 */
	public void setLaunch(boolean launch) {
		this.launch = launch;
	}

	/**
	 * @param acceptNoAsk The acceptNoAsk to set.
	 */
	public void setAcceptNoAsk(boolean acceptNoAsk) {
		this.acceptNoAsk = acceptNoAsk;
	}
	
	/**
	 * @param enableHelpdesk The enableHelpdesk to set.
	 */
	public void setEnableHelpdesk(boolean enableHelpdesk) {
		this.enableHelpdesk = enableHelpdesk;
	}
}
