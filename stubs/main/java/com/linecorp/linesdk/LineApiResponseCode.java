/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS, CANCEL, AUTHENTICATION_AGENT_ERROR, SERVER_ERROR, NETWORK_ERROR, INTERNAL_ERROR
}
