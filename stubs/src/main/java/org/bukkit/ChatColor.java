// Stand-in for the Bukkit API, written from what this plug-in calls.
package org.bukkit;

public enum ChatColor {
	BLUE('9'), GRAY('7'), GOLD('6'), GREEN('a'), RED('c');

	public static final char COLOR_CHAR = '\u00A7';
	private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRr";
	private final char code;

	ChatColor(char code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return new String(new char[] { COLOR_CHAR, code });
	}

	public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
		char[] c = textToTranslate.toCharArray();
		for (int i = 0; i < c.length - 1; i++) {
			// Unlike Bukkit, which also lowercases the code letter, this keeps its case.
			if (c[i] == altColorChar && CODES.indexOf(c[i + 1]) >= 0)
				c[i] = COLOR_CHAR;
		}
		return new String(c);
	}

	public static String stripColor(String input) {
		return input.replaceAll(COLOR_CHAR + ".", "");
	}
}
