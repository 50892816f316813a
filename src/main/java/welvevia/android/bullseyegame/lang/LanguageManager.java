package welvevia.android.bullseyegame.lang;

import android.content.res.AssetManager;

import welvevia.android.bullseyegame.GameData;
import welvevia.android.bullseyegame.Registry;
import welvevia.android.bullseyegame.geometry.ResourceHelper;
import welvevia.android.bullseyegame.geometry.Strings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Locale;

/**
 * Holds and exposes the string tables. Each table is read from the asset
 * file "lang" + id + ".dat", one string per line, starting at index 1;
 * index 0 is unused. The position of each string is its id.
 */
public class LanguageManager {

    public LanguageManager() {
        // Slots are indexed by language id (0 to 9) and stay null until loadTable fills them.
        tables = new LanguageTable[languageIds.length];
    }

    /**
     * Inserts break markers ("~ ", or "-~ " after a hyphenated part) into
     * lines 1 to 331 so that no line grows beyond n characters.
     */
    private void wrapLines (String[] lines, int n)
	{

		// Lines after index 331 are left unwrapped; Math.min keeps a shorter array in range.
		final int len = Math.min(332, lines.length);
		// for each line or string
		for (int i = 1; i< len; i++) {
			String[] words = lines[i].split(" ");
			StringBuilder sb = new StringBuilder();
			// for each word
			int lineStart = 0;

			for (int k = 0; k < words.length; ++k) {
				// The extra 1 counts the space that goes before the word.
				int wordLen = 1 + words[k].length();
				// check length since the last break marker
				String s;
				// sb.length() - lineStart is the length written since the last break marker.
				if (sb.length() - lineStart + wordLen > n) {
					// Example: n = 16, 10 characters since the marker, word "international" (13
					// chars): wordLen 14, overflow 10 + 14 - 16 = 8, last = min(16, 13 - 8) = 5,
					// giving " inter-~ " then "national".
					int last = Math.min(n, words[k].length() - (sb.length() - lineStart + wordLen - n));
					// A split that would leave nothing, or at most one character, after the hyphen
					// is not made.
					if (last <= 0 || last >= words[k].length() - 1) {
						// too little to split: keep the word whole and break after it
						s = (k == 0? "" : " ") + words[k] + "~ ";
						lineStart = sb.length() + s.length();
					}
					else {

						// hyphenate: the first part ends this line, the rest
						// fills the following lines
						final String hyphen = k == 0? "" : " ";
						sb.append(hyphen + words[k].substring(0, last) + "-~ ");
						lineStart = sb.length();
						s = words[k].substring(last);
						// A remainder longer than n is cut into n-character pieces, each ending in
						// "-~ ".
						while (s.length() > n) {		
							sb.append(s.substring(0, n) + "-~ ");
							lineStart = sb.length();
							s = s.substring(n);
						}
						
					}
				}
				else {	
					// word fits in the current line
					s = (k == 0? "" : " ") + words[k];
				}
				sb.append(s);
			}

			lines[i] = sb.toString();
		}
	}

