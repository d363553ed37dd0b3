/*
 * Circular progress view that turns a deductible model into stacked arc layers plus a dot marking
 * how far the earned amount reaches. setDeductibleInfo stores the model and invalidates the view.
 * getProgressLayers supplies the rings, and onDraw adds the dot after the parent's drawing. Both
 * scale amounts against the larger of the base and effective deductibles, with that scale mapped
 * to 300 degrees of arc, and both draw nothing while the model is null.
 */
package com.ralratra.android.view.claims;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.ralratra.android.model.health.DeductibleCompositeModel;
import com.ralratra.android.view.CircularProgressView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DeductibleStatusView extends CircularProgressView {

	/**
	 * Assigned during field initialisation so the paint initialisers below can already read
	 * colours from it.
	 */
	private final android.content.res.Resources resources = getResources();
	private BitmapShader tileShader;
	private DeductibleCompositeModel model;

	private final Paint progressPaint = new Paint(mBasePaintStyle) {
		{
			setStrokeCap(Cap.ROUND);
		}
	};
	private final Paint remainderPaint = new Paint(mBasePaintStyle) {
		{
			setColor(resources.getColor(2131624013));
			setStrokeCap(Cap.BUTT);
		}
	};
	/**
	 * Each cap paint copies its flat-ended paint but rounds the ends, so a 1-degree arc drawn at a
	 * segment's start gives it a rounded tip while the long segment stays butt-ended.
	 */
	private final Paint remainderCapPaint = new Paint(remainderPaint) {
		{
			setStrokeCap(Cap.ROUND);
		}
	};
	private final Paint overPaint = new Paint(mBasePaintStyle) {
		{
			setColor(resources.getColor(2131624021));
			setStrokeCap(Cap.BUTT);
		}
	};
	private final Paint overCapPaint = new Paint(overPaint) {
		{
			setStrokeCap(Cap.ROUND);
		}
	};

	private final Paint dotPaint = new Paint(mBasePaintStyle) {
		{
			setColor(resources.getColor(2131624025));
			setStyle(Style.FILL);
		}
	};

    public DeductibleStatusView(Context context) {
        super(context);
        initShader();
    }
    
    private void initShader() {
    	tileShader = new BitmapShader(BitmapFactory.decodeResource(resources, 2130837870), 
    			Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
    }
    
    /**
     * Passing null empties the drawing, because both getProgressLayers and onDraw skip their work
     * when the model is null.
     */
    public void setDeductibleInfo(DeductibleCompositeModel model) {
    	this.model = model;
    	invalidate();
    }
    
    @Override
    protected List<ProgressRing> getProgressLayers() {
    	List<ProgressRing> layers = new ArrayList<ProgressRing>();
    	
    	if(model != null) {
    		// primary ring which shows earned, and claims
    		BigDecimal scale = getScale();
    		// The value is (claims + earned - scale) / scale * 300, clamped at 0. With scale 1000,
    		// claims 400 and earned 800 this gives 200 / 1000 * 300 = 60 degrees. Whenever claims
    		// plus earned stays within the scale, it is 0.
    		float claimSweep = Math.max(model.getTotalClaims().add(model.getTotalEarned().subtract(scale)).floatValue() / scale.floatValue() * 300.0f, 0);
    		if(claimSweep > 0) {
    			progressPaint.setShader(progressPaint.setShader(tileShader));
    		}
    		else {
    			progressPaint.setShader(null);
    			progressPaint.setColor(resources.getColor(2131624020));
    		}
    		// The base ring always spans the full 300 degrees from -60. Only its paint changes:
    		// the tiled bitmap when claimSweep is positive, otherwise a plain colour.
    		layers.add(new ProgressRing(progressPaint, -60.0f, 300f));
    		
    		// marks the earned sweep that exceeds the claim sweep
    		float earnedSweep = this.earnedSweep(scale);
    		// The arc ends at 240 and reaches back by the earned part not covered by claimSweep.
    		// With earned 800, scale 1000 and claimSweep 60, earnedSweep is 240, so the arc starts
    		// at 60 and sweeps 180 degrees.
    		if(earnedSweep > 0 && (earnedSweep - claimSweep) > 0) {
    			layers.add(new ProgressRing(remainderCapPaint, 239f, 1f));
    			layers.add(new ProgressRing(remainderPaint, 240.0f - earnedSweep + claimSweep, earnedSweep - claimSweep));
    		}
    		
    		// total claims, drawn only where they exceed the claim sweep
    		float overSweep = (model.getTotalClaims().floatValue() / scale.floatValue()) * 300.0f;
    		// overSweep is claims / scale * 300. With claims 400 it is 120, so the arc starts at
    		// -60 and sweeps 120 - 60 = 60 degrees past the claim sweep.
    		if(overSweep > 0 && (overSweep - claimSweep) > 0) {
    			layers.add(new ProgressRing(overCapPaint, -60.0f, 1f));
    			layers.add(new ProgressRing(overPaint, -60.0f, overSweep - claimSweep));
    		}
    	}
    	
    	return layers;
    }
    
    private BigDecimal getScale() {
    	// the larger of the base and the effective deductible
		BigDecimal deductible = model.getBaseDeductible();
		// The max is taken on doubles and wrapped back into a BigDecimal. For example, base 1000
		// and effective 1500 give 1500.
		return new BigDecimal(Math.max(deductible.doubleValue(), model.getEffectiveDeductible().doubleValue()));
    }
    
    private float earnedSweep(BigDecimal scale) {
		return (model.getTotalEarned().floatValue() / scale.floatValue()) * 300.0f;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
    	super.onDraw(canvas);
    	if(model != null) {
	        // now draw the circle, its dot is 75% of the ring size
	    	double rads = (240 - Math.min(300.0, Math.max(earnedSweep(this.getScale()), 0))) * Math.PI / 180.0;
	        float defaultSize = resources.getDimension(2131230823);
	        double usableSize = (defaultSize * 0.75f) / 2.0f;
	        // The width alone sets both centre coordinates. The dot's centre is moved in by its
	        // own radius so that the whole circle stays inside the view.
	        double origin = (double)getWidth() / 2.0f;
	        double cx = origin + Math.cos(rads) * (origin - usableSize);
	        double cy = origin + Math.sin(rads) * (origin - usableSize);
	        canvas.drawCircle((float)cx, (float)cy, (float)usableSize, dotPaint);
    	}
    }
    
    @Override
    protected float getLargestPossibleRingSize() {
    	// Both overrides report the same value, 1.75 times the dimension that also sizes the dot.
    	return resources.getDimension(2131230823) * 1.75f;
    }
    
    @Override
    protected float getOuterBGToCover() {
    	return resources.getDimension(2131230823) * 1.75f;
    }
}
