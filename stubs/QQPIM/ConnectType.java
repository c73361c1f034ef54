package QQPIM;

/**
 * Stand-in for the host SDK's connection types.
 */
public enum ConnectType {
	CT_NONE, CT_WIFI, CT_MOBILE
}
