/*
 * XORs each character with the key character at index i modulo the key length, so a second call
 * restores the input.
 */
package client;

public class XOREncryption {
	private static final char[] key = {'s', 't', 'u', 'd', 'N', 'E', 'T'};

	public static String encryptDecrypt(String input) {
		StringBuilder output = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			output.append((char) (input.charAt(i) ^ key[i % key.length]));
		}
		return output.toString();
	}
}
