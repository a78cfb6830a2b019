// Stand-in for the plug-in host SDK (not served): a friends query's result, from the friends' JSON.
package com.fenvitix.api.friend;

import com.fenvitix.api.INTLResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendResult extends INTLResult {
    public JSONArray friend_info_list_;

    public INTLFriendResult(JSONObject json) throws JSONException {
        friend_info_list_ = json.has("friend_info_list") ? json.getJSONArray("friend_info_list") : new JSONArray();
    }
}
