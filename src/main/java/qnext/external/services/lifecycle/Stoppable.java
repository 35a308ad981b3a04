package qnext.external.services.lifecycle;

/**
 * Basic interface for objects that are used in service.<br>
 * Service creator or controller are suppose to call appropriate methods.
 */
public interface Stoppable {
  /**
   * Shared state values; nothing in this interface reads them, callers compare against them.
   */
  public static final int STATE_IDLE = 0;
  public static final int STATE_ACTIVE =  1;

  /**
   * Call to stop objects.
   */
  public void stop();
}
