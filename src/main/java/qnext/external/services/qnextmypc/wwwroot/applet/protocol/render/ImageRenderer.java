/*
 * Paints decoded pixel rectangles and screen-to-screen copies onto one back-buffer image. Each
 * call opens its own Graphics on that image and disposes of it before returning, so no drawing
 * state carries from one call to the next.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.protocol.render;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;

import qnext.external.services.qnextmypc.wwwroot.applet.protocol.DrawTarget;

/**
 * Draws decoded pixels into the back buffer; the session repaints through its painter.
 */
public class ImageRenderer
{
  private final Image backBuffer;

  public ImageRenderer(Image backBuffer, Component component, ColorModel colorModel)
  {
    this.backBuffer = backBuffer;
  }

  public void setEnabled(boolean enabled)
  {
  }

  public void setTarget(DrawTarget target)
  {
  }

  /** @param argb the pixels, row by row */
  public void drawRGB(int x, int y, int width, int height, int[] argb)
  {
    // TYPE_INT_RGB keeps only the low 24 bits, so any alpha in argb is dropped. argb must hold
    // width times height values, with a row stride of width.
    BufferedImage area = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    area.setRGB(0, 0, width, height, argb, 0, width);
    Graphics g = backBuffer.getGraphics();
    g.drawImage(area, x, y, null);
    g.dispose();
  }

  public void copyArea(int srcX, int srcY, Rectangle dst)
  {
    Graphics g = backBuffer.getGraphics();
    // The shift is destination minus source: copying from (10,20) into a rectangle at (30,20)
    // gives dx=20 and dy=0.
    g.copyArea(srcX, srcY, dst.width, dst.height, dst.x - srcX, dst.y - srcY);
    g.dispose();
  }
}
