/*
 * Adds the view lifecycle to SettingsFragment. onCreateView keeps the superclass view or inflates
 * fragment_settings. onViewCreated binds the items list and background view and wires background
 * taps. It then runs the superclass's list, bank account, label and button steps in that order.
 * onActivityResult lets the superclass see each result first, then routes it by request code to
 * one of three handlers.
 */
package com.ralratra.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;

public final class SettingsFragment_
        extends SettingsFragment
{

    /**
     * The root view from onCreateView, and the only view that findViewById searches.
     */
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // attachToRoot is false because the fragment's container attaches the returned view
            // itself.
            contentView_ = inflater.inflate(R.layout.fragment_settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init_(savedInstanceState);
    }

    private void init_(Bundle savedInstanceState) {
        mItemsList = ((ListView) findViewById(R.id.items));
        // The field and the tap handler below use the same view, looked up twice.
        mFragmentBackground = ((View) findViewById(R.id.fragment_background));
        {
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        SettingsFragment_.this.backgroundClicked();
                    }

                }
                );
            }
        }
        // Runs only after mItemsList is bound. These calls repeat each time the view is recreated,
        // because onViewCreated runs on every view creation.
        setUpList();
        getBankAccounts();
        updateLabels();
        disableButtonClick();
    }

    public View findViewById(int id) {
        // Returns null before onCreateView has stored a root view.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Unknown request codes are ignored here, after super has seen them.
        switch (requestCode) {
            case  2 :
                // Gets neither the result code nor the data, so it runs whatever the result was.
                bankListFinished();
                break;
            case  9 :
                bankAdded(resultCode, data);
                break;
            case  5211 :
                // Gets only the result code; the returned Intent is dropped.
                healthProgramJoined(resultCode);
                break;
            default:
                break;
        }
    }

}
