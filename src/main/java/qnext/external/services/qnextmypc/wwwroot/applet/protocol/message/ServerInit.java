package qnext.external.services.qnextmypc.wwwroot.applet.protocol.message;


/**
 * The server's first description of its screen.
 */
public class ServerInit
{
  private final int width;
  private final int height;
  private final String name;

  public ServerInit(int width, int height, String name)
  {
    this.width = width;
    this.height = height;
    this.name = name;
  }

  public int getWidth()
  {
    return width;
  }

  public int getHeight()
  {
    return height;
  }

  public String getName()
  {
    return name;
  }
}
