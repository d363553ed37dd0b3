/*
 * Concrete PactBreakView that inflates R.layout.view_pact_scheduled_break into itself. It binds
 * both the break-specific text views and the header views declared in PactListRow, and wires the
 * header taps. build constructs the view and calls onFinishInflate directly; the initialized flag
 * keeps a later onFinishInflate from inflating again. Binding must be done before buildWithPact
 * runs, since that method writes to every one of these fields.
 */
package com.ralratra.android.view.pacts;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralratra.android.R;

public final class PactBreakView_ extends PactBreakView {
    private boolean initialized = false;

    private Context context;

    public PactBreakView_(Context context) {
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
        mTitle = ((TextView) (findViewById(R.id.scheduled_break_title)));
        mBreakText = ((TextView) (findViewById(R.id.scheduled_break_description)));
        mEditText = ((TextView) (findViewById(R.id.pact_edit_text)));
        mTypeText = ((TextView) (findViewById(R.id.pact_type_text)));
        mTypeIcon = ((ImageView) (findViewById(R.id.pact_type_icon)));
        // The edit text, type text and type icon each forward their tap to a PactListRow handler,
        // and all three handlers end in editClicked. A view absent from the layout simply gets no
        // listener.
        View _view_pact_edit_text = findViewById(R.id.pact_edit_text);
        if (_view_pact_edit_text != null) {
            _view_pact_edit_text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    editClicked();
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
        View _view_pact_type_icon = findViewById(R.id.pact_type_icon);
        if (_view_pact_type_icon != null) {
            _view_pact_type_icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    typeIconClicked();
                }
            });
        }
    }

    @Override
    public void onFinishInflate() {
        // The guard makes inflation and binding happen once, even though both build and the
        // framework may call this method.
        if (!initialized) {
            initialized = true;
            inflate(getContext(), R.layout.view_pact_scheduled_break, this);
            bindViews();
        }
        super.onFinishInflate();
    }

    public static PactBreakView build(Context context) {
        PactBreakView_ view_ = new PactBreakView_(context);
        view_.onFinishInflate();
        return view_;
    }

}
