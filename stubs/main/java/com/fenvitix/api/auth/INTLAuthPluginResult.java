// Stand-in for the plug-in host SDK (not served): an auth plug-in's answer about a channel login.
package com.fenvitix.api.auth;

import com.fenvitix.api.INTLResult;

public class INTLAuthPluginResult extends INTLResult {
    public String channel_ = "";
    public int channelid_;
    public String channel_openid_ = "";
    public String plugin_data_ = "";

    public INTLAuthPluginResult(int methodId) {
        super(methodId, 0);
    }
}
