package qnext.external.services.qnextmypc.jni;

/**
 * Reads the UID and custom data of a connected client from its XML configuration.
 */
public class ClientConfig extends XmlConfigBase
{

  private static final String CLIENT_TAG = "Client";
  public static final String KEY_UID = "UID";
  public static final String KEY_CUSTOM_DATA = "CustomData";

  public ClientConfig( String configXmlString )
  {
    super( configXmlString, CLIENT_TAG );
  }

  public int getUid()
  {
    // A missing UID falls back to "0"; a non-numeric value throws NumberFormatException.
    return Integer.parseInt( getValue( KEY_UID, String.valueOf( 0 ) ) );
  }

  public String getCustomData()
  {
    return getValue(KEY_CUSTOM_DATA,"<unkcown>");
  }
}
