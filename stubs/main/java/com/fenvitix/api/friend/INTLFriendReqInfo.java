// Stand-in for the plug-in host SDK (not served): a share or message request, as JSON.
package com.fenvitix.api.friend;

import org.json.JSONException;
import org.json.JSONObject;

public class INTLFriendReqInfo {
    public int type_;
    public String user_ = "";
    public String title_ = "";
    public String description_ = "";
    public String link_ = "";
    public String image_path_ = "";
    public String media_path_ = "";
    public String extra_json_ = "";

    public INTLFriendReqInfo() {
    }

    public INTLFriendReqInfo(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        type_ = object.optInt("type");
        user_ = object.optString("user");
        title_ = object.optString("title");
        description_ = object.optString("description");
        link_ = object.optString("link");
        image_path_ = object.optString("image_path");
        media_path_ = object.optString("media_path");
        extra_json_ = object.optString("extra_json");
    }

    public String toJSONString() throws JSONException {
        return new JSONObject().put("type", type_).put("user", user_).put("title", title_).put("description", description_)
                .put("link", link_).put("image_path", image_path_).put("media_path", media_path_).put("extra_json", extra_json_).toString();
    }

    @Override
    public String toString() {
        try {
            return toJSONString();
        } catch (JSONException e) {
            return super.toString();
        }
    }
}
