/*
 * Holds the width and height the server first reports for its screen, fixed when built and read
 * through two getters.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;


/**
 * The server's first description of its screen.
 */
public class ServerInit
{
  private final int width;
  private final int height;

  public ServerInit(int width, int height)
  {
    this.width = width;
    this.height = height;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }
}
