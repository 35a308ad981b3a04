/*
 * Describes one window of a remote host through immutable fields: process and window ids, root
 * owner, exec path, title, name, a type, pctLo/pctHi, uwid and a custom property. saveToXml writes
 * each field as a child text element. fromXml passes the element to parseNode, which reads the
 * same tags back, fills defaults for missing ones and normalizes the custom property. equals and
 * hashCode cover all eleven fields, so instances can serve as list or map keys. DESKTOP is a
 * shared instance for the whole desktop.
 */
package qnext.external.services.qnextmypc.remote;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import qnext.external.services.common.util.xml.dom.XmlParser;
import qnext.external.services.common.util.xml.dom.XmlSerializable;
import qnext.external.services.qnextmypc.MyPCLog;

/**
 * Contains information about a window of a host in a remote connection.
 */
public class WindowInfo implements XmlSerializable {

	private static final String TITLE_TAG = "Title";
	private static final String EXEC_PATH_TAG = "ExecPath";
	private static final String PROCESS_ID_TAG = "ProcessID";
	private static final String WINDOW_ID_TAG = "WindowID";
	private static final String ROOT_OWNER_TAG = "RootOwner";
	private static final String NAME_TAG = "Name";
	private static final String TYPE_TAG = "Type";
	private static final String PCT_LO_TAG = "PCTLo";
	private static final String PCT_HI_TAG = "PCTHi";
	private static final String UWID_TAG = "UWID";
	private static final String CUSTOM_PROPERTY_TAG = "CustomProperty";

	private static final int TYPE_UNSET = 0;
    /**
     * Type and custom property share one value space. TYPE_DESKTOP is 1, and PROPERTY_DEFAULT and
     * PROPERTY_OTHER are both 2, so the same number means different things in the two fields.
     */
    public static final int TYPE_DESKTOP = 1;
    public static final int PROPERTY_DEFAULT = 2;
    public static final int TYPE_DEFAULT = TYPE_DESKTOP;
    public static final int PROPERTY_OTHER = PROPERTY_DEFAULT;
	
	private final String title;
	private final String execPath;
	private final int processId;
	private final int windowId;
	private final int rootOwner;
	private final int type;
	private final int pctLo;
	private final int pctHi;
	private final int uwid;
	private final int customProperty;
	private final String name;

	/**
	 * This shared desktop entry has type TYPE_DESKTOP, so isDesktop returns true. All its ids and
	 * numeric fields are zero, and its custom property is PROPERTY_OTHER.
	 */
	public static final WindowInfo DESKTOP = new WindowInfo("Desktop", "Desktop", "Desktop", 0, 0, 0,
			TYPE_DESKTOP, 0, 0, 0, PROPERTY_OTHER);

	/**
	 * The arguments come in the order exec path, title, name, which differs from the field order,
	 * so swapped string arguments are not caught by the compiler.
	 */
	public WindowInfo(String execPath, String title, String name,
			int processId, int windowId, int rootOwner, int type, int pctLo,
			int pctHi, int uwid, int customProperty) {
		this.execPath = execPath;
		this.title = title;
		this.name = name;
		this.processId = processId;
		this.windowId = windowId;
		this.type = type;
		this.pctLo = pctLo;
		this.pctHi = pctHi;
		this.uwid = uwid;
		this.rootOwner = rootOwner;
		this.customProperty = customProperty;
	}
	
	public WindowInfo(String execPath, String title, String name,
			int processId, int windowId, int rootOwner, int pctLo,
			int pctHi, int uwid, int customProperty) {
		// PROPERTY_OTHER (2) is passed as the type, so a window built through this constructor
		// makes isDesktop return false.
		this(execPath, title, name, processId, windowId, rootOwner, PROPERTY_OTHER, pctLo, pctHi, uwid, customProperty);
	}

