package qnext.external.services.plugin;

/**
 * The constants a plug-in of this package returns from getConstant().
 */
public interface PluginConstants extends qnext.external.services.core.PluginConstants
{
}
