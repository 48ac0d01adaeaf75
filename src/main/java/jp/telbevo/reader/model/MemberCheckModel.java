/*
 * Starts as a non-member with an empty email, nickname and user ID, and setters fill it in. Only
 * the member flag can be read back here.
 */
package jp.telbevo.reader.model;

/**
 * The store's answer to the membership check (memberCheckCmd). Written from its caller
 * (BookApi.checkMembership).
 */
public class MemberCheckModel implements BookReaderModel {
    private boolean member = false;
    private String email = "";
    private String nickname = "";
    private String userID = "";

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }
}
