package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;

import java.awt.Rectangle;

/**
 * An image update of a target: whether it is drawn locally, its image id and its region.
 */
public class ImageUpdate
{
  private final boolean local;
  private final int imageId;
  private final Rectangle region;

  /**
   * The region is kept as given, so later changes by the caller show through getRegion.
   */
  public ImageUpdate(boolean local, int imageId, Rectangle region)
  {
    this.local = local;
    this.imageId = imageId;
    this.region = region;
  }

  public boolean isLocal()
  {
    return local;
  }

  public int getImageId()
  {
    return imageId;
  }

  public Rectangle getRegion()
  {
    // A new copy on each call, so changes to the result never reach the update.
    return new Rectangle(region);
  }
}
