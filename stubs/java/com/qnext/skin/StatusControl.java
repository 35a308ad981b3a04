/* Stand-in for the host application's skin API (the host is not part of this project). */
package com.qnext.skin;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

/** Shows status text in a skin label, coloured by a registered identity. */
public class StatusControl
{
    private final InstanceLabel label;
    private final Color normal;
    private final Map<Integer, Color> colors = new HashMap<Integer, Color>();

    public StatusControl(InstanceLabel label)
    {
        this.label = label;
        this.normal = label.getForeground();
    }

    public void registerIdentity(int id, String name, Color color)
    {
        colors.put(id, color);
    }

    public void setTimedStatus(int id, String message)
    {
        label.setForeground(colors.getOrDefault(id, normal));
        label.setText(message);
    }

    public void setStatus(String message)
    {
        label.setForeground(normal);
        label.setText(message);
    }
}
