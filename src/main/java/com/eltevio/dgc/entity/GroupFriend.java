/*
 * Fixed group name plus its friend list, exposing the size and indexed access. The list is held as
 * given and must not be null, since getChildSize calls size on it.
 */
package com.eltevio.dgc.entity;

import java.util.List;

/**
 * 一组好友（朋友、网友、陌生人）
 */
public class GroupFriend {
    private final String groupName;
    private final List<FriendInfo> children;

    public GroupFriend(String groupName, List<FriendInfo> children) {
        this.groupName = groupName;
        this.children = children;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getChildSize() {
        return children.size();
    }

    public FriendInfo getChild(int position) {
        return children.get(position);
    }
}
