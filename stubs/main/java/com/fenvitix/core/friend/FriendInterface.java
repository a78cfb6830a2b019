// Stand-in for the plug-in host SDK (not served): what a friends plug-in answers.
package com.fenvitix.core.friend;

import com.fenvitix.api.INTLBaseParams;
import com.fenvitix.api.friend.INTLFriendReqInfo;

public interface FriendInterface {
    boolean isBackendSupported(INTLBaseParams baseParams, int type);

    boolean needChannelUid(INTLBaseParams baseParams, INTLFriendReqInfo self);

    void queryFriends(INTLBaseParams baseParams, int isSenderFriend, int requestType, boolean isOffset);

    void sendMessage(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);

    void share(INTLBaseParams baseParams, INTLFriendReqInfo reqInfo);
}
