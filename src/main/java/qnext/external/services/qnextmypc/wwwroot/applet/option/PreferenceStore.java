/*
 * Declares typed get and put operations on string keys; getInt and getBoolean take a fallback
 * value while getString does not. The two key constants name the boolean settings that
 * ImageQualityPrefs reads at construction and writes on change.
 */
package qnext.external.services.qnextmypc.wwwroot.applet.option;

//
// Applet-specific string keyed store
//

public interface PreferenceStore {

  public static final String BEST_QUALITY_KEY = "bestquality";

  public static final String PAINT_FIT_KEY = "paintfit";

  public void putString(String key, String string)
    throws NullPointerException, IllegalArgumentException;

  public void putInt(String key, int value)
    throws NullPointerException, IllegalArgumentException;

  public void putBoolean(String key, boolean value)
    throws NullPointerException, IllegalArgumentException;

  public String getString(String key)
    throws NullPointerException, IllegalArgumentException;

  public int getInt(String key, int defValue)
    throws NullPointerException, IllegalArgumentException;

  public boolean getBoolean(String key, boolean defValue)
    throws NullPointerException, IllegalArgumentException;
}
