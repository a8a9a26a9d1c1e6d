/*
 * Holds one puzzle entry (category, clue and answer word), normalizing the word once at
 * construction.
 */
package cloud.tellevel.polechudes.game;

import java.util.Locale;

public final class WordEntry {
    private final String category;
    private final String clue;
    private final String word;

    public WordEntry(String category, String clue, String rawWord) {
        this.category = category;
        this.clue = clue;
        // Trimming and upper-casing with Locale.ROOT turn " кот " into "КОТ" whatever the default
        // locale is; a null rawWord throws NullPointerException.
        this.word = rawWord.trim().toUpperCase(Locale.ROOT);
    }

    public String getCategory() { return category; }
    public String getClue() { return clue; }
    public String getWord() { return word; }
}
