package jp.elvirex.android.sports.maelzsports;

import android.graphics.Color;

/**
 * Shared colors for line charts.
 */
final class ChartColors {

    final static boolean[] enabled = new boolean[]{false, false, false, false, false, false};

    /**
     * DraftWorkoutAdapter fills regular workout charts with this color and inner workout charts
     * with innerWorkoutFillColor.
     */
    final static int fillColor = Color.rgb(1, 200,  233);
    final static int innerWorkoutFillColor = Color.rgb(28, 97,  240);
}
