package welvevia.android.bullseyegame.render;

/**
 * Token colours and number labels, indexed by colour and number index. Codes hold up to 15
 * symbols, so each table has 15 entries.
 */
public final class Palette {
    /** Colour strings for Color.parseColor, one per colour index. */
    public static final String[] colors = {
            "#E53935", "#1E88E5", "#43A047", "#FDD835", "#8E24AA",
            "#FB8C00", "#00ACC1", "#D81B60", "#7CB342", "#5E35B1",
            "#6D4C41", "#F5F5F5", "#546E7A", "#00897B", "#C0CA33" };

    /** Labels of the number tokens, one per number index. */
    public static final String[] labels = {
            "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
}
