/*
 * Subclass that inflates the grid layout when the superclass returns no view, then binds the five
 * status widgets and the background view in onViewCreated. After binding it calls setWidgetTypes,
 * getPermissions and disableButtonClick in that order, so every widget has its type and listener
 * before the permissions response repaints it. findViewById searches only this fragment's root
 * view and returns null until onCreateView has set it.
 */
package com.ralratra.android.connectapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralratra.android.view.AppStatusWidget;

public final class ConnectAppsGridFragment_
    extends ConnectAppsGridFragment
{

    private View rootView;

    private void prepareState(Bundle savedInstanceState) {
    }

    public void onCreate(Bundle savedInstanceState) {
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mJawboneStatus = ((AppStatusWidget) findViewById(2131296333));
        mFitbitStatus = ((AppStatusWidget) findViewById(2131296332));
        mMMFStatus = ((AppStatusWidget) findViewById(2131296334));
        mMovesStatus = ((AppStatusWidget) findViewById(2131296668));
        mRunkeeperStatus = ((AppStatusWidget) findViewById(2131296336));
        // The same background view is stored in mFragmentBackground and given a listener that
        // calls backgroundClicked.
        mFragmentBackground = findViewById(2131296682);
        View view = findViewById(2131296682);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                public void onClick(View view) {
                    ConnectAppsGridFragment_.this.backgroundClicked();
                }

            });
        }
        setWidgetTypes();
        getPermissions();
        disableButtonClick();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The local layout is used only when the superclass supplies no view. It is inflated with
        // attachToRoot false because the fragment manager attaches the returned view itself.
        if (rootView == null) {
            rootView = inflater.inflate(2130903115, container, false);
        }
        return rootView;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    public View findViewById(int id) {
        if (rootView == null) {
            return null;
        } else {
            return rootView.findViewById(id);
        }
    }

}