	public WindowInfo(final WindowInfo other) {
		// other.type is read directly because it has no getter. The copy is field-by-field equal
		// to other under equals.
		this(other.getExecPath(), other.getTitle(), other.getName(),
				other.getProcessId(), other.getWindowId(), other.getRootOwner(),
				other.type, other.getPctLo(), other.getPctHi(), other.getUwid(),
				other.getCustomProperty());
	}
	
	public int getPctLo() {
		return pctLo;
	}

	public int getPctHi() {
		return pctHi;
	}

	public int getUwid() {
		return uwid;
	}
	
	public int getCustomProperty() {
		return customProperty;
	}

	public int getRootOwner() {
		return rootOwner;
	}

	public boolean isDesktop() {
		return type == TYPE_DESKTOP;
	}

	public final String getExecPath() {
		return execPath;
	}

	public final String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public int getProcessId() {
		return processId;
	}

	public int getWindowId() {
		return windowId;
	}

	static WindowInfo fromXml(Element e) {
		return parseNode(e);
	}

	/**
	 * Writes every field as a decimal or text child. Parsing the result again gives an equal
	 * object whenever customProperty is 1 or 2, because parseNode replaces any other value.
	 */
	@Override
	public void saveToXml(Element e) {
		XmlParser.setText(e, TITLE_TAG, title);
		XmlParser.setText(e, EXEC_PATH_TAG, execPath);
		XmlParser.setText(e, PROCESS_ID_TAG, String.valueOf(processId));
		XmlParser.setText(e, WINDOW_ID_TAG, String.valueOf(windowId));
		XmlParser.setText(e, ROOT_OWNER_TAG, String.valueOf(rootOwner));
		XmlParser.setText(e, NAME_TAG, name);
		XmlParser.setText(e, PCT_HI_TAG, String.valueOf(pctHi));
		XmlParser.setText(e, PCT_LO_TAG, String.valueOf(pctLo));
		XmlParser.setText(e, UWID_TAG, String.valueOf(uwid));
		XmlParser.setText(e, CUSTOM_PROPERTY_TAG, String.valueOf(customProperty));
		XmlParser.setText(e, TYPE_TAG, String.valueOf(type));
	}

	/**
	 * Fields start from defaults: null strings, zero for the ids and the pct and uwid values, and
	 * 2 for customProperty and type. Each recognized child, matched without regard to case,
	 * replaces its default, and unknown children are ignored.
	 */
	private static final WindowInfo parseNode(Node in_baseNode) throws IllegalArgumentException {
		String tempTitle = null;
		String tempExecPath = null;
		int tempProcID = 0;
		int tempHandle = 0;
		int tempRootOwner = 0;
		int tempPctLo = 0;
		int tempPctHi = 0;
		int tempUwid = 0;
		int tempCustomProperty = PROPERTY_DEFAULT;
		String tempName = null;
		int tempType = PROPERTY_OTHER;
		NodeList list = in_baseNode.getChildNodes();
		int nChildren = list.getLength();
		for (int i = 0; i < nChildren; i++) {
			// A child that throws is logged and its field keeps the default, so one malformed
			// value does not lose the whole window.
			try {

				Node node = list.item(i);
				if (node.getNodeType() == Element.ELEMENT_NODE) {

					final String nodeName = node.getNodeName();
					if (TITLE_TAG.equalsIgnoreCase(nodeName)) {
						tempTitle = XmlParser.getText(node, null);
					} else if (EXEC_PATH_TAG.equalsIgnoreCase(nodeName)) {
						tempExecPath = XmlParser.getText(node, null);
					} else if (PROCESS_ID_TAG.equalsIgnoreCase(nodeName)) {
						tempProcID = XmlParser.getInt(node, 0);
					} else if (PCT_HI_TAG.equalsIgnoreCase(nodeName)) {
						tempPctHi = XmlParser.getInt(node, 0);
					} else if (PCT_LO_TAG.equalsIgnoreCase(nodeName)) {
						tempPctLo = XmlParser.getInt(node, 0);
					} else if (UWID_TAG.equalsIgnoreCase(nodeName)) {
						tempUwid = XmlParser.getInt(node, 0);
					} else if (WINDOW_ID_TAG.equalsIgnoreCase(nodeName)) {
						tempHandle = XmlParser.getInt(node, 0);
					} else if (ROOT_OWNER_TAG.equalsIgnoreCase(nodeName)) {
						tempRootOwner = XmlParser.getInt(node, 0);
					} else if (NAME_TAG.equalsIgnoreCase(nodeName)) {
						tempName = XmlParser.getText(node, null);
					} else if (CUSTOM_PROPERTY_TAG.equalsIgnoreCase(nodeName)) {
						tempCustomProperty = XmlParser.getInt(node, PROPERTY_OTHER);
					} else if (TYPE_TAG.equalsIgnoreCase(nodeName)) {
						tempType = XmlParser.getInt(node, PROPERTY_OTHER);
					}
				}

			} catch (Throwable ex) {
				MyPCLog.getInstance().logException("SrvXml",
						ex);
			}
		}

		// When no Name tag is present, the name falls back to the title, which may itself be null.
		if (null == tempName) {
			tempName = tempTitle;
		}

		// Any custom property other than 1 or 2 is forced to PROPERTY_OTHER. For example, 5
		// becomes 2, while 1 is kept.
		if ((PROPERTY_OTHER != tempCustomProperty) && (TYPE_DESKTOP != tempCustomProperty)) {
			tempCustomProperty = PROPERTY_OTHER;
		}

		return new WindowInfo(tempExecPath, tempTitle, tempName,
				tempProcID, tempHandle, tempRootOwner, tempType, tempPctLo, tempPctHi, tempUwid, tempCustomProperty);
	}

