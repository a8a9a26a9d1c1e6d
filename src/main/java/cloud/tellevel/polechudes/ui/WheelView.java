/*
 * Renders a twelve-sector prize wheel and spins it so that a requested sector stops under a fixed
 * pointer at the top. The only state shared between drawing and animation is rotation: animateTo
 * drives it through a ValueAnimator, each animation frame calls invalidate, and onDraw rotates the
 * canvas by it before painting the sectors. The hub, the pointer and the outline ring are drawn
 * after the canvas is restored, so they stay still while the sectors turn. When a spin ends
 * normally, the caller's Runnable is run once, but not when a spin is cancelled by a new spin, by
 * cancelAnimation or reset, or by detaching the view.
 */
package cloud.tellevel.polechudes.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import cloud.tellevel.polechudes.R;
import cloud.tellevel.polechudes.game.WheelSector;

import java.util.List;

/**
 * Prize wheel with twelve sectors, spun with a decelerating animation so that a chosen sector
 * comes to rest under the top pointer.
 *
 * <p>Sectors are drawn clockwise from "up" in {@code WheelSector.ALL} index order; at rest
 * sector 0 is centred under the pointer.</p>
 */
public final class WheelView extends View {

    /**
     * Each sector covers 30 degrees. onDraw reads exactly this many entries from WheelSector.ALL.
     */
    private static final int SECTOR_COUNT = 12;
    private static final float SECTOR_SWEEP = 360f / SECTOR_COUNT;

    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerSubTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF wheelRect = new RectF();
    private final Path pointerPath = new Path();
    private final float density;

    /**
     * Clockwise canvas rotation in degrees. After a completed spin it is brought back into [0,
     * 360), but during a spin it can grow past 1440.
     */
    private float rotation;
    private ValueAnimator animator;
    /**
     * Callback for the current spin. It is cleared before it runs and on every cancel path, so it
     * can fire at most once.
     */
    private Runnable endAction;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;

