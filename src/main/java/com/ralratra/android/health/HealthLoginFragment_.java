/*
 * Subclass of the login fragment that inflates its layout, finds its views in that root once the
 * view exists, and wires the next button to doLogin and the background to backgroundClicked. It
 * also carries wasActionBarShowing across recreation through the saved state bundle.
 */
package com.ralratra.android.health;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralratra.android.R;

public final class HealthLoginFragment_
        extends HealthLoginFragment
{

    private View rootView_;

    private void prepareState(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The saved action-bar flag is restored before the base onCreate runs.
        prepareState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void bindViews() {
        mResetPassword = ((TextView) findViewById(R.id.forgot_password));
        mFacebookButton = findViewById(R.id.button_fb_login);
        mPassword = ((EditText) findViewById(R.id.password));
        mOrText = findViewById(R.id.or_separator);
        mEmail = ((EditText) findViewById(R.id.email));
        mFragmentBackground = findViewById(R.id.fragment_background);
        View view = findViewById(R.id.button_next);
        if (view!= null) {
            view.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    doLogin();
                }

            }
            );
        }
        View backgroundView = findViewById(R.id.fragment_background);
        if (backgroundView!= null) {
            backgroundView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    backgroundClicked();
                }

            }
            );
        }
        // These setup steps run in this order after every field is found; setUp and
        // linkifyResetText dereference the views, so the layout must contain those ids.
        linkifyResetText();
        setEmail();
        markAppSeeViews();
        setUp();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class is kept; only when it returns null is the health login
        // layout inflated, unattached, since the fragment manager adds it to the container.
        rootView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView_ == null) {
            rootView_ = inflater.inflate(R.layout.fragment_health_login, container, false);
        }
        return rootView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, because findViewById searches rootView_ and returns
        // null before onCreateView sets it.
        bindViews();
    }

    public View findViewById(int id) {
        if (rootView_ == null) {
            return null;
        }
        return rootView_.findViewById(id);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under the same key restoreState reads.
        outState.putBoolean("isShowingABAtStart", wasActionBarShowing);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            wasActionBarShowing = savedInstanceState.getBoolean("isShowingABAtStart");
        }
    }

}
