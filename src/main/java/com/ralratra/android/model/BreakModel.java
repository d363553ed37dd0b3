/*
 * Holds a break's start and end as raw strings mapped from the JSON startDate and endDate keys.
 * Equality and hashing use only the inherited id.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BreakModel extends BaseModel<BreakModel> {

    @JsonProperty("startDate")
    private String breakStart;

    @JsonProperty("endDate")
    private String breakEnd;

    public String getBreakStart() {
        return breakStart;
    }

    public void setBreakStart(String breakStart) {
        this.breakStart = breakStart;
    }

    public String getBreakEnd() {
        return breakEnd;
    }

    public void setBreakEnd(String breakEnd) {
        this.breakEnd = breakEnd;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + (int) (mId);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        BreakModel other = (BreakModel) obj;
        if (mId != other.mId)
            return false;
        return true;
    }


}
