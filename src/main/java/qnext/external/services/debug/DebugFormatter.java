package qnext.external.services.debug;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import javax.swing.InputMap;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Utility functions for pretty-printing debug messages. I.e, the goal of this
 *  class is to return Strings that are "nice looking" for use with
 *  {@code System.out }or{@code System.err}
 *
 */
public final class DebugFormatter {

    /////////////////////////
    // ### Members ####
    /** The new line character(s) to use as a separator. */
    private static String newline = "\n";
    /** The character to use as indentation. \t by default. */
    private static char tabChar = '\t';

    private DebugFormatter() {
        // Just to prevent instantiation of this utility function container.
    }

    public static void appendLine(final StringBuilder builder,
            final String line, final int indentDepth) {
        builder.append(repeatChar(tabChar, indentDepth));
        builder.append(line);
        builder.append(newline);
    }

    /** Returns a string where each element in an iterator is converted to a
     * string separated by a ", " without opening/closing brackets.
     * A good replacement for: {@link java.util.AbstractCollection#toString()}.
     * @param iter The collection to iterate.
     * @return The string with elements formatted as described above.
     */
    public static String join(final Iterator iter) {
        final StringBuilder builder = new StringBuilder();
        while (iter.hasNext()) {
            builder.append(iter.next());
            if (iter.hasNext()) {
                builder.append(", ");
            }
        }
        return builder.toString();
    }

    public static String toHex(final int iVal) { //NOPMD - shortVariable
        return toHex(iVal, 8);
    }

    public static String toHex(final int iVal, final int padding) {
        if (2 == padding || 4 == padding || 8 == padding) {
            return String.format("0x%1$0" + padding + "X", iVal);
        }
        throw new IllegalArgumentException("Padding should be 2, 4 or 8");
    }

    /** Returns a char array of {@code length}, all the same value! */
    private static char[] repeatChar(final char perChar, final int length) {
        if (length <= 0) {
            return new char[0];
        }
        final char[] buff = new char[length];
        Arrays.fill(buff, perChar);
        return buff;
    }

    /** Using the default {@link #tabChar} defined in this class, this method
     * return the indentation specified by the depth. I.e, if you pass in 2,
     * its the same as if the caller passed in 2 tabChars!
     * @param depth How much to indent the string.
     * @return The indentation string, empty for a depth of 0 or less.
     */
    public static String indent(final int depth) {
        if (depth <= 0) {
            return "";
        } else {
            return new String(repeatChar(tabChar, depth));
        }
    }

    /** Returns a string representation of the system properties
     * (as returned by getProperties).
     * @return A programmer friendly string representation
     * for console debugging. "No permissions to access system properties!" is
     * the returned string IF the security manager disallowed the access.
     */
    public static String describeSystemProperties() {
        try {
            final Properties props = System.getProperties();
            return formatMap("JRE Properties:" + newline, props, 1);
        } catch (final SecurityException ex) {
            return "No permissions to access system properties!";
        }
    }

    public static String describeMemory() {
        final StringBuilder buff = new StringBuilder();
        final Runtime runtime = Runtime.getRuntime();
        buff.append("\tFree memory: ");
        buff.append(runtime.freeMemory());
        buff.append(newline);
        buff.append("\tTotal memory: ");
        buff.append(runtime.maxMemory());
        buff.append(newline);
        buff.append("\tProcessors: ");
        buff.append(runtime.availableProcessors());
        buff.append(newline);
        return buff.toString();
    }


