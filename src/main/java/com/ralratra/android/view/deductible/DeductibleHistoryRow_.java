/*
 * Subclass that builds the history row in code. build constructs it and calls onFinishInflate,
 * which on the first call inflates the row layout into this view and binds the parent's view
 * fields. The parent's buildWithEvent depends on those fields being bound.
 */
package com.ralratra.android.view.deductible;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

public final class DeductibleHistoryRow_ extends DeductibleHistoryRow {
	
    private Context context;
    private boolean inflated = false;
    
    public DeductibleHistoryRow_(Context context) {
        super(context);
        // This private initFormats is separate from the parent's method of the same name. The
        // parent constructor has already run its own initFormats, so both run.
        initFormats();
    }

	private void initFormats() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
	}
    
    /**
     * The lookups only succeed after inflate has added the layout's children to this view.
     */
    private void bindViews() {
         mCircle = findViewById(2131296672);
         mTitle = ((TextView) findViewById(2131296675));
         mBottomBar = findViewById(2131296669);
         mChange = ((TextView) findViewById(2131296671));
         mTopBar = findViewById(2131296670);
         mDescription = ((TextView) findViewById(2131296674));
         mDate = ((TextView) findViewById(2131296673));
    }
    
	public static DeductibleHistoryRow build(Context context) {
        DeductibleHistoryRow_ instance = new DeductibleHistoryRow_(context);
        instance.onFinishInflate();
        return instance;
	}

    @Override
    public void onFinishInflate() {
        // Prevents a repeated onFinishInflate from inflating the row layout twice.
        if(!inflated) {
            inflated = true;
            inflate(getContext(), 2130903125, this);
            bindViews();
        }
        super.onFinishInflate();
    }
}
