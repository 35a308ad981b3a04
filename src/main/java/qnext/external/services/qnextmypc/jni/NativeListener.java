package qnext.external.services.qnextmypc.jni;

/**
 * Receives the events the native server fires (KMyPCNativeServer.EVENT_ID_*).
 */
public interface NativeListener
{
  /**
   * @param xml the event data
   * @return the answer, as XmlErrorResult XML (error code 0 accepts)
   */
  public String onNativeEvent(int eventId, String xml);
}
