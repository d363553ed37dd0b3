/*
 * Wraps a mutable list of pact models for one response. updateBreak replaces every entry of the
 * incoming entry's pact type and then appends it, so that type appears once. removeBreakType drops
 * every entry of one type.
 */
package com.ralratra.android.model;

import com.ralratra.android.model.pact.PactModel;
import com.ralratra.android.model.pact.PactType;

import java.util.ArrayList;
import java.util.List;

public class BreakListWrappingModel extends BaseModel<BreakListWrappingModel> {
    private List<PactModel> breaks = new ArrayList<>();

    public void setBreaks(List<PactModel> breaks) {
        this.breaks = breaks;
    }

    public List<PactModel> getBreaks() {
        return breaks;
    }

    @Override
    public long getId() {
        return 0;
    }

    public void updateBreak(final PactModel newBreak) {
        // Loops over a copy so that removing from breaks inside the loop cannot throw
        // ConcurrentModificationException. The new break is appended only after all old entries of
        // its type are gone.
        ArrayList<PactModel> currentBreaks = new ArrayList<>(breaks);
        for (final PactModel oldBreak : currentBreaks) {
            if (oldBreak.getPactType() == newBreak.getPactType())
                breaks.remove(oldBreak);
        }

        breaks.add(newBreak);
    }

    public void removeBreakType(final PactType type) {
        // Walks a copy for the same reason as updateBreak. A type with no entries leaves the list
        // unchanged.
        ArrayList<PactModel> currentBreaks = new ArrayList<>(breaks);
        for (final PactModel oldBreak : currentBreaks) {
            if (oldBreak.getPactType() == type)
                breaks.remove(oldBreak);
        }
    }

}
