package welvevia.android.bullseyegame.logic;

/**
 * Holds the results of each guess including exact matches and all the different rankings of secondary 
 * position/color combinations.  Secondary matches include:
 *  <ul>
 *  <li>firstMisplaced:  number of pegs matching the first secret in position but not the second secret</li>
 *  <li>secondMisplaced:  number of pegs matching the second secret in position but not the first secret</li>
 *  <li>firstColorMatches: number of pegs matching first secret in color but not position</li>
 *  <li>secondColorMatches: number of pegs matching second secret in color but not position</li>
 *  </ul>
 *  
 *  Only firstColorMatches is counted on single secret game modes; the other secondary matches occur on
 *  the double secret game modes.
 */
public class Guess {
    int[] colors = null;
    int[] secondColors = null;
    int exactMatches = 0;
    int firstMisplaced = 0;
    int secondMisplaced = 0;
    int firstColorMatches = 0;
    int secondColorMatches = 0;

    /**
     * Compares a candidate with this stored guess peg by peg. The stored colors must be at least
     * as long as the candidate, and secondColors is read only when newGuess2 is non-null, so both
     * guesses must come from the same game mode.
     */
    boolean matches(int[] newGuess, int[] newGuess2) {

        for (int i=0; i<newGuess.length; ++i) {
            if (newGuess[i] != colors[i]) return false;
        }

        if (newGuess2 != null) {
            for (int i=0; i<newGuess2.length; ++i) {
                if (newGuess2[i] != secondColors[i]) return false;
            }
        }
        return true;
    }
}
