/*
 * Unit tests for the game engine's rules, fed scripted wheel results so every spin lands on a
 * known sector. Each engine plays a one-word repository, so every round uses the same word, and
 * the tests step through spins, letters and word guesses to check score, attempts, phase, round
 * count and the masked word. A final test uses seeded randoms over two words to check that a word
 * does not come back until the list is used up.
 */
package cloud.tellevel.polechudes.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import cloud.tellevel.polechudes.game.GameEngine.Phase;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Random;

import org.junit.Test;

public class GameEngineTest {

    // Sector indices in WheelSector.ALL: 0..7 are 100..800 points, then Prize, Chance, Bankrupt, Skip.
    private static final int P100 = 0, P300 = 2, PRIZE = 8, CHANCE = 9, BANKRUPT = 10, SKIP = 11;

    /** Hands out the scripted values in turn, then zeros. */
    private static final class ScriptedRandom extends Random {
        /**
         * Values handed out in order by nextInt, whatever bound is asked for; once the script is
         * used up, every call returns 0.
         */
        private final Deque<Integer> script = new ArrayDeque<>();

        ScriptedRandom(Integer... values) {
            script.addAll(Arrays.asList(values));
        }

        @Override
        public int nextInt(int bound) {
            return script.isEmpty() ? 0 : script.poll();
        }
    }

    /**
     * The repository holds a single entry, so every round's word is the one passed in.
     */
    private static GameEngine engine(String word, Integer... script) {
        WordRepository words = new WordRepository(List.of(new WordEntry("Категория", "Подсказка", word)));
        return new GameEngine(words, new ScriptedRandom(script));
    }

    @Test
    public void eachSectorHasItsEffect() {
        // Spins land on 300, then Prize, then Chance; the 0 is for the Chance spin, and Skip is
        // last.
        GameEngine engine = engine("КОЛОБОК", P300, PRIZE, CHANCE, 0, SKIP);

        assertEquals(P300, engine.spinWheel().getSectorIndex());
        assertEquals(Phase.LETTER, engine.getPhase());
        // A spin while a letter is due is refused with -1 and does not use up the scripted Prize.
        assertEquals(-1, engine.spinWheel().getSectorIndex());
        assertTrue(engine.chooseLetter('К'));
        // К appears twice in КОЛОБОК, so a 300 sector scores 600.
        assertEquals(600, engine.getScore());

        engine.spinWheel();
        // Prize adds 500 (600 to 1100), gives the turn back to spinning and costs no attempt.
        assertEquals(1100, engine.getScore());
        assertEquals(Phase.READY, engine.getPhase());
        assertEquals(3, engine.getAttempts());

        engine.spinWheel();
        // Chance with scripted 0 opens О in every position, marks it used and leaves the score at
        // 1100.
        assertEquals("К О • О • О К", engine.getMaskedWord());
        assertTrue(engine.isLetterUsed('О'));
        assertEquals(Phase.READY, engine.getPhase());
        assertEquals(1100, engine.getScore());

        engine.spinWheel();
        // Skip costs one attempt and gives the turn back to spinning.
        assertEquals(2, engine.getAttempts());
        assertEquals(Phase.READY, engine.getPhase());

        GameEngine lucky = engine("ААА", CHANCE);
        lucky.spinWheel();
        // Chance opens every А of ААА, so the round is won with only the complete-word bonus.
        assertEquals(Phase.ROUND_OVER, lucky.getPhase());
        assertTrue(lucky.isLastRoundWon());
        assertEquals(GameEngine.COMPLETE_WORD_BONUS, lucky.getScore());
    }

    @Test
    public void bankruptRestoresTheScoreTheRoundStartedWith() {
        GameEngine engine = engine("КОТ", P300, BANKRUPT);
        // Winning round 1 by guessing the word sets the score to 1000 before round 2 starts.
        engine.guessWord("КОТ");
        engine.nextRound();
        engine.spinWheel();
        engine.chooseLetter('О');
        assertEquals(1300, engine.getScore());

        engine.spinWheel();
        // Bankrupt drops the score from 1300 back to 1000, the score round 2 began with, and costs
        // an attempt.
        assertEquals(1000, engine.getScore());
        assertEquals(2, engine.getAttempts());
        assertEquals(Phase.READY, engine.getPhase());
    }

