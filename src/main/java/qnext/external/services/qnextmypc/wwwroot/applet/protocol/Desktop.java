package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.CursorInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.ImageUpdate;

/**
 * The remote desktop: its size, its pixel size and the targets updates are drawn on.
 */
public class Desktop
{
  private int bytesPerPixel;
  private int width;
  private int height;
  private final Map targets = new HashMap();

  public Desktop(int bytesPerPixel, int width, int height)
  {
    this.bytesPerPixel = bytesPerPixel;
    this.width = width;
    this.height = height;
  }

  public synchronized int getWidth()
  {
    return width;
  }

  public synchronized int getHeight()
  {
    return height;
  }

  public synchronized void setSize(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public synchronized int getBytesPerPixel()
  {
    return bytesPerPixel;
  }

  public synchronized void setBytesPerPixel(int bytesPerPixel)
  {
    this.bytesPerPixel = bytesPerPixel;
  }

  /** The target of that id, made on first use. */
  public synchronized DrawTarget getTarget(long id)
  {
    DrawTarget target = (DrawTarget)targets.get(Long.valueOf(id));
    if (null == target)
    {
      target = new DrawTarget(id);
      targets.put(Long.valueOf(id), target);
    }
    return target;
  }

  public void updateCursor(int id, CursorInfo info) throws ProtocolException
  {
  }

  public void setScreenMode(int screenMode)
  {
  }

  /** Records the target's image and repaints its region. */
  public void updateImage(int id, ImageUpdate update, Component component) throws ProtocolException
  {
    getTarget(id).setImageId(update.getImageId());
    component.repaint(update.getRegion().x, update.getRegion().y, update.getRegion().width, update.getRegion().height);
  }

  /** Drops every target. */
  public synchronized void flush()
  {
    targets.clear();
  }
}
