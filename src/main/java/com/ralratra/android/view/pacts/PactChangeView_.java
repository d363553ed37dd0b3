/*
 * Concrete PactChangeView that inflates R.layout.view_pact_scheduled_change into itself and
 * connects taps. It binds the two plus/minus widgets, the day wrapper, the description text and
 * the PactListRow header views. build constructs the view and calls onFinishInflate directly; the
 * initialized flag keeps a later framework call from inflating and binding twice. Binding must be
 * finished before buildWithPact, which configures every one of these fields.
 */
package com.ralratra.android.view.pacts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;
import com.ralratra.android.view.PlusMinusWidget;
import com.ralratra.android.view.WrappingLinearLayout;

public final class PactChangeView_ extends PactChangeView {
    private boolean initialized = false;

    private Context context;

    public PactChangeView_(Context context) {
        super(context);
        initContext();
    }

    private void initContext() {
        context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
        }
    }

    private void bindViews() {
        mBreakText = ((TextView) (findViewById(R.id.scheduled_change_description)));
        mStakesChanger = ((PlusMinusWidget) (findViewById(R.id.stakes_changer)));
        mDaysChanger = ((PlusMinusWidget) (findViewById(R.id.days_changer)));
        mDaysWrapper = ((WrappingLinearLayout) (findViewById(R.id.days_wrapper)));
        mTypeIcon = ((ImageView) (findViewById(R.id.pact_type_icon)));
        mEditText = ((TextView) (findViewById(R.id.pact_edit_text)));
        mTypeText = ((TextView) (findViewById(R.id.pact_type_text)));
        // The description view doubles as the break button: the same id that is bound to
        // mBreakText routes its taps to scheduleBreakClicked.
        View _view_break_pact_button = findViewById(R.id.scheduled_change_description);
        if (_view_break_pact_button != null) {
            _view_break_pact_button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    scheduleBreakClicked();
                }
            });
        }
        // Type icon, type text and edit text all lead to editClicked through the PactListRow
        // handlers; any of them missing from the layout gets no listener.
        View _view_pact_type_icon = findViewById(R.id.pact_type_icon);
        if (_view_pact_type_icon != null) {
            _view_pact_type_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeIconClicked();
                }
            });
        }
        View _view_pact_type_text = findViewById(R.id.pact_type_text);
        if (_view_pact_type_text != null) {
            _view_pact_type_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeTextClicked();
                }
            });
        }
        View _view_pact_edit_text = findViewById(R.id.pact_edit_text);
        if (_view_pact_edit_text != null) {
            _view_pact_edit_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editClicked();
                }
            });
        }
    }

    @Override
    public void onFinishInflate() {
        // inflate must come before bindViews, because the lookups search the inflated children.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_pact_scheduled_change, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static PactChangeView build(Context context) {
        PactChangeView_ view_ = new PactChangeView_(context);
        view_.onFinishInflate();
        return view_;
    }

}
