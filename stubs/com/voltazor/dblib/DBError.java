package com.voltazor.dblib;

/**
 * Replacement for dblib's DBError (not served by the registries here): the failure of a load.
 */
public class DBError extends Exception {

    public DBError(Throwable cause) {
        super(cause);
    }
}
