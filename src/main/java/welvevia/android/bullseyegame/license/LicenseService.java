/*
 * License state, token storage, checking through an Activity and a CodeVerifier, and release.
 */
package welvevia.android.bullseyegame.license;

import android.app.Activity;

public interface LicenseService {
    boolean isLicensed();

    void setAllowed(boolean allowed);

    void storeToken(String json);

    boolean checkLicense(Activity a, CodeVerifier v);

    boolean validateData(byte[] data);

    boolean isChecking();

    String getToken();

    void release();
}
