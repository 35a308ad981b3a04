package qnext.external.services.qnextmypc.wwwroot.applet.protocol.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import qnext.external.services.qnextmypc.wwwroot.applet.protocol.DrawTarget;

/**
 * Draws decoded pixels into the back buffer. When enabled it also asks the component to repaint
 * each drawn area; the session repaints through its painter otherwise.
 */
public class ImageRenderer
{
  private final Image backBuffer;
  private final Component component;
  private final ColorModel colorModel;
  private boolean enabled = true;
  private DrawTarget target;

  public ImageRenderer(Image backBuffer, Component component, ColorModel colorModel)
  {
    this.backBuffer = backBuffer;
    this.component = component;
    this.colorModel = colorModel;
  }

  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }

  public void setTarget(DrawTarget target)
  {
    this.target = target;
  }

  /** @param argb the pixels, row by row */
  public void drawRGB(int x, int y, int width, int height, int[] argb)
  {
    BufferedImage area = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    area.setRGB(0, 0, width, height, argb, 0, width);
    Graphics g = backBuffer.getGraphics();
    g.drawImage(area, x, y, null);
    g.dispose();
    repaint(x, y, width, height);
  }

  public void copyArea(int srcX, int srcY, Rectangle dst)
  {
    Graphics g = backBuffer.getGraphics();
    g.copyArea(srcX, srcY, dst.width, dst.height, dst.x - srcX, dst.y - srcY);
    g.dispose();
    repaint(dst.x, dst.y, dst.width, dst.height);
  }

  private void repaint(int x, int y, int width, int height)
  {
    if (enabled)
    {
      component.repaint(x, y, width, height);
    }
  }
}
