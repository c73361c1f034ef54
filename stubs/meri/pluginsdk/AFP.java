package meri.pluginsdk;

/**
 * Stand-in for the host app's plug-in SDK: a foreground plug-in.
 */
public abstract class AFP extends AbsPi {
}
