/*
 * Runs the rounds of a wheel-and-letters word game without touching the UI. The constructor copies
 * and shuffles the repository's entries, and startNewGame resets score and round before setupRound
 * draws the next word. Phase gates every action: spinWheel needs READY, chooseLetter needs LETTER,
 * guessWord accepts either, and nextRound needs ROUND_OVER, turning into GAME_OVER after
 * MAX_ROUNDS. Spins, letters and guesses share pendingPoints, score, the revealed array (one flag
 * per word character) and usedLetters, and each action rewrites message for the screen to show.
 */
package cloud.tellevel.polechudes.game;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * Движок раунда классической игры «Поле чудес».
 *
 * <p>Класс содержит только правила и состояние игры и не обращается к Android UI.
 */
public final class GameEngine {

    /** Стандартное число игровых попыток классического раунда. */
    public static final int MAX_ATTEMPTS = 3;

    /** Бонус за открытие всего слова; столько же начисляется за сектор «Приз». */
    public static final int COMPLETE_WORD_BONUS = 500;

    /** Бонус за угадывание слова целиком. */
    public static final int WORD_GUESS_BONUS = 1000;

    /** Количество классических раундов в партии. */
    public static final int MAX_ROUNDS = 3;

    /** Русский алфавит без Ё. */
    public static final String ALPHABET = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";

    /**
     * Each public action checks the current phase first and refuses to act in the wrong one, so
     * the UI can call freely and read getMessage for the reason.
     */
    public enum Phase {
        /** Игрок должен повернуть барабан. */
        READY,
        /** Получен сектор очков; следующий шаг — выбор буквы. */
        LETTER,
        /** Раунд завершён; игрок должен перейти дальше. */
        ROUND_OVER,
        /** Три раунда партии завершены. */
        GAME_OVER
    }

    /** Результат поворота барабана. */
    public static final class SpinResult {
        /**
         * Set to -1 when the spin was refused; the sector is then the previous one, which may be
         * null.
         */
        private final int sectorIndex;
        private final WheelSector sector;
        private final Phase phase;
        private final String message;

        private SpinResult(int sectorIndex, WheelSector sector, Phase phase, String message) {
            this.sectorIndex = sectorIndex;
            this.sector = sector;
            this.phase = phase;
            this.message = message;
        }

        public int getSectorIndex() {
            return sectorIndex;
        }

        public WheelSector getSector() {
            return sector;
        }