    @Test
    public void lettersAreCheckedOnceEachAndFoldCaseAndYo() {
        GameEngine engine = engine("БЕРЕЗА", P100, P100);
        // Naming a letter before a spin is refused.
        assertFalse(engine.chooseLetter('Б'));

        engine.spinWheel();
        // Lower-case ё is folded to Е, and both Е in БЕРЕЗА score 100 each.
        assertTrue(engine.chooseLetter('ё'));
        assertEquals(200, engine.getScore());
        assertTrue(engine.isLetterUsed('Е'));

        engine.spinWheel();
        // A letter already used or not in the alphabet is refused, without changing the phase or
        // costing an attempt.
        assertFalse(engine.chooseLetter('е'));
        assertFalse(engine.chooseLetter('Q'));
        assertEquals(Phase.LETTER, engine.getPhase());
        assertEquals(3, engine.getAttempts());

        // A letter missing from the word is accepted but costs an attempt and gives the turn back
        // to spinning.
        assertTrue(engine.chooseLetter('ж'));
        assertEquals(2, engine.getAttempts());
        assertEquals(Phase.READY, engine.getPhase());
        assertEquals(200, engine.getScore());
    }

    @Test
    public void openingTheLastLetterWinsTheRoundWithTheBonus() {
        GameEngine engine = engine("ААБ", P100, P100);
        engine.spinWheel();
        engine.chooseLetter('А');
        engine.spinWheel();
        engine.chooseLetter('Б');

        // Two А at 100, then Б at 100; the last hidden letter adds the complete-word bonus.
        assertEquals(200 + 100 + GameEngine.COMPLETE_WORD_BONUS, engine.getScore());
        assertEquals(Phase.ROUND_OVER, engine.getPhase());
        assertTrue(engine.isLastRoundWon());
    }

    @Test
    public void wholeWordGuessIgnoresCaseSpacesAndYo() {
        GameEngine engine = engine("БЕРЕЗА", P300);
        // A blank guess is refused without costing an attempt.
        assertFalse(engine.guessWord("  "));
        assertEquals(3, engine.getAttempts());
        assertEquals(Phase.READY, engine.getPhase());

        engine.spinWheel();
        assertFalse(engine.guessWord("ОСИНА"));
        assertEquals(2, engine.getAttempts());
        // A wrong guess after a spin costs an attempt and drops the 300 points waiting on the
        // letter.
        assertEquals(0, engine.getPendingPoints());
        assertEquals(Phase.READY, engine.getPhase());

        assertTrue(engine.guessWord(" бер ёза "));
        // The accepted guess ignores case, spaces and ё, and the score equals the word-guess bonus
        // alone.
        assertEquals(GameEngine.WORD_GUESS_BONUS, engine.getScore());
        assertEquals(Phase.ROUND_OVER, engine.getPhase());
        // Once the round is over, further guesses are refused.
        assertFalse(engine.guessWord("БЕРЕЗА"));
    }

    @Test
    public void losingTheLastAttemptLosesTheRoundAndShowsTheWord() {
        GameEngine engine = engine("КОТ", SKIP, SKIP, SKIP);
        engine.spinWheel();
        engine.spinWheel();
        engine.spinWheel();

        assertEquals(0, engine.getAttempts());
        assertEquals(Phase.ROUND_OVER, engine.getPhase());
        assertFalse(engine.isLastRoundWon());
        // Losing the round opens every letter.
        assertEquals("К О Т", engine.getMaskedWord());
    }

    @Test
    public void theGameEndsAfterThreeRounds() {
        GameEngine engine = engine("КОТ");
        // A new round cannot start while the current round is still going.
        assertFalse(engine.nextRound());
        for (int round = 1; round <= 3; round++) {
            assertEquals(round, engine.getRound());
            assertEquals(3, engine.getAttempts());
            engine.guessWord("КОТ");
            // nextRound succeeds only after rounds 1 and 2; after round 3 the game is over, with 3
            // × 1000 points.
            assertEquals(round < 3, engine.nextRound());
        }
        assertTrue(engine.isGameOver());
        assertEquals(3000, engine.getScore());

        engine.startNewGame();
        assertEquals(1, engine.getRound());
        assertEquals(0, engine.getScore());
        assertEquals(Phase.READY, engine.getPhase());
    }

    @Test
    public void wordsRepeatOnlyOnceTheListIsUsedUp() {
        WordRepository words = new WordRepository(List.of(
                new WordEntry("Город", "Столица.", "МОСКВА"),
                new WordEntry("Дом", "Для чая.", "ЧАЙНИК")));
        // With two words and any of 20 seeds, round 2 always gets the other word, and round 3
        // still starts after both are used up.
        for (long seed = 0; seed < 20; seed++) {
            GameEngine engine = new GameEngine(words, new Random(seed));
            String first = engine.getWord();
            engine.guessWord(first);
            engine.nextRound();
            assertNotEquals(first, engine.getWord());
            engine.guessWord(engine.getWord());
            engine.nextRound();
            assertEquals(3, engine.getRound());
        }
    }
}
