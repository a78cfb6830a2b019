/*
 * Stand-in for the LINE SDK (not served): the members the SDK core calls. LINE sign-in is an
 * outside service and is not rebuilt here: the login intent asks the LINE app, and its answer is
 * read back from the result intent.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;
import java.util.ArrayList;
import java.util.List;

public final class LineAuthenticationParams {
    private final List<Scope> scopes;

    private LineAuthenticationParams(List<Scope> scopes) {
        this.scopes = scopes;
    }

    public List<Scope> getScopes() {
        return scopes;
    }

    public static final class Builder {
        private List<Scope> scopes = new ArrayList<>();

        public Builder scopes(List<Scope> scopes) {
            this.scopes = scopes;
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams(scopes);
        }
    }
}
