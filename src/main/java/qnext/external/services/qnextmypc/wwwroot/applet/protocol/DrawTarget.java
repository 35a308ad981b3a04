package qnext.external.services.qnextmypc.wwwroot.applet.protocol;

import java.awt.Rectangle;

/**
 * A drawing target of the remote desktop (the desktop itself or a remote window).
 */
public class DrawTarget
{
  public void setImageId(int imageId)
  {
  }

  /** Targets draw in desktop coordinates: the area keeps its place and size. */
  public Rectangle map(Rectangle r)
  {
    // A copy, so callers may change the result without moving the given area.
    return new Rectangle(r);
  }
}
