/*
 * Inflates fragment_connect_friends_type when the parent supplies no view, binds mTypeList and
 * mFragmentBackground by id, and routes background clicks to backgroundClicked. It then calls
 * setUpList and disableButtonClick. setUpList uses mTypeList, so the binding must come first.
 */
package com.ralratra.android.fragment.connectfriends;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralratra.android.R;

public final class ConnectFriendsTypeFragment_
        extends ConnectFriendsTypeFragment {

    /**
     * Root view searched by findViewById. It is null until onCreateView returns.
     */
    private View contentView_;

    @SuppressWarnings("unchecked")
    private void restoreState(Bundle bundle_) {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_connect_friends_type, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    private void initViews() {
        mTypeList = ((ListView) findViewById(R.id.type_list));
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.fragment_background);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {


                    public void onClick(View view) {
                        ConnectFriendsTypeFragment_.this.backgroundClicked();
                    }

                });
            }
        }
        // Runs after mTypeList is bound, since setUpList sets the adapter and click listener on
        // it.
        this.setUpList();
        this.disableButtonClick();
    }

    /**
     * Returns null before onCreateView or for an id absent from the inflated layout.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

}
