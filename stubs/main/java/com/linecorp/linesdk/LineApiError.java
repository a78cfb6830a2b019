/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk;

public final class LineApiError {
    private final String message;

    public LineApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "LineApiError{message='" + message + "'}";
    }
}
