package com.ixtavio.mobad.pangolin;

/** Turns the network's error codes into the SDK's: they are kept apart in the 40000 range. */
final class ErrorCodeMapper {

    private ErrorCodeMapper() {
    }

    /** Codes below 0 are the SDK's own already and stay. */
    static int mapErrorCode(int networkCode) {
        return networkCode < 0 ? networkCode : 40000 + networkCode;
    }
}
