/*
 * Callback interface whose one method reports that a session has expired.
 */
package qnext.external.services.qnextmypc;

public interface MyPCCallback {

  public abstract void sessionExpired();
}
