/*
 * Checks a code and a signature against a modes value.
 */
package welvevia.android.bullseyegame.license;

public interface CodeVerifier {
    boolean isValidCode(int modes);
    boolean verifySignature(byte[] signature, int modes);
}