    /** Constructs a line by line representing of the {@code array}.
     * Instead of showing all the elements on one line, use this method to
     * display the arrays elements in a {@code window} by {@code length}
     * lines. The result looks something like (window = 8, length = 26):
     * <pre>
     * 0 1 2 3 4 5 6 7
     * 0 1 2 3 4 5 6 7
     * 0 1 0 0 0 0 0 0
     * </pre>
     * @param label The optional label of the array.
     * @param array The array to print out, may be {@code null}.
     * @param indentLevel The indentation level to start at.
     * @param fromPos The starting offset of interest.
     * @param length How many elements to display.
     * @param precision Should the integers be represented by their minimal
     * size or should we use force representation using a larger precision.
     * @param isHex display the numbers as hex?
     * @return A descriptive string, never {@code null}.
     */
    public static String formatIntArray(final String label, final int[] array,
                final int fromPos, final int length, final int indentLevel,
                final int precision, final boolean isHex) {
        // Precision is the printed width of each number: hex ints need at most 8 digits, decimal
        // ints at most 11 characters, since -2147483648 is 11 characters wide.
        if (precision <= 0 || (isHex && precision > 8) || // NOPMD - brace me!
                (!isHex && precision > 11)) {
            throw new IllegalArgumentException("Invalid precision: "
                    + precision);
        }
        // This is a very rough approximation. This method is an exercise in
        // rough guesses and hacks. It seems to work well for small and
        // decent enough for large ones.
        final int newWindow = (int) Math.floor(80.0 / (precision + 1));
        final StringBuilder buff = new StringBuilder();
        // #2 build the descriptive label
        int indent = indentLevel;
        // The null check on array only happens when a label is given; a null array with a null
        // label throws NullPointerException at the offset check below.
        if (null != label) {
            appendLine(buff, label, indent);
            ++indent;
            if (null == array) {
                buff.append("null");
                return buff.toString();
            }
        }

        int from = fromPos;
        int len = length;
        // #3 check if the indices are valid
        if (from > array.length) {
            throw new IllegalArgumentException("Invalid offset/length"
                    + fromPos + '/' + array.length);
        }
        // #4 check if length should be changed
        if (from + len > array.length) {
            len = array.length - from;
        }
        // #5 construct a format specification for the integers
        final String iFormatter = isHex ? "%1$0" + precision + 'X'
                                        : "%1$" + precision + 'd';
        // #6 build the general representation of the log
        for (int i = from; i < from + len; ++i) {
            // The last value gets no trailing separator, so the result never ends with a space or
            // a newline.
            final boolean isLast = i >= from + len - 1;
            // The remainder is 0 after every full row, relative to the start offset, so each row
            // starts a new line at the same indent.
            final int fillerPos = (((i - from) + 1) % newWindow);
            final int value = array [ i ];
            final String token = String.format(iFormatter, value);
            // =========================[0] fill in the array values
            if (i == from) {
                // indent only the first one!!
                buff.append(DebugFormatter.repeatChar(tabChar, indent));
            }
            buff.append(token);
            if (!isLast) {
                if (fillerPos == 0) {
                    buff.append(newline);
                    buff.append(DebugFormatter.repeatChar(tabChar, indent));
                } else {
                    buff.append(' ');
                }
            }
        }
        return buff.toString();
    }


    public static String formatIntArray(final String label, final int [] array,
                                        final boolean isHex) {
        // A null array is passed through with length 0 so the label path can print "null"; the
        // widest precision is used so every value fits its column.
        return formatIntArray(label, array, 0, (null != array)
                ? array.length : 0, 0, (isHex) ? 8 : 11, isHex);
    }

    public static String formatByteArray(final String label, final byte[] array,
                final int fromPos, final int length, final int tabDepth,
                final boolean isHEX) {
        final StringBuilder buff = new StringBuilder();
        // #1 do the label
        int tabLevel = tabDepth;
        if (null != label) {
            appendLine(buff, label, tabLevel);
            tabLevel++;
            if (null == array) {
                buff.append("null");
                return buff.toString();
            }
        }
        int from = fromPos;
        int len = length;
        // #2 check if the indices are valid
        if (from > array.length) {
            throw new IllegalArgumentException("Invalid offset/length"
                    + fromPos + '/' + array.length);
        }
        // #3 check if length should be changed
        if (from + len > array.length) {
            len = array.length - from;
        }

        final int windowLength = 16; // How many bytes are displayed per line.
        // Each byte takes three characters in the value column: two hex digits plus a space.
        final int headerLength = 3 * windowLength;
        // Initialize the buffer
        StringBuilder workA = new StringBuilder(headerLength);
        StringBuilder workB = new StringBuilder(windowLength);
        // Now loop through stuff...
        for (int i = from; i < from + len; ++i) {
            final byte value = array[i];
            // Decimal bytes are signed, from -128 to 127, so they are not padded and their columns
            // can vary in width.
            final String token = isHEX ? String.format("%1$02X", value)
                    : String.valueOf(value);

            workA.append(token);
            workA.append(' ');
            // Only printable ASCII, 32 to 126, is shown as itself in the text column; everything
            // else, including negative bytes, becomes '.'.
            workB.append((value >= 32 && value <= 126) ? (char) value : '.');
            final boolean isLast = i >= from + len - 1;
            final int fillerPos = (((i - from) + 1) % windowLength);
            // =========================[!] fill in the array values
            if (fillerPos == 0 || isLast) {
                // Each line: tabs, the byte values, padding up to the text
                // column, then the printable characters.
                buff.append(DebugFormatter.repeatChar(tabChar, tabLevel));
                buff.append(workA.toString());
                // A short last row is padded with spaces so its text column lines up with full
                // rows; with 5 bytes left, (16 - 5) * 3 + 1 = 34 spaces stand in for the 11
                // missing 3-character cells.
                buff.append(DebugFormatter.repeatChar(' ', ((fillerPos == 0)
                        ? 1 : ((windowLength - fillerPos) * 3) + 2
                            - 1)));
                buff.append(workB);
                // The buffers are only reset between rows; after the last row nothing is appended,
                // so the output has no trailing newline.
                if (!isLast) {
                    buff.append(newline);
                    workA = new StringBuilder(headerLength);
                    workB = new StringBuilder(windowLength);
                }
            }
        }
        return buff.toString();
    }


