/*
 * Holds the reminder settings: which pact types are selected and the alarm time of day. It starts
 * with every registered pact type and 10:00. The list is kept free of duplicates by the add
 * method, because removal matches types by type code through PactType.equals.
 */
package com.ralratra.android.model.helper;

import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.pact.PactType;

import java.util.ArrayList;
import java.util.List;

public class SavedRemindersModel extends BaseModel<SavedRemindersModel>
{
    private List<PactType> pactTypes;
    private int alarmHour;
    private int alarmMinute;

    public SavedRemindersModel()
    {
        pactTypes = new ArrayList<PactType>(PactType.all());
        alarmHour = 10;
        alarmMinute = 0;
    }

    public List<PactType> getSavedPactTypes()
    {
        return pactTypes;
    }

    public void removeSavedPactType(PactType pactType)
    {
        pactTypes.remove(pactType);
    }

    public void addSavedPactType(PactType pactType)
    {
        // Removing first keeps one entry per type, and a type that is added again moves to the end
        // of the list.
        removeSavedPactType(pactType);
        pactTypes.add(pactType);
    }

    public void setPactTypes(List<PactType> pactTypes)
    {
        this.pactTypes = pactTypes;
    }

    public int getAlarmHour()
    {
        return alarmHour;
    }

    public void setAlarmHour(int alarmHour)
    {
        this.alarmHour = alarmHour;
    }

    public int getAlarmMinute()
    {
        return alarmMinute;
    }

    public void setAlarmMinute(int alarmMinute)
    {
        this.alarmMinute = alarmMinute;
    }
}
