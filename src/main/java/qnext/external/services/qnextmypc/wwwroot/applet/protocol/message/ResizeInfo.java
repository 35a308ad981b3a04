package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;

import java.awt.Dimension;

/**
 * The new size of the remote desktop.
 */
public class ResizeInfo
{
  private final Dimension size;

  public ResizeInfo(int width, int height)
  {
    this.size = new Dimension(width, height);
  }

  public Dimension getSize()
  {
    // A copy, because Dimension is mutable and the stored size must not change after construction.
    return new Dimension(size);
  }
}