    public static String formatByteArray(final String label,
            final byte[] array, final boolean isHEX) {
        return formatByteArray(label, array, 0, (null != array)
                ? array.length : 0, 0, isHEX);
    }


    //####[A] Generic Type Handlers
    /** Pretty print the objects array. Each object is described in its own
     * row in the form: index=description. This method is nice for
     * general object collections that implement varargs.
     * @param label Optional, prefix for the collection.
     * @param obArray The objects to describe.
     * @param tabLevel Indentation level for lines
     * @return The display string.
     */
    public static String formatObjectArray(final String label,
            final Object[] obArray, final int tabLevel) {
        final StringBuilder buff = new StringBuilder();
        int tab = tabLevel;
        if (null != label) {
            buff.append(DebugFormatter.repeatChar(tabChar, tab));
            buff.append(label);
            // The label only gets its own line and an extra indent when there are entries;
            // otherwise "<empty>" or "<null>" follows on the same line.
            if (null != obArray && obArray.length > 0) {
                buff.append(newline);
                ++tab;
            }
        }
        if (null != obArray) {
            int ss = 0;
            if (obArray.length > 0) {
                while (ss < obArray.length) {
                    DebugFormatter.appendLine(buff, ss + "=" + obArray[ss],
                            tab);
                    ++ss;
                }
            } else {
                buff.append("<empty>");
            }
        } else {
            buff.append("<null>");
        }
        return buff.toString();
    }

    //####[B] Java API Types Handlers
    /** Note that this is for <b>basic</b> iteration over an enumeration.
     * @param label Any pre-info to add.
     * @param enumeration The data to iterate.
     * @param tabLevel Indentation to start at.
     * @return A simple, better formatted version of an Enumeration.
     */
    public static String formatEnumeration(final String label,
            final Enumeration enumeration, final int tabLevel) {
        final StringBuilder buff = new StringBuilder();
        int enumIndex = 0;
        // The label is required here, since a null label is printed as the text "null", and
        // entries are not indented below it.
        appendLine(buff, label, tabLevel);
        while (enumeration.hasMoreElements()) {
            final Object obj = enumeration.nextElement();
            buff.append(DebugFormatter.repeatChar(tabChar, tabLevel));
            buff.append("elem=");
            buff.append(enumIndex);
            buff.append("; value=");
            buff.append(obj);
            buff.append(newline);
            ++enumIndex;
        }
        return buff.toString();
    }

    /** Shows a list using the standard iterator.
     * @param label Any label above the stuff.
     * @param iter The iterator to apply.
     * @param tabLevel The starting tab offset to use.
     * @return The describing string.
     */
    public static String formatIterator(final String label,
            final Iterator iter, final int tabLevel) {
        final StringBuilder buff = new StringBuilder();
        int level = tabLevel;
        if (null != label) {
            buff.append(DebugFormatter.repeatChar(tabChar, level));
            buff.append(label);
            // Mirrors formatObjectArray: the label and "<empty>" share a line, and there is no
            // newline after the last entry.
            if (iter.hasNext()) {
                buff.append(newline);
                ++level;
            }
        }
        if (false == iter.hasNext()) {
            buff.append("<empty>");
        } else {
            int i = 0;
            while (iter.hasNext()) {
                buff.append(DebugFormatter.repeatChar(tabChar, level));
                buff.append(i);
                buff.append("=");
                final Object obj = iter.next();
                buff.append(obj);
                if (iter.hasNext()) {
                    buff.append(newline);
                    ++i;
                }
            }
        }
        return buff.toString();
    }

    public static String formatCollection(final String label,
            final Collection coll, final int tabLevel) {
        if (null != coll) {
            return formatIterator(label, coll.iterator(), tabLevel);
        }
        // A null collection is printed as the label immediately followed by "null", with no
        // indentation.
        return (null != label ? label : "") + "null";
    }

