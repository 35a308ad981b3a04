/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.JTextComponent;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds dialogs and child templates from frame views: XML files whose root {@code <frame id="..">}
 * holds {@code <instance uid=".." kind=".." text=".."/>} elements, one line each, or several side
 * by side in a {@code <row>}. An instance with {@code fill="true"} takes the spare height.
 */
public class SkinUtility
{
    private static final Map<String, Class<?>> KINDS = Map.ofEntries(
        Map.entry("label", InstanceLabel.class), Map.entry("button", InstanceButton.class),
        Map.entry("toolicon", InstanceToolIcon.class), Map.entry("toggle", InstanceToggleButton.class),
        Map.entry("checkbox", InstanceCheckBox.class), Map.entry("text", InstanceTextField.class),
        Map.entry("edit", InstanceTextEdit.class), Map.entry("password", InstancePassword.class),
        Map.entry("table", InstanceTable.class), Map.entry("panel", InstancePanel.class),
        Map.entry("scroll", InstanceScrollPane.class), Map.entry("combo", InstanceComboBox.class));

    private final Skin skin;
    private final Map<String, Element> views = new ConcurrentHashMap<String, Element>();

    SkinUtility(Skin skin)
    {
        this.skin = skin;
    }

    /** Reads a frame view from the class path; false when it is missing or malformed. */
    public boolean loadView(String file)
    {
        try (InputStream in = SkinUtility.class.getClassLoader().getResourceAsStream(file))
        {
            if (null == in)
            {
                return false;
            }
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            views.put(root.getAttribute("id"), root);
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public boolean frameExists(String id)
    {
        return views.containsKey(id);
    }

    public SkinDialog createSkinDialog(ApplicationCallback cb, JFrame owner, String id, boolean modal, Object context)
    {
        return createDialog(owner, id);
    }

    public SkinDialog createSkinDialog(ApplicationCallback cb, JDialog owner, String id, boolean modal, Object context)
    {
        return createDialog(owner, id);
    }

    private SkinDialog createDialog(Window owner, String id)
    {
        Element view = views.get(id);
        if (null == view)
        {
            return null;
        }
        SkinDialog dialog = new SkinDialog(owner);
        dialog.setTitle(skin.text(view.getAttribute("title")));
        build(view, dialog.getSkinContentPane(), dialog.getSkinContentPane(), "");
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        return dialog;
    }

    public void addChildTemplate(SkinFrame frame, Object context, String template, JComponent panel, int instance)
    {
        if ((false == frameExists(template)) && (false == loadView(skin.basePath + "/" + template + ".xml")))
        {
            throw new IllegalArgumentException("No template: " + template);
        }
        build(views.get(template), panel, frame.getSkinContentPane(), "." + instance);
    }

    public void removeChildTemplate(SkinFrame frame, JComponent panel)
    {
        frame.getSkinContentPane().unregisterAll(panel);
        panel.removeAll();
    }

    private void build(Element view, JComponent target, SkinWindow registry, String suffix)
    {
        target.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.insets = new Insets(2, 4, 2, 4);
        for (Node n = view.getFirstChild(); null != n; n = n.getNextSibling())
        {
            if (false == (n instanceof Element))
            {
                continue;
            }
            Element e = (Element)n;
            JComponent line;
            if ("row".equals(e.getTagName()))
            {
                line = new JPanel(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 4, 0));
                for (Node m = e.getFirstChild(); null != m; m = m.getNextSibling())
                {
                    if (m instanceof Element)
                    {
                        line.add(create((Element)m, registry, suffix));
                    }
                }
            }
            else
            {
                line = create(e, registry, suffix);
            }
            boolean fill = "true".equals(e.getAttribute("fill"));
            c.fill = fill ? GridBagConstraints.BOTH : GridBagConstraints.HORIZONTAL;
            c.weightx = 1;
            c.weighty = fill ? 1 : 0;
            target.add(line, c);
        }
    }

    private JComponent create(Element e, SkinWindow registry, String suffix)
    {
        JComponent comp;
        try
        {
            comp = (JComponent)KINDS.get(e.getAttribute("kind")).getDeclaredConstructor().newInstance();
        }
        catch (Exception x)
        {
            throw new IllegalArgumentException("Unknown kind in " + e.getAttribute("uid"), x);
        }
        String uid = e.getAttribute("uid") + suffix;
        comp.setName(uid);
        registry.register(uid, (InstanceQuery)comp);
        String text = e.hasAttribute("text") ? skin.text(e.getAttribute("text")) : null;
        if (comp instanceof InstanceLabel)
        {
            ((InstanceLabel)comp).setText(text);
        }
        else if (comp instanceof AbstractButton)
        {
            ((AbstractButton)comp).setText(text);
        }
        else if (comp instanceof JTextComponent)
        {
            ((JTextComponent)comp).setText(text);
            if (e.hasAttribute("columns") && (comp instanceof javax.swing.JTextField))
            {
                ((javax.swing.JTextField)comp).setColumns(Integer.parseInt(e.getAttribute("columns")));
            }
        }
        if (e.hasAttribute("width"))
        {
            comp.setPreferredSize(new java.awt.Dimension(Integer.parseInt(e.getAttribute("width")),
                Integer.parseInt(e.getAttribute("height"))));
        }
        return (comp instanceof InstanceTable) ? new JScrollPane(comp) : comp;
    }

    public JScrollPane createTemplateScrollPane()
    {
        return new JScrollPane();
    }

    public AbstractButton createTemplateButton(String template)
    {
        return new InstanceButton();
    }

    public AbstractButton createTemplateToggleButton(String template)
    {
        return new InstanceToggleButton();
    }

    public AbstractButton createTemplateToolIcon(String template)
    {
        return new InstanceToolIcon();
    }

    public AbstractButton createTemplateToggleIcon(String template)
    {
        return new InstanceToggleIcon();
    }

    public JComboBox createTemplateComboBox()
    {
        return new InstanceComboBox();
    }

    public InstanceLabel createTemplateLabel()
    {
        return new InstanceLabel();
    }

    public SkinMenu getSkinMenu()
    {
        return skin.skinMenu;
    }
}
