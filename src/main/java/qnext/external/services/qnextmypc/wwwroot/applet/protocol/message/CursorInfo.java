package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;

import java.awt.Rectangle;

/**
 * A remote window item: its title (shape), its area (hotspot) and whether it is in error.
 */
public class CursorInfo
{
  private final boolean error;
  private final Rectangle hotspot;
  private final String shape;

  /**
   * The area is kept as given, not copied.
   */
  public CursorInfo(boolean error, Rectangle hotspot, String shape)
  {
    this.error = error;
    this.hotspot = hotspot;
    this.shape = shape;
  }

  public boolean isError()
  {
    return error;
  }

  public Rectangle getHotspot()
  {
    // A copy, so callers cannot change the stored area; a null area throws here.
    return new Rectangle(hotspot);
  }

  public String getShape()
  {
    return shape;
  }
}
