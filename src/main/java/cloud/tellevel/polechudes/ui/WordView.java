/*
 * Draws a hidden word as a centred row of square tiles, where each tile shows its letter only when
 * the matching entry of a revealed mask is true and shows a dot otherwise. setWord stores a copy
 * of the word and mask, rebuilds the accessibility description, and invalidates. onDraw then lays
 * out the tiles from the current size. The view reports itself to accessibility services as a
 * TextView, and the description tells the user whether no letters, some letters or all letters are
 * open.
 */
package cloud.tellevel.polechudes.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cloud.tellevel.polechudes.R;

/** Draws the word as a row of tiles; unrevealed letters are shown as dots. */
public final class WordView extends View {

    private final Paint tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint hiddenPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF tileRect = new RectF();
    private final float density;

    private String word = "";
    /**
     * A mask shorter than the word leaves the extra positions hidden, because every read checks
     * the index against the mask's length first.
     */
    private boolean[] revealed = new boolean[0];

    public WordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        tilePaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dp(1.2f));
        letterPaint.setTextAlign(Paint.Align.CENTER);
        letterPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        hiddenPaint.setTextAlign(Paint.Align.CENTER);
        hiddenPaint.setTypeface(Typeface.create("sans-serif", Typeface.BOLD));
        hiddenPaint.setColor(ContextCompat.getColor(context, R.color.text_dim));
        setFocusable(true);
        setClickable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

    public void setWord(String value, boolean[] revealedMask) {
        word = value == null ? "" : value;
        // The mask is cloned so that later changes to the caller's array do not affect what is
        // drawn until setWord is called again.
        revealed = revealedMask == null ? new boolean[0] : revealedMask.clone();
        updateContentDescription();
        invalidate();
    }

    private void updateContentDescription() {
        int length = word.length();
        if (length == 0) {
            setContentDescription(null);
            return;
        }
        // Collects each distinct open letter once, in order of first appearance, joined by ", ".
        // For example, the word АББА with positions 1 and 2 open gives "Б".
        StringBuilder revealedLetters = new StringBuilder();
        boolean allRevealed = true;
        boolean anyRevealed = false;
        for (int i = 0; i < length; i++) {
            boolean open = i < revealed.length && revealed[i];
            if (open) {
                anyRevealed = true;
                if (revealedLetters.indexOf(String.valueOf(word.charAt(i))) < 0) {
                    if (revealedLetters.length() > 0) {
                        revealedLetters.append(", ");
                    }
                    revealedLetters.append(word.charAt(i));
                }
            } else {
                allRevealed = false;
            }
        }
        String description;
        if (allRevealed) {
            description = getResources().getString(R.string.word_board_all, word);
        } else if (!anyRevealed) {
            description = getResources().getString(R.string.word_board_empty, length);
        } else {
            description = getResources().getString(R.string.word_board_open, length, revealedLetters.toString());
        }
        setContentDescription(description);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The view takes the full offered width. Its height is taken from the parent only when
        // exact and defaults to 78dp otherwise.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec)
                : Math.round(dp(78f));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int length = word.length();
        if (length == 0) {
            return;
        }
        float gap = dp(4f);
        float availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float maxTile = dp(48f);
        // The tile size is the smallest of 48dp, an equal share of the padded width after the
        // gaps, and the padded height. For example, with a width of 300px, a density of 1 and 8
        // letters, (300 - 28) / 8 gives 34px tiles.
        float raw = Math.min(maxTile, (availableWidth - gap * (length - 1)) / length);
        float tileSize = Math.min(raw, availableHeight);
        float totalWidth = tileSize * length + gap * (length - 1);
        // The row is centred in the whole view, not in the padded area.
        float startX = (getWidth() - totalWidth) / 2f;
        float top = (getHeight() - tileSize) / 2f;

        for (int i = 0; i < length; i++) {
            float left = startX + i * (tileSize + gap);
            tileRect.set(left, top, left + tileSize, top + tileSize);
            boolean open = i < revealed.length && revealed[i];
            tilePaint.setColor(ContextCompat.getColor(getContext(),
                    open ? R.color.surface_soft : R.color.surface_high));
            canvas.drawRoundRect(tileRect, dp(10f), dp(10f), tilePaint);
            borderPaint.setColor(ContextCompat.getColor(getContext(),
                    open ? R.color.amber : R.color.stroke));
            // Alpha is set after setColor because setColor also replaces the alpha channel.
            borderPaint.setAlpha(open ? 220 : 150);
            canvas.drawRoundRect(tileRect, dp(10f), dp(10f), borderPaint);
            String symbol = open ? String.valueOf(word.charAt(i)) : "•";
            Paint paint = open ? letterPaint : hiddenPaint;
            paint.setColor(ContextCompat.getColor(getContext(), open ? R.color.text : R.color.text_dim));
            // Letters are capped at 25dp and otherwise scale to 62% of the tile, so they still fit
            // when tiles shrink.
            paint.setTextSize(Math.min(dp(25f), tileSize * 0.62f));
            float baseline = tileRect.centerY() - (paint.ascent() + paint.descent()) / 2f;
            canvas.drawText(symbol, tileRect.centerX(), baseline, paint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Reporting the class as a TextView lets accessibility services treat the content
        // description as readable text.
        info.setClassName(TextView.class.getName());
    }

    private float dp(float value) {
        return value * density;
    }
}
