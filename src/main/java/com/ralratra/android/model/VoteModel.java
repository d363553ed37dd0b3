/*
 * Holds one vote read from JSON and exposes it through getters only: a message that defaults to an
 * empty string when absent, a boolean opinion, the voting user's details and that user's id.
 */
package com.ralratra.android.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralratra.android.model.feed.FeedItemUserModel;

@SuppressWarnings("unused")
@JsonIgnoreProperties(ignoreUnknown = true)
public class VoteModel extends BaseModel<VoteModel> {

    @JsonProperty("message")
    private String message = "";

    @JsonProperty("opinion")
    private boolean opinion;

    @JsonProperty("user")
    private FeedItemUserModel user;

    @JsonProperty("user_id")
    private long userId;

    public String getMessage() {
        return message;
    }

    public boolean getOpinion() {
        return opinion;
    }

    public FeedItemUserModel getUser() { return user; }

    public long getUserId() { return userId; }
}
