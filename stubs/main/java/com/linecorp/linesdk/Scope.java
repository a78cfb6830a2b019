/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk;

public final class Scope {
    public static final Scope PROFILE = new Scope("profile");

    private final String code;

    private Scope(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
