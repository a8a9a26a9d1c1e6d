/*
 * Holds the fixed, immutable set of wheel sectors, each pairing a type with a point value and a
 * display label, all exposed through one unmodifiable list of twelve entries.
 */
package cloud.tellevel.polechudes.game;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class WheelSector {

    public enum Type { POINTS, PRIZE, CHANCE, BANKRUPT, SKIP }

    /**
     * The list is ordered as eight POINTS sectors from 100 to 800 in steps of 100, then PRIZE,
     * CHANCE, BANKRUPT and SKIP; add or set calls on it throw UnsupportedOperationException.
     */
    public static final List<WheelSector> ALL = Collections.unmodifiableList(Arrays.asList(
            points(100), points(200), points(300), points(400), points(500), points(600), points(700), points(800),
            new WheelSector(Type.PRIZE, 500, "ПРИЗ"),
            new WheelSector(Type.CHANCE, 0, "ШАНС"),
            new WheelSector(Type.BANKRUPT, 0, "БАНКРОТ"),
            new WheelSector(Type.SKIP, 0, "ПРОПУСК")));

    private static WheelSector points(int value) {
        return new WheelSector(Type.POINTS, value, Integer.toString(value));
    }

    private final Type type;
    private final int points;
    private final String label;

    private WheelSector(Type type, int points, String label) {
        this.type = type;
        this.points = points;
        this.label = label;
    }

    public Type getType() { return type; }
    public int getPoints() { return points; }
    public String getLabel() { return label; }
    /**
     * Only POINTS gives true here, so the PRIZE sector reports false even though getPoints returns
     * 500 for it.
     */
    public boolean isPoints() { return type == Type.POINTS; }

    @Override
    public String toString() {
        return label;
    }
}
