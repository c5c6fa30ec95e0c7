/*
 * Profile subtype that copies identity, avatar and auth fields from an existing profile and adds a
 * vote count and a string rank.
 */
package com.netease.cloudmusic.meta;

public class UserLive extends Profile {
    private String rank;
    public String getRank() {
        return rank;
    }

    public void setRank(String rank) {
        this.rank = rank;
    }

    /**
     * user must be non-null. Only these seven profile fields are copied, and the rest keep their
     * defaults.
     */
    public UserLive(Profile user, int voteCount) {
        setUserName(user.getUserName());
        setNickname(user.getNickname());
        setUserId(user.getUserId());
        setAvatarUrl(user.getAvatarUrl());
        setAvatarImgId(user.getAvatarImgId());
        setUserType(user.getUserType());
        setAuthStatus(user.getAuthStatus());
        votedCount = voteCount;
    }
    private int votedCount;

    public int getVotedCount() {
        return votedCount;
    }

    public void setVotedCount(int votedCount) {
        this.votedCount = votedCount;
    }

}
