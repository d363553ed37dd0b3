package com.midhunarmid.movesapi;

import com.midhunarmid.movesapi.util.MovesStatus;

/**
 * Stand-in for the Moves API library's result handler (not served by the registries here).
 */
public interface MovesHandler {

    void onSuccess(Object result);

    void onFailure(MovesStatus status, String reason);
}
