package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Areas filled blank while their image is awaited; active while it holds any.
 */
public class RegionTracker
{
  /**
   * Holds copies of Rectangle; every method that touches it holds this object's lock.
   */
  private final List areas = new ArrayList();

  public synchronized boolean isActive()
  {
    return false == areas.isEmpty();
  }

  public synchronized void reset()
  {
    areas.clear();
  }

  public synchronized void add(Rectangle r)
  {
    // Copied, so later changes to the caller's rectangle leave the tracked area as it was.
    areas.add(new Rectangle(r));
  }

  /** @return the region joined with every tracked area */
  public synchronized Rectangle getBounds(Rectangle region)
  {
    // With no areas, the result is just a copy of region.
    Rectangle bounds = new Rectangle(region);
    for (int n = 0; n < areas.size(); n++)
    {
      bounds.add((Rectangle)areas.get(n));
    }
    return bounds;
  }

  /** The blank fill is in the back buffer already; nothing more is drawn. */
  public void paint(Graphics g)
  {
  }
}
