/*
 * A circular progress view that draws a single ring arc for completedProgress out of progressGoal.
 * Each setter invalidates the view. On the redraw, getProgressLayers turns the current ratio into
 * at most one ring layer drawn with ringPaint.
 */
package com.ralratra.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;

public class ChronometerProgressView extends CircularProgressView {

  private long completedProgress;
  private long progressGoal;
  private final Resources resources = getResources();

  private final Paint ringPaint = new Paint(mBasePaintStyle) {
    {
      setStrokeCap(Paint.Cap.ROUND);
      setColor(resources.getColor(2131624013));
    }
  };

  public ChronometerProgressView(Context context) {
    super(context);
  }

  public void setCompletedProgress(long progress) {
    completedProgress = progress;
    invalidate();
  }

  public void setProgressGoal(long progressGoal) {
    this.progressGoal = progressGoal;
    invalidate();
  }

  public void reset() {
    completedProgress = 0;
    invalidate();
  }

  @Override
  protected float getLargestPossibleRingSize() {
    return resources.getDimension(2131230823);
  }

  @Override
  protected float getOuterBGToCover() {
    return 0.0f;
  }

  @Override
  protected List<ProgressRing> getProgressLayers() {
    final ArrayList<ProgressRing> layers = new ArrayList<>();

    // If progressGoal is 0, the ratio is Infinity or NaN. Infinity is clamped to a full ring. NaN
    // passes through min and max unchanged and fails the progressSize check below, so no ring is
    // drawn.
    float ratio = (float) completedProgress/progressGoal;
    // Scaling by 0.97 caps a reached goal at 97% of the circle. For example, 50 of 100 gives
    // 0.485, which is an arc of 174.6 degrees. The result is then clamped to 0..1.
    final float progressRatio = Math.max(Math.min(ratio * 0.97f,1f),0f);
    // image start angle offset is 269. this is the size of the angle to draw in degrees
    final float progressSize = progressRatio * 360f;
    // Zero progress adds no layer, so only the background is drawn.
    if (progressSize > 0.0f) {
      layers.add(new ProgressRing(ringPaint, 269.0f, progressSize));
    }
    return layers;
  }
}