    private boolean loadTable(int n) {
        // An already loaded table returns false here; selectLanguage only calls this when the slot
        // is null.
        if (tables[n] != null) return false;
        LanguageTable t = new LanguageTable(n);
        // 353 slots: index 0 unused and 1 to 352 for the file's lines.
        t.strings = new String[353];
        AssetManager mgr = Registry.activity.getResources().getAssets();
        InputStream is;
        try {
            is = mgr.open("lang" + n + ".dat");
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        InputStreamReader s;
        try {
            // UTF-8 is always supported on the Java platform, so this catch is not reached in
            // practice.
            s = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
            return false;
        }
        BufferedReader r = new BufferedReader(s);
        String fileData = "";
        int j = 1;
        try {
            String line;
            while ((line = r.readLine()) != null) {
                t.strings[j] = line;
                // Lines are joined without separators, so the checksum covers the text but not the
                // line breaks.
                fileData += line;

                j += 1;
            }

        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        } finally {
            try {
                r.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        // Checked before wrapping, so the check sees the text as stored in the file.
        if (!Strings.md5(fileData).equals(checksums[n])) {
            return false;
        }

        // Only languages with a nonzero width are wrapped: ids 7 and 8, at 16 and 18 characters.
        if (wrapWidths[n] > 0) wrapLines(t.strings, wrapWidths[n]);

        // a complete file has 352 lines
        if (j != 353) return false;
        // keep the table
        tables[n] = t;
        return true;
    }

    public static int getCount() {
        return languageNames.length;
    }

    public int getCurrentId() {
        // -1 until a language has been selected.
        return current == null? -1 : current.id;
    }
    
    /**
     * Returns the language id, not the code's position: "he" and "iw" both give 6. An unknown code
     * gives -1.
     */
    public int indexForCode(String code) {
        for (int i = 0; i < LanguageManager.languageCodes.length; ++i)
            if (LanguageManager.languageCodes[i].equals(code))
                return LanguageManager.languageIds[i];
        return -1;
    }

    /**
     * Returns the display name of language i.
     */
    public String getName(int i) {
        return languageNames[i];
    }

    /**
     * Selects a language, loading its table first if needed.
     * 
     * @param id
     * @return True if the table is loaded and selected.
     */
    public boolean selectLanguage(int id, boolean persist) {
        // A negative id, such as -1 from indexForCode, falls back to 0 (English).
        if (id < 0) id = 0;
        if (tables[id] == null && !loadTable(id)) {
            // missing or corrupt file, or wrong line count
            ResourceHelper.showToast("Corrupt language file for "
                    + languageNames[id], 3000);
            return false;
        }

        // Direction and font flags are copied on every selection, so they always match the current
        // table.
        current = tables[id];
        isLeftToRight = leftToRight[id];
        isCjk = cjkFont[id];

        if (persist) {
            GameData data = Registry.gameData;
            data.selection = id;
            data.flags.hits = id;
        }

        return true;

    }

    public String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getString(int i) {
        // Needs a selected language, since current is null before that. Valid ids run from 1 to
        // 352.
        return current.strings[i];
    }

    public boolean isLeftToRight() {
        return isLeftToRight;
    }

    public boolean isCjk() {
        return isCjk;
    }

    private class LanguageTable {
        LanguageTable(int id) {
            this.id = id;
        }

        public int id;

        public String[] strings = null;
    }

	/**
	 * languageNames, leftToRight, cjkFont, wrapWidths and checksums are all indexed by language id
	 * and must each keep 10 entries in the same order.
	 */
	private static final String languageNames[] = { "English", "Portuguese",
        "Spanish", "French", "German", "Arabic", "Hebrew", "Chinese",
        "Japanese", "Russian" };

    private static final boolean leftToRight[] = { true, true, true, true, true,
        false, false, true, true, true };

    private static final boolean cjkFont[] = { false, false, false, false, false,
        false, false, true, true, false };

    private static final String[] languageCodes = { "en", "pt", "es", "fr",
        "de", "ar", "he", "iw", "zh", "ja", "ru" };
    
    /**
     * Must stay parallel to languageCodes, one id per code.
     */
    private static final int languageIds[] = { 
    // language id for each code
        0, 1, 2, 3, 4, 5, 6, 6, 7, 8, 9 
    };
	private static final int[] wrapWidths = {
	       0,0,0,0,0,0,0,16,18,0
	};
	private static final String[] checksums = {

	        "40ed0c1a7be00d3e75a003d07c09c94b",
	        "60c171b8e20ec09ec92ee5061edc0ca1",
	        "99fa22ea52855170297fe3982e915af2",
	        "2d3361906f2e0429478a8f7c83228417",
	        "8ff0efba7248516682c9493dc637e0df",
	        "90155610b33c1e85c2021ae36042180c",
	        "6f09a502d514bf4758eabdbc9c57c5c3",
	        "5e817d5fff24fe68562973e0f95ee60d",
	        "8ef211a9e3c3e8f2de89c6d0d8df4b61",
	        "ed31776f4de0736c9586c59f6e368226"
	};
	

    private LanguageTable[] tables = null;
    private LanguageTable current = null;
    private boolean isLeftToRight = false;
    private boolean isCjk = false;
}
