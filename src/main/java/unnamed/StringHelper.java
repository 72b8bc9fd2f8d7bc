/*
 * Two helpers that accept null; parseLong trims first, so " 42 " gives 42.
 */
package unnamed;

public final class StringHelper {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/** null or a value that is not a number gives 0. */
	public static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
