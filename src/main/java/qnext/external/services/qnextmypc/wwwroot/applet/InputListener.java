package qnext.external.services.qnextmypc.wwwroot.applet;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * The content a ScalablePanel shows: its size and how it paints.
 */
public interface InputListener
{
  public Dimension getContentSize();

  public void paint(Graphics g);
}
