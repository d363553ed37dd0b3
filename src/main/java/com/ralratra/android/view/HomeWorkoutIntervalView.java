/*
 * Draws one interval as a vertical bar in a fixed-width column. onLayout sets the stroke to the
 * view's width and builds a gradient that runs from bottom to top. onDraw strokes a line from the
 * bottom edge up to a height set by the interval's value. Valid intervals use the gradient and
 * others use a flat colour. build creates the view through HomeWorkoutIntervalView_ and applies
 * the column width and margins.
 */
package com.ralratra.android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;
import android.widget.LinearLayout;

import com.ralratra.android.R;
import com.ralratra.android.model.attendance.HomeWorkoutAttendanceModel.Interval;

public class HomeWorkoutIntervalView extends View {

    /**
     * Default Interval, so onDraw never reads null before setInterval is called.
     */
    private Interval interval = new Interval();
    private final int intervalWidth = getResources().getDimensionPixelSize(R.dimen.home_workout_graph_interval_width);
    private final int horizontalMargin = getResources().getDimensionPixelSize(R.dimen.home_workout_graph_interval_margin);
    private final int minBarHeight = getResources().getDimensionPixelSize(R.dimen.home_workout_graph_interval_width);
    private LinearLayout.LayoutParams layoutParams;
    private final Paint paint = new Paint() {{
        setDither(true);
        setStyle(Paint.Style.STROKE);
        setStrokeCap(Paint.Cap.ROUND);
        setStrokeJoin(Paint.Join.ROUND);
        setAntiAlias(true);
    }};
    private LinearGradient gradient;

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void useSoftwareLayer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public HomeWorkoutIntervalView(Context context) {
        super(context);
        useSoftwareLayer();
    }

    public static HomeWorkoutIntervalView build(Context context) {
        HomeWorkoutIntervalView view = HomeWorkoutIntervalView_.build(context);
        view.applyLayoutParams();
        return view;
    }

    public void setInterval(Interval i) {
        this.interval = i;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Built once, from the height of the first changed layout, and later resizes keep it.
            // The stroke width follows every change.
            if (gradient == null) {
                gradient = new LinearGradient((right - left) / 2, bottom - top, (right - left) / 2, 0,
                        getResources().getColor(R.color.pact_gray), getResources().getColor(R.color.pact_blue),
                        Shader.TileMode.MIRROR);
            }

            paint.setStrokeWidth(right - left);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (interval.isValid()) {
            paint.setShader(gradient);
            paint.setColor(getResources().getColor(R.color.pact_blue));
        } else {
            paint.setShader(null);
            paint.setColor(getResources().getColor(R.color.pact_gray_t));
        }

        final double maxIntervalHeightPct = 2.0;
        // A value of 0 gives 1, so the bar ends at the bottom; any value of 2 or more gives 0. For
        // a height of 200 and a value of 0.5, the fraction is 0.75, so the bar runs from y 200 up
        // to y 150.
        final float intervalHeightPct = 1 - (float) Math.min(interval.getValue() / maxIntervalHeightPct, 1.0);
        // minBarHeight is the smallest y the bar can reach, so the bar's top always stays at least
        // that far below the top edge.
        final float intervalHeight = Math.max(intervalHeightPct * getHeight(), minBarHeight);

        canvas.drawLine(getWidth() / 2, getHeight(), getWidth() / 2, intervalHeight, paint);
    }

    private void applyLayoutParams() {
        if (layoutParams == null) {
            layoutParams = new LinearLayout.LayoutParams(intervalWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(horizontalMargin, 0, horizontalMargin, 0);
        }
        this.setLayoutParams(layoutParams);
    }


}