	@Override
	public String toString() {
		// Root owner, pct values, uwid and custom property are left out of this text.
		return "Title: " + title + " ExecName: " + execPath + " ProcID: " + processId + " HWND: " + windowId
				+ " Name: " + name + " Type: " + type;
	}

	/**
	 * This comparison never dereferences a null. A null argument matches only when execPath is
	 * null as well.
	 */
	public final boolean hasExecPath(String other) {
		if (null != other) {
			return other.equals(this.execPath);
		} else {
			return (null == this.execPath);
		}
	}

	@Override
	public boolean equals(final Object other) {
		// The objects must have the same runtime class, so a subclass instance never equals a
		// plain WindowInfo. The cheap int fields are compared before the strings.
		if (this == other) {
			return true;
		} else if ((null != other) && (this.getClass() == other.getClass())) {
			final WindowInfo another = (WindowInfo) other;
			if (customProperty != another.customProperty) {
				return false;
			} else if (rootOwner != another.rootOwner) {
				return false;
			} else if (windowId != another.windowId) {
				return false;
			} else if (processId != another.processId) {
				return false;
			} else if (pctHi != another.pctHi) {
				return false;
			} else if (pctLo != another.pctLo) {
				return false;
			} else if (type != another.type) {
				return false;
			} else if (uwid != another.uwid) {
				return false;
			} else if (execPath != null ? !execPath.equals(another.execPath) : another.execPath != null) {
				return false;
			}else if (name != null ? !name.equals(another.name) : another.name != null) {
				return false;
			} else if (title != null ? !title.equals(another.title) : another.title != null) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Combines the same eleven fields that equals compares, so equal objects hash alike. A
		// null string contributes 0.
		int result = (null != title ? title.hashCode() : 0);
		result = 31 * result + (null != execPath ? execPath.hashCode() : 0);
		result = 31 * result + processId;
		result = 31 * result + windowId;
		result = 31 * result + rootOwner;
		result = 31 * result + type;
		result = 31 * result + pctLo;
		result = 31 * result + pctHi;
		result = 31 * result + uwid;
		result = 31 * result + customProperty;
		result = 31 * result + (null != name ? name.hashCode() : 0);
		return result;
	}

}
