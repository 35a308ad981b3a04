package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

import java.awt.Component;

import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.CursorInfo;
import qnext.external.services.qnextmypc.wwwroot.applet.protocol.message.ImageUpdate;

/**
 * The remote desktop: its size, its pixel size and the targets updates are drawn on. Targets keep
 * no state, so each call gets a new one.
 */
public class Desktop
{
  /**
   * Every accessor holds the object's lock, so values set on one thread are seen on others.
   */
  private int bytesPerPixel;
  private int width;
  private int height;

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

  public DrawTarget getTarget(long id)
  {
    return new DrawTarget();
  }

  public void updateCursor(int id, CursorInfo info) throws ProtocolException
  {
  }

  public void setScreenMode(int screenMode)
  {
  }

  /** Repaints the update's region. */
  public void updateImage(int id, ImageUpdate update, Component component) throws ProtocolException
  {
    // Nothing is drawn here; the pixels must already be in what the component paints. Each
    // getRegion call makes a new copy.
    component.repaint(update.getRegion().x, update.getRegion().y, update.getRegion().width, update.getRegion().height);
  }

  public void flush()
  {
  }
}
