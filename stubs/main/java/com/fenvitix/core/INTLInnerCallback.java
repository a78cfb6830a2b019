// Stand-in for the plug-in host SDK (not served): a callback of the host's own tools.
package com.fenvitix.core;

import com.fenvitix.api.INTLResult;

public abstract class INTLInnerCallback<T> {
    protected String seqId = "";

    public INTLInnerCallback() {
    }

    public INTLInnerCallback(String seqId) {
        this.seqId = seqId;
    }

    public abstract void onResult(INTLResult result);

    public abstract void onNotify(T data);
}
