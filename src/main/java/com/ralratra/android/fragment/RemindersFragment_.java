/*
 * Binds the reminders screen: it uses the parent's view or inflates the reminders layout, then,
 * once the view exists, looks up the list, the time label and the background. It makes the time
 * label open the time picker and the background call backgroundClicked, then fills in the time and
 * the list. The views must be assigned before setTimeDisplay and setUpList run, because both write
 * to them.
 */
package com.ralratra.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralratra.android.R;

@SuppressWarnings("unused")
public final class RemindersFragment_
    extends RemindersFragment
{


    private View contentView_;

    private void restoreState(Bundle savedInstanceState_) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        restoreState(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void initViews() {
        mRemindersList = ((ListView) findViewById(R.id.reminders_list));
        mRemindersTime = ((TextView) findViewById(R.id.reminders_time));
        mFragmentBackground = findViewById(R.id.fragment_background);
        {
            View view = findViewById(R.id.reminders_time);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        chooseReminderTime();
                    }

                }

                );
            }
        }
        {
            View view = findViewById(R.id.fragment_background);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        backgroundClicked();
                    }

                }

                );
            }
        }
        // Runs only after the fields above are set, since both calls use mRemindersTime and
        // mRemindersList.
        setTimeDisplay();
        setUpList();
        disableButtonClick();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_reminders, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    /**
     * Returns null until onCreateView has stored the content view, which is why each click binding
     * checks for null.
     */
    public View findViewById(int id) {
        return contentView_ == null ? null : contentView_.findViewById(id);
    }

}
