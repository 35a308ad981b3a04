/*
 * Serves MyPCMessageKeys lookups by combining skin UI defaults from the superclass with name and
 * URL resolution delegated to a resolver built from the BaseAPI.
 */
package qnext.external.services.qnextmypc;

import com.qnext.skin.Skin;

import java.net.URL;

import qnext.external.services.util.resource.UrlResolver;
import qnext.external.services.skin.SkinUiDefaults;
import qnext.services.api.BaseAPI;

final class MyPCResources extends SkinUiDefaults implements MyPCMessageKeys {

  private final UrlResolver urlResolver;
  public MyPCResources(Skin skin, BaseAPI api) {
    super(skin);
    // Fully qualified because the imported UrlResolver is the interface with the same simple name.
    urlResolver=new qnext.external.services.core.url.UrlResolver(api);
  }
  @Override
  public String resolveName(String nameKey) {
    return urlResolver.resolveName(nameKey);
  }
  @Override
  public URL resolveUrl(String pathKey) {
    return urlResolver.resolveUrl(pathKey);
  }

}
