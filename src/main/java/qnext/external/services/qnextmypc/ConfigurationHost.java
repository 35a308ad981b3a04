/*
 * Contract through which configuration text is read and written as one string.
 */
package qnext.external.services.qnextmypc;

public interface ConfigurationHost {
  public String getConfigurationData();
  public void setConfigurationData(String data);
}
