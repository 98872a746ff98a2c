/*
 * Changes registry values by running the Windows reg command with its arguments as a list, and
 * fails with IOException on any non-zero exit.
 */
package client;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class WinRegistry {
	static final int HKEY_CURRENT_USER = 0x80000001;

	public static void writeStringValue(int hkey, String key, String valueName, String value) throws IOException, InterruptedException {
		reg(Arrays.asList("reg", "add", root(hkey) + key, "/v", valueName, "/d", value, "/f"));
	}

	public static void deleteValue(int hkey, String key, String valueName) throws IOException, InterruptedException {
		reg(Arrays.asList("reg", "delete", root(hkey) + key, "/v", valueName, "/f"));
	}

	private static String root(int hkey) {
		// Any key other than HKEY_CURRENT_USER maps to HKLM.
		return hkey == HKEY_CURRENT_USER ? "HKCU\\" : "HKLM\\";
	}

	private static void reg(List<String> command) throws IOException, InterruptedException {
		// inheritIO sends reg's own messages to this process's console; waitFor blocks until reg
		// ends.
		int exit = new ProcessBuilder(command).inheritIO().start().waitFor();
		if (exit != 0) {
			throw new IOException(command + " exited with " + exit);
		}
	}
}
