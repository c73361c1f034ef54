package tmsdk.common.module.aresengine;

/**
 * Stand-in for the host SDK's contact.
 */
public class ContactEntity {
	public String name;
	public String phonenum;
}
