package com.ralratra.android.model.feed;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.BaseModel;
import com.ralratra.android.model.VoteModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A server object other users can vote on, with the votes it came with plus those added since.
 */
public abstract class VoteableModel<T> extends BaseModel<T> {

    @JsonProperty("votes")
    protected ArrayList<VoteModel> mVotes = new ArrayList<VoteModel>();

    /**
     * The path segment of this kind of object in the server's vote URLs.
     */
    public abstract String getVoteablePath();

    /**
     * Whether a down vote counts against the owner rather than being reviewed by the app.
     */
    public abstract boolean doDownVotesGoToUser();

    public abstract boolean isVeggie();

    public abstract boolean isVerified();

    public List<VoteModel> getVotes() {
        return mVotes;
    }

    public void addVote(VoteModel vote) {
        mVotes.add(vote);
    }
}
