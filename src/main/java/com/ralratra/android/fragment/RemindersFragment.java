/*
 * Shows the user's current pact types as a checklist of which ones get reminders, next to the time
 * the daily reminder alarm will next fire. onAttach must run first, because it loads the time
 * format and the saved reminder settings that every other method reads and writes. Ticking a row
 * adds or removes its pact type in those settings and saves them at once. Picking a time in the
 * dialog saves the hour and minute, refreshes the shown time and reschedules the alarm. The view
 * lookup and click wiring live in the subclass that newInstance returns.
 */
package com.ralratra.android.fragment;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.ralratra.android.Pact;
import com.ralratra.android.R;
import com.ralratra.android.broadcast.PactReminderBroadcastReceiver;
import com.ralratra.android.fragment.abs.BasePactFragment;
import com.ralratra.android.model.helper.SavedRemindersModel;
import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;
import com.ralratra.android.util.DateFormatter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class RemindersFragment extends BasePactFragment implements TimePickerDialog.OnTimeSetListener, CheckBox.OnCheckedChangeListener {

    protected ListView mRemindersList;
    protected TextView mRemindersTime;

    protected DateFormat REMINDER_TIME_FORMATTER;

    private SavedRemindersModel savedReminders;

    public RemindersFragment(){

    }

    /**
     * Returns the subclass, which binds mRemindersList and mRemindersTime and then calls
     * setTimeDisplay and setUpList; this class by itself never assigns those views.
     */
    public static RemindersFragment newInstance(){
        return new RemindersFragment_();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        REMINDER_TIME_FORMATTER = DateFormatter.getFormat(activity, DateFormatter.FormatType.HOUR_MIN);
        savedReminders = Pact.dataManager.getSavedReminders();
    }

    /**
     * Maps each current pact to its type, so two current pacts of the same type give two rows.
     * Tapping anywhere on a row toggles its checkbox, which then goes through onCheckedChanged
     * exactly as a direct tap does.
     */
    protected void setUpList(){
        List<PactType> currentPacts = new ArrayList<PactType>();
        for (PactModel pact : getUserModel().getCurrentPacts()){
            currentPacts.add(pact.getPactType());
        }
        mRemindersList.setAdapter(new ReminderPactAdapter(getActivity(), currentPacts));
        mRemindersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ((CheckBox)view.findViewById(R.id.reminders_check)).toggle();
            }
        });
    }

    /**
     * Shows the next moment the saved hour and minute will fire, as worked out by the broadcast
     * receiver, in the hour-and-minute format loaded in onAttach.
     */
    protected void setTimeDisplay() {
        DateTime nextAlarm = PactReminderBroadcastReceiver.getNextScheduledAlarmTime(savedReminders.getAlarmHour(), savedReminders.getAlarmMinute());
        mRemindersTime.setText(REMINDER_TIME_FORMATTER.format(nextAlarm.toDate()));
    }

    protected void chooseReminderTime(){
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), this, savedReminders.getAlarmHour(), savedReminders.getAlarmMinute(), android.text.format.DateFormat.is24HourFormat(getActivity()));
        timePickerDialog.show();
    }

    /**
     * Saves before anything else, so the display refresh and the alarm reschedule both use the
     * settings object that was just persisted.
     */
    @Override
    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
        savedReminders.setAlarmHour(hour);
        savedReminders.setAlarmMinute(minute);
        Pact.dataManager.setSavedReminders(savedReminders, true);
        setTimeDisplay();
        PactReminderBroadcastReceiver.updateAlarm(getActivity(), savedReminders);
    }

    private class ReminderPactAdapter extends ArrayAdapter<PactType>{

        public ReminderPactAdapter(Context context, List<PactType> pacts){
            super(context, R.layout.list_item_reminder, R.id.reminders_text, pacts);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ReminderRowHolder reminderHolder;
            PactType pactType = getItem(position);

            if(convertView != null){
                reminderHolder = (ReminderRowHolder)convertView.getTag();
            } else {
                // The list is passed as parent only for layout params; false leaves attaching the
                // row to the ListView.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_item_reminder, mRemindersList, false);
                reminderHolder = new ReminderRowHolder();

                reminderHolder.nameText = (TextView) convertView.findViewById(R.id.reminders_text);
                reminderHolder.iconView = (ImageView) convertView.findViewById(R.id.reminders_icon);
                reminderHolder.checkBox = (CheckBox) convertView.findViewById(R.id.reminders_check);
                // The listener is attached once per inflated row and stays on recycled rows, so
                // the handler relies on the checkbox tag to know which pact type the row currently
                // shows.
                reminderHolder.checkBox.setOnCheckedChangeListener(RemindersFragment.this);
                convertView.setTag(reminderHolder);
            }

            reminderHolder.nameText.setText(pactType.getNameRes());
            reminderHolder.iconView.setBackgroundResource(pactType.getDarkIconResource());
            // The tag must be set before setChecked: if a recycled box changes state,
            // onCheckedChanged fires and reads this tag, so it adds or removes this row's type to
            // match what is already saved, not the type the row showed before.
            reminderHolder.checkBox.setTag(pactType);
            reminderHolder.checkBox.setChecked(savedReminders.getSavedPactTypes().contains(pactType));

            return convertView;
        }
    }

    private static class ReminderRowHolder{
        TextView nameText;
        ImageView iconView;
        CheckBox checkBox;
    }

    /**
     * Persists after every toggle, including toggles caused by rebinding a recycled row; adding a
     * type already present or removing one that is absent is left to SavedRemindersModel.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        PactType pactType = (PactType)compoundButton.getTag();
        if(isChecked){
            savedReminders.addSavedPactType(pactType);
        } else {
            savedReminders.removeSavedPactType(pactType);
        }

        Pact.dataManager.setSavedReminders(savedReminders, true);
    }
}