        dividerPaint.setStyle(Paint.Style.STROKE);
        dividerPaint.setStrokeWidth(dp(1.5f));
        dividerPaint.setColor(ContextCompat.getColor(context, R.color.bg));

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));

        centerPaint.setStyle(Paint.Style.FILL);
        centerPaint.setColor(ContextCompat.getColor(context, R.color.bg));
        centerStrokePaint.setStyle(Paint.Style.STROKE);
        centerStrokePaint.setStrokeWidth(dp(2f));
        centerStrokePaint.setColor(ContextCompat.getColor(context, R.color.amber));

        centerTextPaint.setTextAlign(Paint.Align.CENTER);
        centerTextPaint.setTypeface(Typeface.create("sans-serif-black", Typeface.NORMAL));
        centerTextPaint.setColor(ContextCompat.getColor(context, R.color.amber));
        centerSubTextPaint.setTextAlign(Paint.Align.CENTER);
        centerSubTextPaint.setColor(ContextCompat.getColor(context, R.color.text_secondary));

        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(ContextCompat.getColor(context, R.color.amber));

        setFocusable(true);
        setClickable(false);
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        setContentDescription(getResources().getString(R.string.wheel_desc));
    }

    /** Rotate so {@code sectorIndex} comes to rest under the top pointer, with a few full turns. */
    public void animateTo(int sectorIndex, long durationMs, Runnable onEnd) {
        // The old animator's listener marks itself cancelled, so its end callback returns early.
        // For that reason the new onEnd stored below is never run or cleared by the spin being
        // replaced.
        if (animator != null) {
            animator.cancel();
        }
        endAction = onEnd;
        float current = rotation;
        // The sector's centre sits at 30k + 15 degrees from the pointer; rotate clockwise until it
        // lines up with the pointer, then add four full turns.
        float targetNormalized = (360f - (sectorIndex * SECTOR_SWEEP + SECTOR_SWEEP / 2f)) % 360f;
        // Java's % keeps the sign of the dividend, so adding 360 and applying % again maps
        // negative angles into [0, 360). For example, after reset -15 becomes 345.
        float currentNormalized = ((current % 360f) + 360f) % 360f;
        // This is the clockwise distance still to turn, in [0, 360). From 345 to 285 it is (285 -
        // 345 + 360) % 360 = 300.
        float deltaTurn = (targetNormalized - currentNormalized + 360f) % 360f;
        // Continuing the example: -15 + 1440 + 300 = 1725, and 1725 mod 360 = 285, which puts
        // sector 2 under the pointer.
        float target = current + (4 * 360f) + deltaTurn;

        animator = ValueAnimator.ofFloat(current, target);
        animator.setDuration(durationMs);
        animator.setInterpolator(new DecelerateInterpolator(1.45f));
        animator.addUpdateListener(a -> {
            rotation = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // Each spin gets its own listener, so this flag only ever reflects its own animator.
            // Android calls onAnimationEnd after onAnimationCancel, so the flag is what tells the
            // two apart.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled) {
                    return;
                }
                // The angle is the same modulo 360, so the wheel does not jump visually.
                // Normalising keeps the next spin's start value small.
                rotation = ((rotation % 360f) + 360f) % 360f;
                invalidate();
                // endAction is cleared before the callback runs, so a callback that starts another
                // spin keeps its new endAction.
                Runnable action = endAction;
                endAction = null;
                if (action != null) {
                    action.run();
                }
            }
        });
        animator.start();
    }

    public void reset() {
        cancelAnimation();
        // Center of sector 0 rests under the pointer on angle -15°.
        rotation = -SECTOR_SWEEP / 2f;
        invalidate();
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        endAction = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size = Math.min(width, height);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 15dp margin is left between the wheel and the view edge so that the pointer and the
        // outline ring fit.
        float radius = Math.min(getWidth(), getHeight()) / 2f - dp(15f);
        wheelRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        List<WheelSector> sectors = WheelSector.ALL;

        // Only the sectors and their labels are drawn on the rotated canvas, and this save is
        // matched by the restore after the loop.
        canvas.save();
        canvas.rotate(rotation, cx, cy);

        // Sectors start at the top (-90°) and go clockwise.
        for (int i = 0; i < SECTOR_COUNT; i++) {
            float start = -90f + SECTOR_SWEEP * i;
            WheelSector sector = sectors.get(i);
            // Each slice is filled first and then stroked with the background colour, and the
            // stroke forms the divider lines between sectors.
            sectorPaint.setColor(sectorColor(sector));
            canvas.drawArc(wheelRect, start, SECTOR_SWEEP, true, sectorPaint);
            canvas.drawArc(wheelRect, start, SECTOR_SWEEP, true, dividerPaint);
            textPaint.setColor(sectorTextColor(sector));
            // Labels longer than four characters get a smaller font so they fit inside the 30
            // degree slice.
            textPaint.setTextSize(sector.getLabel().length() > 4 ? dp(9.5f) : dp(12f));
            textPaint.setFakeBoldText(true);
            // drawSectorLabel rotates the canvas again, so that rotation is isolated here on top
            // of the wheel rotation.
            canvas.save();
            drawSectorLabel(canvas, sector.getLabel(), start + SECTOR_SWEEP / 2f, cx, cy, radius);
            canvas.restore();
        }
        canvas.restore();

        // The hub covers the inner 30% of the radius, which hides the point where the slices meet,
        // and it stays still while the wheel turns.
        float innerRadius = radius * 0.30f;
        canvas.drawCircle(cx, cy, innerRadius, centerPaint);
        canvas.drawCircle(cx, cy, innerRadius, centerStrokePaint);
        centerTextPaint.setTextSize(dp(14f));
        centerSubTextPaint.setTextSize(dp(8f));
        centerTextPaint.setFakeBoldText(true);
        canvas.drawText("ПОЛЕ", cx, cy - dp(1f), centerTextPaint);
        canvas.drawText("ЧУДЕС", cx, cy + dp(12f), centerSubTextPaint);

        // Top pointer.
        float pointerTop = cy - radius - dp(8f);
        pointerPath.reset();
        pointerPath.moveTo(cx - dp(11f), pointerTop - dp(8f));
        pointerPath.lineTo(cx + dp(11f), pointerTop - dp(8f));
        pointerPath.lineTo(cx, pointerTop + dp(7f));
        pointerPath.close();
        canvas.drawPath(pointerPath, pointerPaint);
        // pointerPaint is borrowed for the outline ring and then set back to fill and amber, so
        // the next onDraw draws the pointer correctly.
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(dp(2f));
        pointerPaint.setColor(ContextCompat.getColor(getContext(), R.color.stroke));
        canvas.drawCircle(cx, cy, radius + dp(2f), pointerPaint);
        pointerPaint.setStyle(Paint.Style.FILL);
        pointerPaint.setColor(ContextCompat.getColor(getContext(), R.color.amber));
    }

    /**
     * sectorCenter is a canvas angle where 0 points right and angles grow clockwise. The method
     * rotates the canvas so the label runs along the radius, and the caller must restore the
     * canvas.
     */
    private void drawSectorLabel(Canvas canvas, String label, float sectorCenter, float cx, float cy,
            float radius) {
        float radial = ((sectorCenter % 360f) + 360f) % 360f;
        // Labels in the left half would be upside down, so they are turned 180 degrees and drawn
        // on the opposite side of the centre. For example, sector 6's centre at 105 degrees is
        // flipped, while sector 0's at -75, which becomes 285, is not. The test uses the unrotated
        // angle, so a label's orientation stays fixed relative to the wheel during a spin.
        boolean flipped = radial > 90f && radial < 270f;
        canvas.rotate(sectorCenter + (flipped ? 180f : 0f), cx, cy);
        float labelRadius = radius * 0.68f;
        float x = cx + (flipped ? -labelRadius : labelRadius);
        // ascent is negative, so this offset centres the glyphs vertically on the radius line.
        float baseline = cy - (textPaint.ascent() + textPaint.descent()) / 2f;
        canvas.drawText(label, x, baseline, textPaint);
    }

    private int sectorColor(WheelSector sector) {
        switch (sector.getType()) {
            case PRIZE:
                return ContextCompat.getColor(getContext(), R.color.sector_red);
            case CHANCE:
                return ContextCompat.getColor(getContext(), R.color.sector_purple);
            case BANKRUPT:
                return 0xFF9E3B35;
            case SKIP:
                return ContextCompat.getColor(getContext(), R.color.sector_dark);
            default:
                // Point sectors are coloured in three groups by value: 100, 400 and 700; 200, 500
                // and 800; and cyan for every other value.
                int points = sector.getPoints();
                if (points == 100 || points == 400 || points == 700) {
                    return ContextCompat.getColor(getContext(), R.color.sector_amber);
                }
                if (points == 200 || points == 500 || points == 800) {
                    return ContextCompat.getColor(getContext(), R.color.sector_mint);
                }
                return ContextCompat.getColor(getContext(), R.color.sector_cyan);
        }
    }

    private int sectorTextColor(WheelSector sector) {
        switch (sector.getType()) {
            case BANKRUPT:
            case PRIZE:
            case CHANCE:
                return Color.WHITE;
            case SKIP:
                return ContextCompat.getColor(getContext(), R.color.text);
            default:
                return ContextCompat.getColor(getContext(), R.color.on_amber);
        }
    }

    private float dp(float value) {
        return value * density;
    }

    @Override
    protected void onDetachedFromWindow() {
        // This cancels any running spin and drops its callback, so no end action runs against a
        // view that has left the window.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        endAction = null;
        super.onDetachedFromWindow();
    }
}
