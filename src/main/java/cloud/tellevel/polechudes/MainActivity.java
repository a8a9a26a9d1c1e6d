/*
 * Runs a word-guessing game driven by a wheel, switching one activity between a home view and a
 * game view. All game state lives in a GameEngine. The activity calls spinWheel, chooseLetter,
 * guessWord and nextRound on it, then redraws every label and button from its getters in
 * renderGame. Whenever an action leaves the engine in ROUND_OVER, a non-cancelable result dialog
 * appears, and its button advances the round until GAME_OVER brings up a final dialog. The flags
 * animating, gameVisible, gameOverShown and resultDialogRound stop double actions and duplicate
 * dialogs, while voice and speech-rate choices are stored in SharedPreferences and applied to a
 * Speaker.
 */
package cloud.tellevel.polechudes;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import cloud.tellevel.polechudes.game.GameEngine;
import cloud.tellevel.polechudes.game.WheelSector;
import cloud.tellevel.polechudes.game.WordRepository;
import cloud.tellevel.polechudes.ui.WheelView;
import cloud.tellevel.polechudes.ui.WordView;
import cloud.tellevel.polechudes.util.Speaker;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class MainActivity extends AppCompatActivity {

    /**
     * Preference file and keys. PREF_VOICE is written only by the settings switch, so its absence
     * means no choice has been stored yet.
     */
    private static final String PREFS = "polechudes";
    private static final String PREF_VOICE = "voice";
    private static final String PREF_RATE = "rate";

    private View homeScreen;
    private View gameScreen;

    private TextView tvRound;
    private TextView tvScore;
    private TextView tvAttempts;
    private TextView tvCategory;
    private TextView tvClue;
    private TextView tvStatus;
    private TextView tvSector;

    private WordView wordView;
    private WheelView wheelView;

    private MaterialButton btnHomePlay;
    private MaterialButton btnSpin;
    private MaterialButton btnLetter;
    private MaterialButton btnGuess;

    private GameEngine engine;
    private Speaker speaker;
    private SharedPreferences preferences;

    /**
     * True from startNewGame until showHome; the spin callback checks it, so a wheel that finishes
     * after leaving the game redraws nothing and opens no dialog.
     */
    private boolean gameVisible;
    /**
     * True while the wheel turns; spin refuses to start another, and renderGame keeps all three
     * action buttons disabled while it is set.
     */
    private boolean animating;
    /**
     * Set once per game by showGameOverDialog and cleared by startNewGame; while set, round-result
     * dialogs are suppressed too.
     */
    private boolean gameOverShown;

    // Round for which the result dialog was already shown, so it is not shown twice.
    private int resultDialogRound = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Preferences must be loaded before createSpeaker reads them, and showHome runs last
        // because it uses both the wheel view and the speaker.
        preferences = getSharedPreferences(PREFS, MODE_PRIVATE);

        bindViews();
        createSpeaker();
        bindActions();
        showHome();
    }

    private void bindViews() {
        homeScreen = findViewById(R.id.homeScreen);
        gameScreen = findViewById(R.id.gameScreen);

        tvRound = findViewById(R.id.tvRound);
        tvScore = findViewById(R.id.tvScore);
        tvAttempts = findViewById(R.id.tvAttempts);
        tvCategory = findViewById(R.id.tvCategory);
        tvClue = findViewById(R.id.tvClue);
        tvStatus = findViewById(R.id.tvStatus);
        tvSector = findViewById(R.id.tvSector);

        wordView = findViewById(R.id.wordView);
        wheelView = findViewById(R.id.wheelView);

        btnHomePlay = findViewById(R.id.btnHomePlay);
        btnSpin = findViewById(R.id.btnSpin);
        btnLetter = findViewById(R.id.btnLetter);
        btnGuess = findViewById(R.id.btnGuess);
    }

    private void createSpeaker() {
        AccessibilityManager manager =
                (AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE);
        // Voice defaults to off when touch exploration is active and on otherwise, including when
        // the accessibility service is unavailable.
        boolean touchExploration = manager != null && manager.isTouchExplorationEnabled();
        boolean defaultVoice = !touchExploration;

        boolean voiceEnabled;
        // A stored choice from the settings dialog overrides the accessibility-based default.
        if (preferences.contains(PREF_VOICE)) {
            voiceEnabled = preferences.getBoolean(PREF_VOICE, defaultVoice);
        } else {
            voiceEnabled = defaultVoice;
        }

        // Rate is a percentage defaulting to 100; it is passed as stored here, while the settings
        // dialog clamps it to 50..150.
        int ratePercent = preferences.getInt(PREF_RATE, 100);
        speaker = new Speaker(this, voiceEnabled, ratePercent);
    }

    private void bindActions() {
        btnHomePlay.setOnClickListener(view -> startNewGame());
        findViewById(R.id.btnHomeRules).setOnClickListener(view -> showRules());
        findViewById(R.id.btnHomeSettings).setOnClickListener(view -> showSettings());
        findViewById(R.id.btnBack).setOnClickListener(view -> showHome());

        btnSpin.setOnClickListener(view -> spin());
        btnLetter.setOnClickListener(view -> showLetterDialog());
        btnGuess.setOnClickListener(view -> showGuessDialog());
    }

    private void showHome() {
        gameVisible = false;
        animating = false;
        // Cancelling the wheel and clearing animating lets a later game start with usable buttons;
        // the engine is kept but no longer drawn.
        wheelView.cancelAnimation();
        speaker.stop();

        gameScreen.setVisibility(View.GONE);
        homeScreen.setVisibility(View.VISIBLE);
        btnHomePlay.requestFocus();
    }

    private void startNewGame() {
        speaker.stop();

        // Each game gets a fresh engine, and resultDialogRound goes back to -1 so the first
        // round's result dialog is not suppressed.
        engine = new GameEngine(WordRepository.defaultRepository(), new Random());
        resultDialogRound = -1;
        gameOverShown = false;
        gameVisible = true;
        animating = false;

        homeScreen.setVisibility(View.GONE);
        gameScreen.setVisibility(View.VISIBLE);

        wheelView.reset();
        renderGame(true, true);
    }

    /**
     * Redraws the whole game screen from the engine. Spin is enabled only in READY, Letter only in
     * LETTER and Guess in either, and none while animating. For example, phase LETTER with no
     * animation gives Spin off, Letter and Guess on, and focus on Letter. speakMessage reads the
     * engine message aloud, and focusAction moves focus unless the wheel is turning.
     */
    private void renderGame(boolean speakMessage, boolean focusAction) {
        if (engine == null) {
            return;
        }

        GameEngine.Phase phase = engine.getPhase();

        tvRound.setText(getString(R.string.round_fmt, engine.getRound(), GameEngine.MAX_ROUNDS));
        tvScore.setText(getString(R.string.score_fmt, engine.getScore()));
        tvAttempts.setText(getString(R.string.attempts_fmt, engine.getAttempts()));
        tvCategory.setText(getString(R.string.category_fmt, engine.getCategory()));
        tvClue.setText(engine.getClue());

        wordView.setWord(engine.getWord(), engine.getRevealed());

        tvStatus.setText(engine.getMessage());
        WheelSector sector = engine.getSector();
        // With no sector held by the engine, the idle text is shown instead of a sector label.
        tvSector.setText(sector == null
                ? getString(R.string.sector_idle)
                : getString(R.string.sector_fmt, sector.getLabel()));

        boolean canSpin = phase == GameEngine.Phase.READY;
        boolean canLetter = phase == GameEngine.Phase.LETTER;
        boolean canGuess = canSpin || canLetter;
        btnSpin.setEnabled(canSpin && !animating);
        btnLetter.setEnabled(canLetter && !animating);
        btnGuess.setEnabled(canGuess && !animating);

        if (speakMessage) {
            speaker.speak(engine.getMessage());
        }

        if (focusAction && !animating) {
            if (canSpin) {
                btnSpin.requestFocus();
            } else if (canLetter) {
                btnLetter.requestFocus();
            }
        }
    }

    /**
     * The engine decides the outcome at once in spinWheel; the wheel only animates to the chosen
     * sector. Buttons are disabled before the call so nothing can be tapped during the turn.
     */
    private void spin() {
        if (engine == null || animating || engine.getPhase() != GameEngine.Phase.READY) {
            return;
        }

        animating = true;
        btnSpin.setEnabled(false);
        btnLetter.setEnabled(false);
        btnGuess.setEnabled(false);
        tvStatus.setText(R.string.spinning);

        GameEngine.SpinResult result = engine.spinWheel();
        // A negative index means there is no sector to animate to, so the screen is redrawn
        // immediately with the engine's message.
        if (result.getSectorIndex() < 0) {
            animating = false;
            renderGame(true, true);
            return;
        }

        // After the 950 ms turn the callback clears animating, redraws and speaks the result, and
        // opens the result dialog if the spin ended the round.
        wheelView.animateTo(result.getSectorIndex(), 950L, () -> {
            if (!gameVisible) {
                return;
            }

            animating = false;
            renderGame(true, true);
            if (engine.getPhase() == GameEngine.Phase.ROUND_OVER) {
                showRoundResultDialog();
            }
        });
    }

    /**
     * Builds a six-column grid with one button per ALPHABET character. Width 0 with column weight
     * 1 splits each row equally, so 32 letters would make five full rows and two buttons in a
     * sixth.
     */
    private void showLetterDialog() {
        if (engine == null || engine.getPhase() != GameEngine.Phase.LETTER) {
            return;
        }

        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(6);
        grid.setPadding(dp(16), dp(6), dp(16), dp(6));
        LayoutInflater inflater = LayoutInflater.from(this);

        List<MaterialButton> letterButtons = new ArrayList<>();
        for (char letter : GameEngine.ALPHABET.toCharArray()) {
            MaterialButton button = (MaterialButton) inflater.inflate(
                    R.layout.item_letter,
                    grid,
                    false
            );

            GridLayout.LayoutParams params =
                    (GridLayout.LayoutParams) button.getLayoutParams();
            params.width = 0;
            params.height = dp(48);
            params.columnSpec = GridLayout.spec(GridLayout.UNDEFINED, 1f);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            button.setLayoutParams(params);

            button.setText(String.valueOf(letter));

            // Used letters are disabled, dimmed to 35% alpha and described as used for screen
            // readers.
            boolean used = engine.isLetterUsed(letter);
            button.setEnabled(!used);
            button.setAlpha(used ? 0.35f : 1f);
            button.setContentDescription(getString(
                    used ? R.string.letter_used : R.string.letter_free,
                    String.valueOf(letter)
            ));
            letterButtons.add(button);
            grid.addView(button);
        }

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        scroll.addView(grid);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.letter_title)
                .setView(scroll)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Click handlers are attached after the dialog exists because each must dismiss it. Each
        // button's letter is read back from the first character of its text.
        for (MaterialButton button : letterButtons) {
            char letter = button.getText().charAt(0);
            button.setOnClickListener(view -> {
                dialog.dismiss();
                // When chooseLetter returns false, nothing is redrawn and the dialog is simply
                // gone.
                if (engine.chooseLetter(letter)) {
                    renderGame(true, true);
                    if (engine.getPhase() == GameEngine.Phase.ROUND_OVER) {
                        showRoundResultDialog();
                    }
                }
            });
        }

        speaker.speak(getString(R.string.letter_title));
        dialog.show();
    }

    private void showGuessDialog() {
        if (engine == null) {
            return;
        }
        GameEngine.Phase phase = engine.getPhase();
        // Guessing the whole word is allowed both before a spin and while a letter is awaited.
        if (phase != GameEngine.Phase.READY && phase != GameEngine.Phase.LETTER) {
            return;
        }

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(20), dp(4), dp(20), 0);

        TextInputLayout layout = new TextInputLayout(this);
        layout.setHint(getString(R.string.word_hint));
        TextInputEditText input = new TextInputEditText(layout.getContext());
        input.setSingleLine(true);
        // Cap-characters only asks the keyboard for capitals. The trimmed text is passed to the
        // engine as typed.
        input.setInputType(
                android.text.InputType.TYPE_CLASS_TEXT
                        | android.text.InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS
        );
        input.setImeOptions(EditorInfo.IME_ACTION_DONE);
        layout.addView(input, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        container.addView(layout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.word_title)
                .setView(container)
                .setPositiveButton(R.string.check, null)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // The positive button's handler is replaced once the dialog is shown because AlertDialog's
        // own handler would dismiss it unconditionally. The replacement keeps the dialog open with
        // an error on empty input.
        dialog.setOnShowListener(shown -> {
            Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            positive.setOnClickListener(view -> {
                String value = input.getText() == null
                        ? ""
                        : input.getText().toString().trim();
                if (value.isEmpty()) {
                    layout.setError(getString(R.string.word_empty));
                    input.requestFocus();
                    return;
                }

                layout.setError(null);
                dialog.dismiss();
                engine.guessWord(value);
                renderGame(true, true);
                if (engine.getPhase() == GameEngine.Phase.ROUND_OVER) {
                    showRoundResultDialog();
                }
            });

            // The keyboard's Done action goes through the same check by clicking the positive
            // button.
            input.setOnEditorActionListener((view, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    positive.performClick();
                    return true;
                }
                return false;
            });
            input.requestFocus();
        });

        speaker.speak(getString(R.string.word_title));
        dialog.show();

        // The window exists only after show; the soft-input mode opens the keyboard straight away.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
            );
        }
    }

    /**
     * Called from the spin callback, the letter and guess handlers and onStart, so it shows at
     * most one dialog per round. Example: round 2 ends and its dialog sets resultDialogRound to 2;
     * returning via onStart still finds ROUND_OVER but round 2, so it returns.
     */
    private void showRoundResultDialog() {
        if (engine == null || gameOverShown) {
            return;
        }

        int round = engine.getRound();
        if (resultDialogRound == round) {
            return;
        }
        resultDialogRound = round;

        String title = getString(engine.isLastRoundWon()
                ? R.string.round_win_title
                : R.string.round_lose_title);
        String message = getString(
                R.string.round_result_fmt,
                engine.getWord(),
                engine.getScore()
        );
        // The last round's button leads to the final results.
        String button = getString(round >= GameEngine.MAX_ROUNDS
                ? R.string.show_results
                : R.string.next_round);

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, null)
                .create();

        dialog.setOnShowListener(shown ->
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> {
                    dialog.dismiss();
                    engine.nextRound();
                    // After the final round, the screen is redrawn without moving focus, since the
                    // game-over dialog takes over.
                    if (engine.getPhase() == GameEngine.Phase.GAME_OVER) {
                        renderGame(true, false);
                        showGameOverDialog();
                    } else {
                        renderGame(true, true);
                    }
                })
        );

        speaker.stop();
        speaker.speak(title + ". " + message);
        dialog.show();
    }

    private void showGameOverDialog() {
        if (gameOverShown) {
            return;
        }
        gameOverShown = true;

        String title = getString(R.string.game_over_title);
        String message = getString(R.string.game_over_fmt, engine.getScore());

        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.play_again, (clicked, which) -> startNewGame())
                .setNegativeButton(R.string.to_home, (clicked, which) -> showHome())
                .create();

        speaker.stop();
        speaker.speak(title + ". " + message);
        dialog.show();
    }

    private void showRules() {
        TextView text = new TextView(this);
        text.setText(R.string.rules_text);
        text.setTextSize(15);
        text.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        text.setLineSpacing(0f, 1.25f);
        // Focusable so the rules text can take focus inside the scroll view.
        text.setFocusable(true);
        text.setPadding(dp(20), dp(8), dp(20), dp(8));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        scroll.addView(text);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.rules_title)
                .setView(scroll)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    private void showSettings() {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setPadding(dp(20), dp(4), dp(20), 0);

        MaterialSwitch voiceSwitch = new MaterialSwitch(this);
        voiceSwitch.setText(R.string.voice);
        voiceSwitch.setChecked(speaker.isEnabled());
        voiceSwitch.setPadding(0, dp(4), 0, dp(4));

        TextView hint = new TextView(this);
        hint.setText(R.string.voice_hint);
        hint.setTextSize(13);
        hint.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        hint.setLineSpacing(0f, 1.2f);
        hint.setPadding(0, dp(4), 0, dp(14));

        TextView rateLabel = new TextView(this);
        rateLabel.setTextColor(ContextCompat.getColor(this, R.color.text_secondary));
        rateLabel.setTextSize(14);

        SeekBar seekBar = new SeekBar(this);
        // Stored rate is clamped to 50..150 and mapped to progress 0..100 by subtracting 50; for
        // example, a stored 175 becomes 150, which is progress 100.
        int rate = Math.max(50, Math.min(150, preferences.getInt(PREF_RATE, 100)));
        seekBar.setMax(100);
        seekBar.setProgress(rate - 50);
        seekBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.amber)));
        seekBar.setThumbTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.amber)));
        seekBar.setProgressBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.stroke)));
        rateLabel.setText(getString(R.string.speech_rate_fmt, rate));

        // The change applies to the speaker immediately and is persisted, with an announcement
        // only when voice is switched on.
        voiceSwitch.setOnCheckedChangeListener((buttonView, checked) -> {
            speaker.setEnabled(checked);
            preferences.edit().putBoolean(PREF_VOICE, checked).apply();
            if (checked) {
                speaker.speak("Озвучка включена.");
            }
        });

        // Registered after setProgress, so the initial value does not trigger it. Every step is
        // saved; progress 30 gives a rate of 80.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                int value = progress + 50;
                rateLabel.setText(getString(R.string.speech_rate_fmt, value));
                speaker.setRatePercent(value);
                preferences.edit().putInt(PREF_RATE, value).apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        container.addView(voiceSwitch);
        container.addView(hint);
        container.addView(rateLabel);
        container.addView(seekBar);

        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.settings_title)
                .setView(container)
                .setPositiveButton(R.string.close, null)
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A spin cut short by onStop may have ended the round; its result is shown on return.
        if (gameVisible && engine.getPhase() == GameEngine.Phase.ROUND_OVER) {
            showRoundResultDialog();
        }
    }

    @Override
    protected void onStop() {
        speaker.stop();
        // A spin interrupted by stopping is cut short. The engine already holds its result, so the
        // screen is redrawn silently with the buttons enabled again, or the round's result waits
        // for onStart.
        if (animating) {
            // Cancelling here leaves the engine's spin result in place, and renderGame redraws
            // without speech or focus changes.
            wheelView.cancelAnimation();
            animating = false;
            renderGame(false, false);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The speaker is shut down only here; onStop merely stops speech.
        speaker.shutdown();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back from the game returns to the home view instead of closing the activity.
        if (gameVisible) {
            showHome();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Converts dp to pixels with rounding; at density 2.75, dp(16) gives 44.
     */
    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