    /** Describes each entry of the map on its own line; array, collection and
     * map values are expanded one level deeper.
     */
    public static String formatMap(final String label, final Map map,
                                   final int tabLevel) {
        StringBuilder buff = new StringBuilder();
        int level = tabLevel;
        if (null != label) {
            buff.append(DebugFormatter.repeatChar(tabChar, level));
            buff.append(label);
            if (null != map && map.size() > 0) {
                buff.append(newline);
                ++level;
            }
        }

        if (null != map) {
            if (map.size() > 0) {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    // Entries are indented two levels below the label, one more than the line the
                    // label raised the level to.
                    buff.append(DebugFormatter.repeatChar(tabChar, level + 1));
                    buff.append(entry.getKey());
                    buff.append("=");
                    Object value = entry.getValue();
                    // Values that are arrays, collections or maps start on a new line and are
                    // indented two further levels; the newline between entries is only added for
                    // plain values.
                    if (value instanceof Object[]) {
                        buff.append(newline);
                        buff.append(formatObjectArray(null,
                                (Object[]) value, level + 2));
                    } else if (value instanceof Collection) {
                        buff.append(newline);
                        buff.append(formatCollection(null, (Collection) value,
                                level + 2));
                    } else if (value instanceof Map) {
                        buff.append(newline);
                        buff.append(formatMap(null, (Map) value, level + 2));
                    } else { // Generic type, simple to string it!
                        buff.append(entry.getValue());
                        if (iter.hasNext()) {
                            buff.append(newline);
                        }
                    }
                }
            } else {
                buff.append("<empty>");
            }
        } else {
            buff.append("null");
        }
        return buff.toString();
    }


    public static String formatAttributes(final String label,
            final AttributeSet attributes, final int tabLevel) {
        final StringBuilder buff = new StringBuilder();
        int level = tabLevel;
        if (null != label) {
            appendLine(buff, label, level);
            // A null attribute set prints "null" only when a label is given; without a label the
            // result is an empty string.
            if (null == attributes) {
                buff.append("null");
            } else {
                ++level;
            }
        }

        if (null != attributes) {
            appendAttributes(buff, attributes, level);
        }
        return buff.toString();
    }

    /** Appends every attribute with its key and value classes, nested
     * attribute sets one level deeper.
     */
    private static void appendAttributes(final StringBuilder buff,
                    final AttributeSet attributes, final int level) {
        Enumeration attrNameEnum = attributes.getAttributeNames();
        // An empty set still prints a marker line, so nested empty sets stay visible.
        if (false == attrNameEnum.hasMoreElements()) {
            buff.append(DebugFormatter.repeatChar(tabChar, level));
            buff.append("# <empty>");
            buff.append(newline);
        }
        while (attrNameEnum.hasMoreElements()) {
            final Object name = attrNameEnum.nextElement();
            final Object what = attributes.getAttribute(name);
            buff.append(DebugFormatter.repeatChar(tabChar, level));
            buff.append("# ");
            buff.append(name);
            buff.append("=");
            if (what instanceof AttributeSet) {
                buff.append("<complex>:");
            } else {
                buff.append(what);
            }
            buff.append(" [");
            buff.append(simpleName(name.getClass()));
            buff.append('/');
            // A null attribute value throws NullPointerException here, because its class is taken
            // unconditionally.
            buff.append(simpleName(what.getClass()));
            buff.append(']');
            if (what instanceof AttributeSet) {
                buff.append("; attributes:").append(newline);
                // Recursion follows nested attribute sets with no guard, so a set that contains
                // itself does not terminate.
                appendAttributes(buff, (AttributeSet) what, level + 1);
            } else {
                buff.append(newline);
            }
        }
    }

    public static String formatElement(final String label, final Element el,
            final boolean showChildren, final boolean showAttr,
            final int tabLevel) {
        if (null == el) {
            throw new NullPointerException("element");
        }
        final StringBuilder buff = new StringBuilder();
        int level = tabLevel;
        if (null != label) {
            // Start the indentation...
            appendLine(buff, label, level);
            ++level;
        }
        appendElement(buff, el, showChildren, showAttr, level);
        return buff.toString();
    }

    /** Appends the element's name, class and offsets, optionally its
     * attributes, the text of a leaf (at most 512 chars) and its children.
     */
    private static void appendElement(final StringBuilder buff,
            final Element el, final boolean showChildren,
            final boolean showAttr, final int level) {
        buff.append(DebugFormatter.repeatChar(tabChar, level));
        buff.append("* ");
        buff.append(null != el.getName() ? el.getName() : "???");
        buff.append(" [");
        buff.append(simpleName(el.getClass()));
        final int from = el.getStartOffset();
        final int to = el.getEndOffset();
        buff.append("]: offsets: [");
        buff.append(from);
        buff.append(",");
        buff.append(to);
        buff.append("]");

        if (showAttr) {
            // Both branches end the header line; attributes are listed two levels deeper than the
            // element line.
            appendLine(buff, "; attributes:", 0);
            appendAttributes(buff, el.getAttributes(), level + 2);
        } else {
            appendLine(buff, "", 0);
        }
        if (el.isLeaf()) {
            final Document doc = el.getDocument();
            try {
                // Leaf text is read from the element's own offsets; the length is end minus start.
                final String value = doc.getText(from, to - from);
                buff.append(DebugFormatter.repeatChar(tabChar, level + 2));
                buff.append("text='");
                // Caps the printed text at 512 characters so large leaves do not flood the output.
                buff.append(value, 0, Math.min(512, value.length()));
                appendLine(buff, "'", 0);
            } catch (BadLocationException ex) {
                // On failure the marker is appended without a newline, so the next element
                // continues on the same line.
                buff.append("!Cannot get text!");
            }
        }
        if (showChildren) {
            final int numChildren = el.getElementCount();
            for (int i = 0; i < numChildren; ++i) {
                appendElement(buff, el.getElement(i), showChildren, showAttr,
                        level + 1);
            }
        }

    }

    public static String formatDocument(final String label,
            final Document doc, final boolean showAttr, final int level) {
        // Always walks the whole tree from the default root; a null document throws
        // NullPointerException.
        return formatElement(label, doc.getDefaultRootElement(), true,
                showAttr, level);
    }

    public static String formatNode(final String label, final Node node,
            final int level) {
        final StringBuilder buff = new StringBuilder();
        int sublevel = level;
        if (null != label) {
            appendLine(buff, label, sublevel);
            ++sublevel;
        }
        appendNode(buff, node, sublevel);
        return buff.toString();
    }

    private static void appendNode(final StringBuilder buff, final Node node,
            final int level) {
        appendLine(buff, node.getNodeName(), level);
        // TODO: better/nicer printing
        if (node.hasAttributes()) {
            // The attribute list ends without a newline, so one is added here before the children.
            appendNamedNodeMap(buff, node.getAttributes(), level + 1);
            buff.append(newline);
        }
        final NodeList children = node.getChildNodes();
        for (int i = 0; i < children.getLength(); ++i) {
            appendNode(buff, children.item(i), level + 1);
        }
    }

    public static String formatNamedNodeMap(final String label,
            final NamedNodeMap map, final int level) {
        // TODO: better/nicer printing
        final StringBuilder buff = new StringBuilder();
        int sublevel = level;
        if (null != label) {
            // The label is indented with the given level, not the raised sublevel; a null map
            // throws NullPointerException at getLength.
            buff.append(DebugFormatter.repeatChar(tabChar, level));
            buff.append(label);
            if (map.getLength() > 0) {
                buff.append(newline);
                ++sublevel;
            }
        }
        appendNamedNodeMap(buff, map, sublevel);
        return buff.toString();
    }

    private static void appendNamedNodeMap(final StringBuilder buff,
            final NamedNodeMap map, final int level) {
        final int len = map.getLength();
        // "<empty>" is written without indentation, right after whatever precedes it.
        if (0 >= len) {
            buff.append("<empty>");
        } else {
            for (int i = 0; i < len; ++i) {
                final Node node = map.item(i);
                buff.append(DebugFormatter.repeatChar(tabChar, level));
                buff.append(node.getNodeName());
                buff.append("=");
                buff.append(node.getNodeValue());
                if (i < len - 1) {
                    buff.append(newline);
                }
            }
        }
    }

    public static String formatRectangle(final String label,
            final Rectangle rect, final int level) {
        final StringBuilder buff = new StringBuilder();

        buff.append(DebugFormatter.repeatChar(tabChar, level));
        if (null != label) {
            buff.append(label);
        }
        if (null != rect) {
            buff.append('[');
            buff.append(rect.x).append('x');
            buff.append(rect.y).append(',');
            buff.append(rect.width).append('x');
            buff.append(rect.height).append(']');
        } else {
            buff.append("null");
        }
        return buff.toString();
    }

    public static String formatDimension(final String label,
            final Dimension dim, final int level) {
        final StringBuilder buff = new StringBuilder();

        buff.append(DebugFormatter.repeatChar(tabChar, level));
        if (null != label) {
            buff.append(label);
        }
        if (null != dim) {
            buff.append(dim.width).append('x');
            buff.append(dim.height);
        } else {
            buff.append("null");
        }
        return buff.toString();
    }
    //####[C] General array handlers, hash tables etc.
    public static String describeObject(final Object object,
                                        final int nesting,
                                        final boolean includeHex) {
        if (object == null) { // Prevent NPE();
            return "null";
        }
        // Keeps the last nesting parts of the class name; with the default of 1, "a.b.C" becomes
        // "C".
        String name = simpleName(object.getClass().getName(), nesting);
        if (includeHex) {
            name += identityString(object);
        }
        return name;
    }

    public static String describeObject(final Object object,
            final boolean includeHex) {
        return describeObject(object, 1, includeHex);
    }

    public static String describeObject(final Object object) {
        return describeObject(object, 1, true);
    }

    /** Strips the leading package parts of a class name, keeping
     * {@code nesting} trailing parts.
     */
    public static String simpleName(final String name, final int nesting) {
        if (null == name) {
            return "null";
        }
        String n = name;
        int index = -1;
        // Each pass cuts off the last dotted part; the index left over after the loop marks where
        // the kept suffix begins. With nesting 2, "a.b.C" keeps "b.C".
        for (int i = 0; i < nesting; i++) {
            index = n.lastIndexOf('.');
            // An index of 0 means a leading dot, and that is treated as having no package left to
            // cut.
            if (index > 0 && index < n.length()) {
                n = n.substring(0, index);
            } else {
                break;
            }
        }

        // A name with no dot, or one ending in a dot, is returned unchanged.
        if (index >= 0 && index < name.length() - 1) {
            return name.substring(index + 1);
        }
        return name;
    }

    public static String simpleName(final String name) {
        return simpleName(name, 1);
    }

    public static String simpleName(final Class clazz, final int nesting) {
        return simpleName(clazz.getName(), nesting);
    }

    public static String simpleName(final Class clazz) {
        return simpleName(clazz.getName(), 1);
    }

    public static String identityString(final Object object) {
        return identityString(object, false);
    }

    public static String identityString(final Object object,
                                        final boolean includeClass) {
        if (null == object) {
            return "null";
        } else {
            return (includeClass ? simpleName(object.getClass())
                                 : "")
                        + '@' + DebugFormatter.toHex(System.identityHashCode(object));
        }
    }

    public static String describeClass(final String msg, final Class clazz,
                                       final int tabLevel) {
        return describeClass(msg, clazz, false, true, true, true, tabLevel);
    }

    public static String describeClass(final String msg,
                                       final Class clazz,
                                       final boolean publicOnly,
                                       final boolean constr,
                                       final boolean methods,
                                       final boolean fields,
                                       final int tabLevel) {
        final StringBuilder buff = new StringBuilder();
        String header;
        if (null != msg) {
            buff.append(msg);
        }
        // The class hash is printed as 8 hex digits so that loader-distinct classes with the same
        // name can be told apart.
        DebugFormatter.appendLine(buff, clazz.getName() + " ("
                + DebugFormatter.toHex(clazz.hashCode())  + ")",
                        tabLevel);
        // A SecurityException stops the listing at that point; whatever was appended before it is
        // still returned.
        try {
            if (constr) {
                Constructor[] cons;
                if (publicOnly) {
                    header = "Public Constructors ";
                    cons = clazz.getConstructors();
                } else {
                    header = "All Constructors ";
                    cons = clazz.getDeclaredConstructors();
                }
                buff.append(formatObjectArray(header + cons.length,
                        cons, tabLevel + 1));
            }
            if (methods) {
                Method[] ms;
                if (publicOnly) {
                    header = "Public Methods ";
                    ms = clazz.getMethods();
                } else {
                    header = "All Methods ";
                    ms = clazz.getDeclaredMethods();
                }
                buff.append(formatObjectArray(header + ms.length, ms,
                        tabLevel + 1));
            }
            if (fields) {
                Field[] fs;
                if (publicOnly) {
                    header = "Public Fields ";
                    fs = clazz.getFields();
                } else {
                    header = "All Fields ";
                    fs = clazz.getDeclaredFields();
                }
                buff.append(formatObjectArray(header + fs.length, fs,
                        tabLevel + 1));
            }
        } catch (SecurityException ex) {
            // just ignore them!
        }
        return buff.toString();
    }

    public static String formatPair(final String info, final Object key,
                                    final Object value) {
        return (null != info ? info : "") + key + '=' + value + " ["
            + (null != key ? simpleName(key.getClass()) : "null")
            + '/'
            + (null != value ? simpleName(value.getClass()) : "null")
            + ']';
    }

    public static String formatColor(final Color c) {
        return "[" + c.getRed() + ',' + c.getGreen() + ',' + c.getBlue() + ','
                + c.getAlpha() + ']';
    }

    /** Lists the key strokes of the input map with their bindings; with
     * {@code all} the parent maps' keys are included.
     */
    public static String formatInputMap(final String info,
            final InputMap map, final boolean all, final int tabLevel) {
        // allKeys includes bindings inherited from parent maps, while keys covers only this map; a
        // null map throws NullPointerException. A map without bindings gives no keys at all.
        KeyStroke[] staticMaps = all ? map.allKeys()
                           : map.keys();
        if (null == staticMaps) {
            staticMaps = new KeyStroke[0];
        }
        final StringBuilder buff = new StringBuilder(30 * staticMaps.length);
        int tab = tabLevel;
        if (null != info) {
            DebugFormatter.appendLine(buff, info, tab);
            ++tab;
        }
        for (KeyStroke ss : staticMaps) {
            buff.append(repeatChar(tabChar, tab));
            buff.append(ss);
            buff.append("=");
            buff.append(map.get(ss));
            buff.append(newline);
        }
        return buff.toString();
    }

    public static String formatInetAddress(final InetAddress addr) {

        final StringBuilder buf = new StringBuilder();

        // Every field starts with a tab and none ends with a newline, so the whole description is
        // one line.
        buf
            .append("\tCanonicalName=").append(addr.getCanonicalHostName())
            .append("\tAddress      =").append(addr.getHostAddress())
            .append("\tName         =").append(addr.getHostName())
            .append("\tAnyLocal     =").append(addr.isAnyLocalAddress())
            .append("\tLinkLocal    =").append(addr.isLinkLocalAddress())
            .append("\tLoopback     =").append(addr.isLoopbackAddress())
            .append("\tMCGlobal     =").append(addr.isMCGlobal())
            .append("\tMCLinkLocal  =").append(addr.isMCLinkLocal())
            .append("\tMCNodeLocal  =").append(addr.isMCNodeLocal())
            .append("\tMCOrgLocal   =").append(addr.isMCOrgLocal())
            .append("\tMCSiteLocal  =").append(addr.isMCSiteLocal())
            .append("\tMulticast    =").append(addr.isMulticastAddress())
            .append("\tSiteLocal    =").append(addr.isSiteLocalAddress())
        ;

        return buf.toString();
    }

    public static String formatDataFlavor(final DataFlavor flavor) {
        final StringBuilder buff = new StringBuilder();
        buff.append("getMimeType: ").append(flavor.getMimeType());
        buff.append("; getHumanPresentableName: ").append(flavor.getHumanPresentableName());
        // A null flavor throws NullPointerException on the first call.
        buff.append("; getRepresentationClass: ").append(flavor.getRepresentationClass().getName());
        buff.append("; isMimeTypeSerializedObject: ").append(flavor.isMimeTypeSerializedObject());
        buff.append("; isRepresentationClassInputStream: ").append(flavor.isRepresentationClassInputStream());
        buff.append("; isRepresentationClassSerializable: ").append(flavor.isRepresentationClassSerializable());
        buff.append("; isRepresentationClassRemote: ").append(flavor.isRepresentationClassRemote());
        buff.append("; isFlavorSerializedObjectType: ").append(flavor.isFlavorSerializedObjectType());
        buff.append("; isFlavorRemoteObjectType: ").append(flavor.isFlavorRemoteObjectType());
        buff.append("; isFlavorJavaFileListType: ").append(flavor.isFlavorJavaFileListType());
        return buff.toString();
    }

    public static String formatRectangle(final String lbl, final Rectangle rect) {
        final StringBuilder buff = new StringBuilder();
        if (null != lbl) {
            buff.append(lbl);
        }
        buff.append("(");
        // Unlike the labelled overload, this one is not indented and throws on a null rectangle.
        buff.append(rect.x).append("x").append(rect.y).append(",").
                append(rect.width).append("x").append(rect.height);
        buff.append(")");
        return buff.toString();
    }

    public static String formatContainer(final String lbl,
            final Container container, final int tabLevel) {
        final StringBuilder sb = new StringBuilder();
        if (null != lbl) {
            appendLine(sb, lbl, tabLevel);
        }
        // Children are indented at the same level as the label, not one level below it.
        appendContainer(sb, container, tabLevel);
        return sb.toString();
    }

    /** Appends every child component, recursing into child containers. */
    private static void appendContainer(final StringBuilder sb,
            Container container, final int tab) {
        final Component[] comp = container.getComponents();
        for (int index = 0; index < comp.length; ++index) {
            final Component child = comp[index];
            DebugFormatter.appendLine(sb, "Child: " + index + "=" + child, tab);
            // Every Swing component is a Container, so the recursion goes into all of them.
            if (child instanceof Container) {
                appendContainer(sb, (Container) child, tab + 1);
            }
        }
    }

    /** Describes the component after its chain of parents, outermost first. */
    public static String formatComponent(final String lbl,
            final Component component, final int tabLevel) {
        final StringBuilder sb = new StringBuilder();
        int tab = tabLevel;
        if (null != lbl) {
            appendLine(sb, lbl, tab);
        }
        // Parents are printed outermost first, each one level deeper, and the component itself
        // goes one level below its direct parent.
        tab = appendParents(sb, component, tab);
        appendLine(sb, String.valueOf(component), tab);
        return sb.toString();
    }

    /**
     * @return the next indentation level.
     */
    private static int appendParents(final StringBuilder sb,
            final Component component, final int tab) {
        final Container parent = component.getParent();
        if (null == parent) {
            return tab;
        }
        // Recursing before appending makes the root come first; each return value is the indent
        // level for the next inner line.
        final int tabNext = appendParents(sb, parent, tab);
        DebugFormatter.appendLine(sb, String.valueOf(parent), tabNext);
        return tabNext + 1;
    }

    /** Print the array has an array.
     * @param array The array to display.
     * @return A space separated string.
     */
    public static String formatIntArray(final int[] array) {
        return formatIntRange(array, 0, array.length, " ");
    }

    /** Print the array has an array.
     * @param array The array to display.
     * @return A space separated string.
     */
    public static String formatFloatArray(final float[] array) {
        return formatFloatRange(array, 0, array.length, " ");
    }

    /** Print the character array.
     * @param array The character array to display.
     * @return A string with a space after each character.
     */
    public static String formatCharArray(final char[] array) {
        return formatCharRange(array, 0, array.length, ' ');
    }

    /** Draw a portion of the array with a separator between each.
     * @param array The integer array to print as string.
     * @param from Where to start the drawing.
     * @param len How far should we draw the array from the {@code from} pos.
     * @param separator The separator to place between each element.
     * @return A string as described above.
     */
    public static String formatIntRange(final int[] array,
                final int from, final int len, final String separator) {
        if (null == separator) {
            throw new NullPointerException("separator");
        }
        // #1 if the length runs past the end, don't crash, just adjust
        int length = len;
        // The length is clamped to the end of the array; a negative start or length is not checked
        // and can throw ArrayIndexOutOfBoundsException.
        if (len + from > array.length) {
            length = array.length - from;
        }
        final StringBuilder buf = new StringBuilder(length * 5);
        for (int i = from; i < from + length; ++i) {
            buf.append(array[i]);
            if (i < from + length - 1) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /** Draws a float range using the separator a intercomponent edge.
     * @param array The array to display.
     * @param from The start pos to draw.
     * @param len The length of the draw region.
     * @param separator The separator between each component.
     * @return A descriptive string as described above.
     */
    public static String formatFloatRange(final float[] array,
                final int from, final int len, final String separator) {
        if (null == separator) {
            throw new NullPointerException("separator");
        }
        // #1 if the length runs past the end, don't crash, just adjust
        int length = len;
        if (len + from > array.length) {
            length = array.length - from;
        }
        final StringBuilder buf = new StringBuilder(length * 10);
        for (int i = from; i < from + length; ++i) {
            buf.append(array[i]);
            if (i < from + length - 1) {
                buf.append(separator);
            }
        }
        return buf.toString();
    }

    /** Returns a subset of the char array using the specified {@code sep}.
     * @param array The array to decompose into components.
     * @param from The starting index.
     * @param len Number of elements to print.
     * @param sep The separator to use.
     * @return A string containing the elements of the array, each followed
     * by the separator.
     */
    public static String formatCharRange(final char[] array,
                               final int from, final int len,
                               final char sep) {
        // Unlike the int and float ranges, every char is followed by the separator, including the
        // last one.
        final StringBuilder buff = new StringBuilder(len * 2);
        // #1 if the length runs past the end, just adjust
        int length = len;
        if (len + from > array.length) {
            length = array.length - from;
        }
        for (int i = from; i < from + length; ++i) {
            buff.append(array[i]).append(sep);
        }
        return buff.toString();
    }

    public static String formatByteArray(final byte[] array, final boolean isHEX) {
        return formatByteArray(null, array, isHEX);
    }

    /** Display only a limited number of bytes. Useful for large arrays.
     * @param array The array to display.
     * @param from The offset in the array to scroll to.
     * @param length The length of the number of bytes to show starting at
     * offset {@code from}.
     * @param isHEX A hint as to whether the format is HEX or INT.
     * @return An ascii view of the data.
     */
    public static String formatByteRange(final byte[] array,
                                         final int from, final int length,
                                         final boolean isHEX) {
        return formatByteArray(null, array, from, length, 0, isHEX);
    }
}
