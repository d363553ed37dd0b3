package com.midhunarmid.movesapi.util;

/**
 * Stand-in for the Moves API library's failure status.
 */
public enum MovesStatus {
    NOT_INITIALIZED,
    NO_APP_FOUND
}
