/*
 * A concrete AppStatusWidget that loads the rotate animation when it is constructed. When
 * inflation finishes, it inflates its own child layout into itself and looks up the child views.
 * It then wires taps on the status icon and the app icon to the base click handlers, and copies
 * the XML attribute values into the views. The inflated flag makes this setup run once, even if
 * onFinishInflate is called again.
 */
package com.ralratra.android.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;

public final class AppStatusWidget_
    extends AppStatusWidget
{

    private boolean inflated = false;
    private Context context;

    public AppStatusWidget_(Context context) {
        super(context);
        init();
    }

    public AppStatusWidget_(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AppStatusWidget_(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        context = getContext();
        if (context instanceof Activity) {
        }
        // Every constructor loads this animation, so setIsLoading always has one to start.
        mRotateAnim = AnimationUtils.loadAnimation(context, 2130968590);
    }

    private void bindViews() {
        mStatusIcon = ((ImageView) findViewById(R.id.status_icon));
        mStatusDivider = findViewById(R.id.status_divider);
        mLastSynced = ((TextView) findViewById(R.id.last_synced));
        mAppName = ((TextView) findViewById(R.id.app_name));
        mOverlay = ((ImageView) findViewById(R.id.overlay));
        mAppIcon = ((ImageView) findViewById(R.id.app_icon));
        {
            View view = findViewById(R.id.status_icon);
            // A tap listener is attached only when the view exists in the inflated layout.
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onStatusClicked();
                    }

                });
            }
        }
        {
            View view = findViewById(R.id.app_icon);
            if (view!= null) {
                view.setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        onClicked();
                    }

                });
            }
        }
        // This call must come after the lookups above, because loadAttributes writes into mAppName
        // and mAppIcon.
        loadAttributes();
    }

    @Override
    public void onFinishInflate() {
        if (!inflated) {
            inflated = true;
            // The layout's children are attached to this widget first, so that the findViewById
            // calls in bindViews can find them.
            inflate(getContext(), 2130903073, this);
            bindViews();
        }
        super.onFinishInflate();
    }

}
