/*
 * Robolectric tests that drive the main activity through its views and dialogs, much as a player
 * would, and check the screens, buttons, speech and stored settings that result. Each test starts
 * the activity with launch(), which keeps the controller and activity in shared fields. Clicks,
 * dialog presses and spins queue work on the main looper, so helpers such as click and press idle
 * the looper afterwards. The wheel is random, so several tests loop, spinning or replaying rounds
 * until the case they check turns up. Settings are read back from the "polechudes" shared
 * preferences and from the speech engine shadow.
 */
package cloud.tellevel.polechudes;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cloud.tellevel.polechudes.game.WheelSector;
import cloud.tellevel.polechudes.game.WordEntry;
import cloud.tellevel.polechudes.game.WordRepository;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Replaced on every launch(); the lifecycle tests step it through pause, stop and destroy
     * before launching again.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Must be reread from the controller after a configuration change, because a new activity
     * instance takes over.
     */
    private MainActivity activity;

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /** Plays the speech engine: it starts and has a Russian voice. */
    private static TextToSpeech readyVoice() {
        // Registers ru-RU as available before onInit fires, so the activity finds its voice when
        // it sets up speech.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("ru", "RU"));
        // Takes the engine the most recent launch created; call it after launch(), or the engine
        // of an earlier activity is returned.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    private static void idle() {
        // Runs only tasks already due; delayed work such as the wheel animation stays queued until
        // idleFor moves the clock.
        shadowOf(getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Starts a spin; the looper left alone, the wheel is still turning. */
    private void startSpin() {
        activity.findViewById(R.id.btnSpin).performClick();
    }

    private void spin() {
        startSpin();
        // One second of looper time is enough for the wheel to stop and report its sector, as the
        // tests below rely on.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean enabled(int id) {
        return activity.findViewById(id).isEnabled();
    }

    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    private WordEntry entry() {
        // Finds the round's word by matching the on-screen clue against the default repository, so
        // each clue must belong to exactly one entry.
        for (WordEntry entry : WordRepository.defaultRepository().getEntries()) {
            if (entry.getClue().equals(text(R.id.tvClue))) {
                return entry;
            }
        }
        throw new AssertionError("no word has the clue shown");
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String title() {
        return ((TextView) dialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message() {
        return ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    private static <T extends View> List<T> views(Dialog dialog, Class<T> type) {
        List<T> found = new ArrayList<>();
        // Breadth-first walk from the decor view that collects every view of the given type in
        // layout order, so get(0) is the first such view in the dialog.
        List<View> queue = new ArrayList<>(List.of(dialog.getWindow().getDecorView()));
        while (!queue.isEmpty()) {
            View view = queue.remove(0);
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                queue.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return found;
    }

    private void guess(String value) {
        click(R.id.btnGuess);
        // Fills the dialog's first EditText; the guess dialog is expected to hold only one.
        views(dialog(), EditText.class).get(0).setText(value);
        press(BUTTON_POSITIVE);
    }

    private void assertHomeShown() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.homeScreen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.gameScreen).getVisibility());
    }

    private static boolean dialogShowsText(String text) {
        return views(dialog(), TextView.class).stream()
                .anyMatch(view -> view.getText().toString().equals(text));
    }

    /** Spins until a letter is due; false when the round ends first. */
    private boolean spinToLetterTurn() {
        // Keeps spinning while the letter button stays off: a non-point sector puts the spin
        // button back, and both off means the round ended on a Bankrupt or Skip.
        while (!enabled(R.id.btnLetter)) {
            if (!enabled(R.id.btnSpin)) {
                return false;
            }
            spin();
        }
        return true;
    }

    /** Leaves a finished round: on to the next one, or from the final results to a new game. */
    private static void leaveRound() {
        // The first press closes the round result; if another dialog is still showing, it is the
        // game-over dialog, whose positive button starts a new game.
        press(BUTTON_POSITIVE);
        if (dialog().isShowing()) {
            press(BUTTON_POSITIVE);
        }
    }

    @Test
    public void startsOnTheHomeScreen() {
        launch();
        assertHomeShown();
    }

    @Test
    public void playOpensRoundOneWithTheWordHidden() {
        launch();
        click(R.id.btnHomePlay);

        assertEquals(View.GONE, activity.findViewById(R.id.homeScreen).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameScreen).getVisibility());
        // Round 1 of 3, a score of 0 and 3 attempts.
        assertEquals(string(R.string.round_fmt, 1, 3), text(R.id.tvRound));
        assertEquals(string(R.string.score_fmt, 0), text(R.id.tvScore));
        assertEquals(string(R.string.attempts_fmt, 3), text(R.id.tvAttempts));
        WordEntry entry = entry();
        assertEquals(string(R.string.category_fmt, entry.getCategory()), text(R.id.tvCategory));
        // The board announces only the word's length, because no letter is open yet.
        assertEquals(string(R.string.word_board_empty, entry.getWord().length()),
                activity.findViewById(R.id.wordView).getContentDescription());
        assertTrue(enabled(R.id.btnSpin));
        assertTrue(enabled(R.id.btnGuess));
        assertFalse(enabled(R.id.btnLetter));
    }

    @Test
    public void spinDisablesTheButtonsUntilTheWheelStops() {
        launch();
        click(R.id.btnHomePlay);
        startSpin();

        assertFalse(enabled(R.id.btnSpin));
        assertFalse(enabled(R.id.btnLetter));
        assertFalse(enabled(R.id.btnGuess));
        assertEquals(string(R.string.spinning), text(R.id.tvStatus));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Finds the landed sector by matching its formatted label against the sector text.
        WheelSector sector = WheelSector.ALL.stream()
                .filter(s -> string(R.string.sector_fmt, s.getLabel()).equals(text(R.id.tvSector)))
                .findFirst().orElseThrow();
        assertNotEquals(string(R.string.spinning), text(R.id.tvStatus));
        // Only a point sector names its label in the status and moves the turn to a letter; any
        // other sector gives the spin back.
        assertEquals(sector.isPoints(), text(R.id.tvStatus).contains(sector.getLabel()));
        assertEquals(sector.isPoints(), enabled(R.id.btnLetter));
        assertEquals(!sector.isPoints(), enabled(R.id.btnSpin));
        assertTrue(enabled(R.id.btnGuess));
    }

    // The wheel is random: the test spins until a letter is due, names one missing letter first,
    // then the word's own letters, and plays on into the next round when one ends otherwise.
    @Test
    public void lettersOpenTheWordAndTheLastOneEndsTheRound() {
        launch();
        click(R.id.btnHomePlay);
        // Letters already named this round, used below to check that the grid greys them out;
        // cleared whenever a new round begins.
        List<Character> named = new ArrayList<>();
        boolean missed = false;
        boolean sawUsed = false;
        while (true) {
            if (!spinToLetterTurn()) {
                leaveRound();
                named.clear();
                continue;
            }
            String word = entry().getWord();
            String score = text(R.id.tvScore);
            String attempts = text(R.id.tvAttempts);
            click(R.id.btnLetter);
            GridLayout grid = views(dialog(), GridLayout.class).get(0);
            // The grid holds one button per letter of the alphabet, 32 in all.
            assertEquals(32, grid.getChildCount());
            List<MaterialButton> free = new ArrayList<>();
            List<MaterialButton> absent = new ArrayList<>();
            for (int i = 0; i < grid.getChildCount(); i++) {
                MaterialButton button = (MaterialButton) grid.getChildAt(i);
                char letter = button.getText().charAt(0);
                if (named.contains(letter)) {
                    sawUsed = true;
                    assertFalse(button.isEnabled());
                    // A used letter is disabled, dimmed to alpha 0.35 and announced as used.
                    assertEquals(0.35f, button.getAlpha(), 0f);
                    assertEquals(string(R.string.letter_used, String.valueOf(letter)),
                            button.getContentDescription());
                }
                if (button.isEnabled()) {
                    (word.indexOf(letter) >= 0 ? free : absent).add(button);
                }
            }
            // The first pick is a letter missing from the word, to check the miss; after that,
            // picks are always letters the word contains.
            MaterialButton pick = missed ? free.get(0) : absent.get(0);
            char letter = pick.getText().charAt(0);
            pick.performClick();
            idle();
            named.add(letter);
            if (!missed) {
                missed = true;
                // A miss leaves the score unchanged and costs an attempt.
                assertEquals(score, text(R.id.tvScore));
                assertNotEquals(attempts, text(R.id.tvAttempts));
                continue;
            }
            // When only one free letter was left, the pick opened the whole word and the round is
            // won.
            if (free.size() == 1) {
                assertEquals(string(R.string.round_win_title), title());
                // Ends only after a round that showed a used letter greyed out; otherwise plays on
                // into the next round.
                if (sawUsed) {
                    return;
                }
                leaveRound();
                named.clear();
                continue;
            }
            String board = activity.findViewById(R.id.wordView).getContentDescription().toString();
            // Reads the board after its colon and checks that the opened letter now appears there.
            assertTrue(board.substring(board.indexOf(':')).contains(String.valueOf(letter)));
            assertNotEquals(score, text(R.id.tvScore));
            // A hit adds points and costs no attempt.
            assertEquals(attempts, text(R.id.tvAttempts));
        }
    }

    @Test
    public void guessDialogRejectsBlankCostsAnAttemptWhenWrongAndWinsWhenRight() {
        launch();
        click(R.id.btnHomePlay);
        click(R.id.btnGuess);
        AlertDialog guess = dialog();
        // A blank guess keeps the dialog open and shows an error instead of costing an attempt.
        views(guess, EditText.class).get(0).setText("   ");
        press(BUTTON_POSITIVE);
        assertTrue(guess.isShowing());
        assertEquals(string(R.string.word_empty), views(guess, TextInputLayout.class).get(0).getError());

        // A wrong word closes the dialog and drops attempts from 3 to 2.
        views(guess, EditText.class).get(0).setText("ЪЪЪ");
        press(BUTTON_POSITIVE);
        assertFalse(guess.isShowing());
        assertEquals(string(R.string.attempts_fmt, 2), text(R.id.tvAttempts));

        // The right word is accepted in lower case, with е written as ё and padded with spaces; a
        // word guess puts the score at 1000.
        guess(" " + entry().getWord().toLowerCase(Locale.ROOT).replace('е', 'ё') + " ");
        assertEquals(string(R.string.score_fmt, 1000), text(R.id.tvScore));
        assertEquals(string(R.string.round_win_title), title());
    }

    @Test
    public void resultsLeadThroughThreeRoundsToGameOver() {
        launch();
        click(R.id.btnHomePlay);
        for (int round = 1; round <= 3; round++) {
            String word = entry().getWord();
            guess(word);
            // Each right guess adds 1000, so the message after round 2 reports a total of 2000.
            assertEquals(string(R.string.round_result_fmt, word, 1000 * round), message());
            assertEquals(string(round < 3 ? R.string.next_round : R.string.show_results),
                    dialog().getButton(BUTTON_POSITIVE).getText().toString());
            press(BUTTON_POSITIVE);
            if (round < 3) {
                assertEquals(string(R.string.round_fmt, round + 1, 3), text(R.id.tvRound));
                assertNotEquals(word, entry().getWord());
            }
        }
        assertEquals(string(R.string.game_over_title), title());
        assertEquals(string(R.string.game_over_fmt, 3000), message());

        // The game-over positive button starts a new game at round 1 with a score of 0.
        press(BUTTON_POSITIVE);
        assertEquals(string(R.string.round_fmt, 1, 3), text(R.id.tvRound));
        assertEquals(string(R.string.score_fmt, 0), text(R.id.tvScore));
        for (int round = 1; round <= 3; round++) {
            guess(entry().getWord());
            press(BUTTON_POSITIVE);
        }
        // After a second full game, the negative button on the game-over dialog goes back to the
        // home screen.
        press(BUTTON_NEGATIVE);
        assertHomeShown();
    }

    @Test
    public void rulesOpenWithTheRulesText() {
        launch();
        click(R.id.btnHomeRules);
        assertTrue(dialog().isShowing());
        assertEquals(string(R.string.rules_title), title());
        assertTrue(dialogShowsText(string(R.string.rules_text)));
    }

    @Test
    public void settingsStoreEachChangeApplyItAndComeBackOnTheNextLaunch() {
        launch();
        TextToSpeech tts = readyVoice();
        // Settings are stored in the "polechudes" preferences under the "rate" and "voice" keys.
        SharedPreferences preferences = activity.getSharedPreferences("polechudes", 0);
        click(R.id.btnHomeSettings);
        MaterialSwitch voice = views(dialog(), MaterialSwitch.class).get(0);
        SeekBar rate = views(dialog(), SeekBar.class).get(0);
        assertTrue(voice.isChecked());
        assertEquals(50, rate.getProgress());

        // Each change is stored and applied at once: slider progress 80 becomes a stored rate of
        // 130, which is shown in the dialog and set in the engine's parameters.
        rate.setProgress(80);
        assertEquals(130, preferences.getInt("rate", 0));
        assertTrue(dialogShowsText(string(R.string.speech_rate_fmt, 130)));
        assertEquals(130, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt("rate"));

        voice.setChecked(false);
        assertFalse(preferences.getBoolean("voice", true));
        voice.setChecked(true);
        // Turning the voice back on speaks a confirmation through the engine.
        assertEquals("Озвучка включена.", shadowOf(tts).getLastSpokenText());
        voice.setChecked(false);

        // Destroying the activity and launching again checks that the stored settings are read
        // back into both the dialog and the new engine.
        controller.pause().stop().destroy();
        launch();
        tts = readyVoice();
        click(R.id.btnHomeSettings);
        assertFalse(views(dialog(), MaterialSwitch.class).get(0).isChecked());
        assertEquals(80, views(dialog(), SeekBar.class).get(0).getProgress());
        assertEquals(130, ReflectionHelpers.<Bundle>getField(tts, "mParams").getInt("rate"));
        click(R.id.btnHomePlay);
        // With the voice off, starting a round speaks nothing.
        assertNull(shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void backShowsHomeAndStopsTheSpinThenFinishesFromHome() {
        launch();
        click(R.id.btnHomePlay);
        startSpin();
        // Leaving the game mid-spin cancels the wheel: a second later the status still shows the
        // spinning text, because the spin never landed.
        click(R.id.btnBack);
        assertHomeShown();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(string(R.string.spinning), text(R.id.tvStatus));

        click(R.id.btnHomePlay);
        startSpin();
        // Back on the game screen returns home without finishing; a second back press from home
        // finishes the activity.
        activity.onBackPressed();
        assertHomeShown();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void statusAndResultsAreSpokenUnlessTouchExplorationTurnsTheVoiceOff() {
        launch();
        TextToSpeech tts = readyVoice();
        click(R.id.btnHomePlay);
        assertEquals(text(R.id.tvStatus), shadowOf(tts).getLastSpokenText());
        for (int round = 1; round <= 3; round++) {
            guess(entry().getWord());
            // A round result is spoken as the dialog title and message joined by ". ".
            assertEquals(title() + ". " + message(), shadowOf(tts).getLastSpokenText());
            press(BUTTON_POSITIVE);
        }
        assertEquals(title() + ". " + message(), shadowOf(tts).getLastSpokenText());

        controller.pause().stop().destroy();
        // With touch exploration on and no voice setting stored, the next launch starts silent.
        shadowOf(activity.getSystemService(AccessibilityManager.class)).setTouchExplorationEnabled(true);
        launch();
        tts = readyVoice();
        click(R.id.btnHomePlay);
        assertNull(shadowOf(tts).getLastSpokenText());

        controller.pause().stop().destroy();
        // An explicitly stored voice setting of true brings speech back on the next launch.
        activity.getSharedPreferences("polechudes", 0).edit().putBoolean("voice", true).commit();
        launch();
        tts = readyVoice();
        click(R.id.btnHomePlay);
        assertEquals(text(R.id.tvStatus), shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void stopCutsTheSpinAndDestroyShutsSpeechDown() {
        launch();
        // Speech is never brought to onInit here; the test needs only the shutdown on destroy.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(R.id.btnHomePlay);
        startSpin();

        // Stopping mid-spin settles the wheel at once: the status leaves the spinning text,
        // guessing is on, and exactly one of spin or letter is enabled.
        controller.pause().stop();
        assertNotEquals(string(R.string.spinning), text(R.id.tvStatus));
        assertTrue(enabled(R.id.btnGuess));
        assertNotEquals(enabled(R.id.btnSpin), enabled(R.id.btnLetter));

        controller.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    // With one attempt left, a Bankrupt or Skip cut short by onStop ends the round: its result
    // must show on return, or the round is stuck with every button off.
    @Test
    public void aRoundEndedByASpinCutShortShowsItsResultOnReturn() {
        launch();
        click(R.id.btnHomePlay);
        while (true) {
            // Two wrong guesses leave one attempt, so a Bankrupt or Skip on the next spin ends the
            // round.
            guess("ЪЪЪ");
            guess("ЪЪЪ");
            startSpin();
            // Interrupts the spin with onStop and then returns to the activity before the wheel
            // could finish.
            controller.pause().stop().restart().resume();
            idle();
            // Guessing still on means the sector did not end the round; that round is won and
            // left, and the loop tries again.
            if (enabled(R.id.btnGuess)) {
                guess(entry().getWord());
                leaveRound();
                continue;
            }
            assertTrue(dialog().isShowing());
            assertEquals(string(R.string.round_lose_title), title());
            return;
        }
    }

    @Test
    public void turningTheScreenKeepsTheGame() {
        launch();
        click(R.id.btnHomePlay);
        guess("ЪЪЪ");
        String clue = text(R.id.tvClue);

        // Switches to landscape so the controller recreates the activity, which must keep the
        // clue, the screen and the spent attempt.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gameScreen).getVisibility());
        assertEquals(clue, text(R.id.tvClue));
        assertEquals(string(R.string.attempts_fmt, 2), text(R.id.tvAttempts));
    }
}