        public Phase getPhase() {
            return phase;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * A private copy, so shuffling reorders only the engine's list and not the repository's.
     */
    private final List<WordEntry> words;
    private final Random random;

    private Phase phase;
    private int round;
    private int score;
    /**
     * Score carried in from earlier rounds; BANKRUPT resets score to it, dropping everything
     * gained this round, prize bonuses included.
     */
    private int roundStartScore;
    /**
     * Cursor into the shuffled list, so no word repeats until every entry has been used once.
     */
    private int nextWordIndex;
    private int attempts;
    /**
     * Points per occurrence from the last POINTS sector, held between the spin and the letter and
     * cleared on any miss or other sector.
     */
    private int pendingPoints;
    private int lastSectorIndex;
    private boolean lastRoundWon;

    private WordEntry entry;
    private boolean[] revealed;
    private final Set<Character> usedLetters = new LinkedHashSet<Character>();
    private WheelSector sector;
    private String message;

    public GameEngine(WordRepository repository, Random random) {
        if (repository == null) throw new IllegalArgumentException("repository == null");
        if (random == null) throw new IllegalArgumentException("random == null");
        this.random = random;
        // The repository must hold at least one entry: with none, setupRound fails on
        // words.get(0).
        this.words = new ArrayList<WordEntry>(repository.getEntries());
        Collections.shuffle(words, random);
        startNewGame();
    }

    public void startNewGame() {
        round = 1;
        score = 0;
        roundStartScore = 0;
        nextWordIndex = 0;
        Collections.shuffle(words, random);
        setupRound();
    }

    private void setupRound() {
        // When the list runs out it is reshuffled and reused; with two words and three rounds,
        // round three draws from a fresh order and may repeat a word.
        if (nextWordIndex >= words.size()) {
            Collections.shuffle(words, random);
            nextWordIndex = 0;
        }
        entry = words.get(nextWordIndex);
        nextWordIndex++;
        revealed = new boolean[entry.getWord().length()];
        usedLetters.clear();
        attempts = MAX_ATTEMPTS;
        phase = Phase.READY;
        sector = null;
        lastSectorIndex = -1;
        pendingPoints = 0;
        lastRoundWon = false;
        // Taken after the previous rounds' points are counted, so a later bankrupt cannot wipe
        // them.
        roundStartScore = score;
        message = "Раунд " + round + ". " + entry.getCategory() + ". " +
            entry.getClue() + " В слове " + entry.getWord().length() +
            " букв. Крутите барабан.";
    }

    /**
     * Повернуть барабан.
     */
    public SpinResult spinWheel() {
        // A refused spin changes no state and reports index -1.
        if (phase != Phase.READY) {
            return new SpinResult(-1, sector, phase, "Сейчас нельзя крутить барабан.");
        }

        // Uniform pick over all sectors; the index goes back to the caller so the wheel can be
        // drawn landing on it.
        int index = random.nextInt(WheelSector.ALL.size());
        sector = WheelSector.ALL.get(index);
        lastSectorIndex = index;

        switch (sector.getType()) {
            case BANKRUPT:
                pendingPoints = 0;
                // Example: 300 points before the round plus 450 earned in it gives 750, and
                // bankrupt brings it back to 300.
                score = roundStartScore;
                loseAttempt("Банкрот! Очки текущего раунда сгорели. ");
                break;
            case SKIP:
                pendingPoints = 0;
                loseAttempt("Пропуск хода. ");
                break;
            case PRIZE:
                pendingPoints = 0;
                // The prize goes straight into score and costs no attempt.
                score += COMPLETE_WORD_BONUS;
                // Призовой сектор не отнимает попытку: игрок снова крутит барабан.
                phase = Phase.READY;
                message = "Приз! Плюс " + COMPLETE_WORD_BONUS + " очков. Крутите барабан снова.";
                break;
            case CHANCE:
                pendingPoints = 0;
                // Opens every occurrence of one closed letter; 0 means nothing was left closed.
                char open = revealRandomLetter();
                if (open == 0) {
                    phase = Phase.READY;
                    message = "Шанс! Открывать уже нечего. Крутите снова.";
                } else if (isWordComplete()) {
                    winRound(COMPLETE_WORD_BONUS, "Шанс! Открыта буква " + open + ".");
                } else {
                    phase = Phase.READY;
                    message = "Шанс! Открыта буква " + open +
                        ". Крутите барабан снова.";
                }
                break;
            case POINTS:
                // Points are not awarded yet; chooseLetter multiplies them by the hits.
                pendingPoints = sector.getPoints();
                phase = Phase.LETTER;
                message = "Выпало " + sector.getLabel() + " очков. Назовите букву.";
                break;
            default:
                throw new IllegalStateException("Unknown sector: " + sector.getType());
        }
        return new SpinResult(index, sector, phase, message);
    }

    /**
     * Назвать букву после поворота барабана.
     */
    public boolean chooseLetter(char requestedLetter) {
        // Returns false only for refused input (wrong phase, non-Russian or repeated letter),
        // which costs nothing; a miss still returns true.
        if (phase != Phase.LETTER) {
            message = "Сначала крутите барабан.";
            return false;
        }
        char letter = normalizeLetter(requestedLetter);
        if (letter == 0) {
            message = "Назовите русскую букву.";
            return false;
        }
        if (usedLetters.contains(letter)) {
            message = "Буква " + letter + " уже называлась. Выберите другую.";
            return false;
        }

        int occurrences = 0;
        // The letter is upper case with Ё folded to Е, so only word characters in that form can
        // match.
        for (int i = 0; i < entry.getWord().length(); i++) {
            if (entry.getWord().charAt(i) == letter) {
                revealed[i] = true;
                occurrences++;
            }
        }
        usedLetters.add(letter);

        if (occurrences == 0) {
            loseAttempt("Буквы " + letter + " нет. ");
            return true;
        }

        // Example: a 300 sector and a letter found twice earns 600.
        int earned = pendingPoints * occurrences;
        score += earned;
        pendingPoints = 0;
        if (isWordComplete()) {
            winRound(COMPLETE_WORD_BONUS, "Есть! Буква " + letter +
                " встречается " + occurrences + " раз. Плюс "
                + earned + " очков.");
        } else {
            phase = Phase.READY;
            message = "Есть! Буква " + letter + " встречается " + occurrences +
                " раз. Плюс " + earned + " очков. Крутите барабан.";
        }
        return true;
    }

    /** Попытаться угадать слово целиком. */
    public boolean guessWord(String guess) {
        // Returns true only for a correct guess; a wrong guess also returns false but, unlike
        // empty input, costs an attempt.
        if (phase != Phase.READY && phase != Phase.LETTER) {
            message = "Сейчас нельзя угадывать слово.";
            return false;
        }
        String normalized = normalizeWord(guess);
        if (normalized.isEmpty()) {
            message = "Введите слово.";
            return false;
        }
        // Spaces and case do not matter: "мо локо" becomes "МОЛОКО" before the comparison.
        if (normalized.equals(entry.getWord())) winRound(WORD_GUESS_BONUS, "Верно!");
        else {
            pendingPoints = 0;
            loseAttempt("Неверное слово. ");
            return false;
        }
        return true;
    }

    public boolean nextRound() {
        // On the last round this sets GAME_OVER and returns false, so callers must check
        // isGameOver; after that, only startNewGame restarts play.
        if (phase != Phase.ROUND_OVER) return false;
        if (round >= MAX_ROUNDS) {
            phase = Phase.GAME_OVER;
            message = "Игра окончена. Ваш счёт: " + score + ".";
            return false;
        }
        round++;
        setupRound();
        return true;
    }

    private void loseAttempt(String reason) {
        // With MAX_ATTEMPTS at 3 the third loss ends the round, reveals the word and clamps
        // attempts at 0.
        attempts--;
        pendingPoints = 0;
        if (attempts <= 0) {
            attempts = 0;
            revealAll();
            phase = Phase.ROUND_OVER;
            lastRoundWon = false;
            message = reason + "Попытки закончились. Слово: " +
                entry.getWord() + ". Раунд проигран.";
            return;
        }
        phase = Phase.READY;
        message = reason + "Осталось попыток: " + attempts +
            ". Крутите барабан.";
    }

    private void winRound(int points, String successMessage) {
        // The bonus adds to points already earned: a 200 sector letter found once that completes
        // the word gives 200 and then 500.
        score += points;
        revealAll();
        pendingPoints = 0;
        phase = Phase.ROUND_OVER;
        lastRoundWon = true;
        message = successMessage + " Слово: " + entry.getWord() +
            ". Плюс " + points + " очков. Раунд пройден!";
    }

    /**
     * Picks a closed position uniformly, so a letter with more closed positions is more likely;
     * the letter joins usedLetters so it cannot be named again for points.
     */
    private char revealRandomLetter() {
        List<Integer> closed = new ArrayList<Integer>();
        for (int i = 0; i < entry.getWord().length(); i++) {
            if (!revealed[i]) closed.add(i);
        }
        if (closed.isEmpty()) return 0;
        int hit = closed.get(random.nextInt(closed.size()));
        char letter = entry.getWord().charAt(hit);
        for (int i = 0; i < entry.getWord().length(); i++) {
            if (entry.getWord().charAt(i) == letter) revealed[i] = true;
        }
        usedLetters.add(letter);
        return letter;
    }

    private void revealAll() {
        for (int i = 0; i < revealed.length; i++) revealed[i] = true;
    }

    private boolean isWordComplete() {
        for (boolean open : revealed) if (!open) return false;
        return true;
    }

    /**
     * Returns 0 for anything outside ALPHABET after upper-casing, including Latin letters and
     * digits.
     */
    public static char normalizeLetter(char value) {
        char upper = Character.toUpperCase(value);
        if (upper == 'Ё') upper = 'Е';
        return ALPHABET.indexOf(upper) >= 0 ? upper : 0;
    }

    /**
     * Null becomes the empty string, which guessWord rejects; only case, Ё and whitespace are
     * normalized, other characters pass through.
     */
    public static String normalizeWord(String value) {
        if (value == null) return "";
        return value.toUpperCase(Locale.ROOT)
            .replace('Ё', 'Е')
            // Игровое слово ищется сплошной строкой; пробелы в ответе не важны.
            .replaceAll("\\s+", "");
    }

    public Phase getPhase() { return phase; }
    public int getRound() { return round; }
    public int getScore() { return score; }
    public int getAttempts() { return attempts; }
    public boolean isLastRoundWon() { return lastRoundWon; }
    public boolean isGameOver() { return phase == Phase.GAME_OVER; }
    public String getCategory() { return entry.getCategory(); }
    public String getClue() { return entry.getClue(); }
    public String getWord() { return entry.getWord(); }
    public int getWordLength() { return entry.getWord().length(); }

    public boolean isRevealed(int index) {
        // An out-of-range index reads as closed rather than throwing.
        return index >= 0 && index < revealed.length && revealed[index];
    }
    /**
     * A copy, so callers cannot open letters by writing into it.
     */
    public boolean[] getRevealed() { return revealed.clone(); }

    /**
     * Example: КОТ with О opened gives "• О •".
     */
    public String getMaskedWord() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < entry.getWord().length(); i++) {
            if (i > 0) sb.append(' ');
            sb.append(revealed[i] ? entry.getWord().charAt(i) : '•');
        }
        return sb.toString();
    }

    /**
     * Distinct opened letters in word order: МОЛОКО with О and К open gives "О, К".
     */
    public String getRevealedLettersText() {
        Set<Character> shown = new LinkedHashSet<Character>();
        for (int i = 0; i < entry.getWord().length(); i++) {
            if (revealed[i]) shown.add(entry.getWord().charAt(i));
        }
        StringBuilder sb = new StringBuilder();
        for (char letter : shown) {
            if (sb.length() > 0) sb.append(", ");
            sb.append(letter);
        }
        return sb.toString();
    }

    public boolean isLetterUsed(char requested) {
        char normalized = normalizeLetter(requested);
        return normalized != 0 && usedLetters.contains(normalized);
    }

    /**
     * Letters joined without separators in the order they were named or opened by a chance sector.
     */
    public String getUsedLettersText() {
        StringBuilder sb = new StringBuilder();
        for (char letter : usedLetters) sb.append(letter);
        return sb.toString();
    }

    public WheelSector getSector() { return sector; }
    public int getLastSectorIndex() { return lastSectorIndex; }
    public int getPendingPoints() { return pendingPoints; }
    /**
     * Never returns null, so the UI can display it directly.
     */
    public String getMessage() { return message == null ? "" : message; }
}
