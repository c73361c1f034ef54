package meri.util;

/**
 * Stand-in for the host app's phone number utility.
 */
public class PhoneNumberUtil {
	/** The number's digits, without separators or the +86 / 0086 country prefix; null stays null. */
	public static String getFormatNumber(String number) {
		if (number == null) {
			return null;
		}
		String n = number.replaceAll("[^0-9+]", "");
		if (n.startsWith("+86")) {
			n = n.substring(3);
		} else if (n.startsWith("0086")) {
			n = n.substring(4);
		}
		return n;
	}
}
