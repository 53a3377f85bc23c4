/*
 * Immutable description of one withdrawal, filled once through the constructor and read through
 * getters. The class stores null and empty values as given and checks nothing itself.
 * LadderStageManagerTest shows that an empty stage item id or an empty pay mark makes withdraw
 * fail with code -1, while an empty comment and an empty ID card are accepted.
 */
package com.richox.sdk.mission.bean;

/**
 * A withdrawal of one stage item. Stage item id and pay mark are required; the rest are sent only
 * when they are not empty.
 */
public class WithdrawInfo {
    private final String stageItemId;
    private final int grade;
    private final String payMark;
    private final String comment;
    private final String userName;
    private final String userIDCard;
    private final String phoneNumber;
    private final String withdrawChannel;

    /**
     * Argument order matters: six of the eight parameters are Strings, so swapping two of them
     * still compiles.
     */
    public WithdrawInfo(String stageItemId, int grade, String payMark, String comment, String userName,
                        String userIDCard, String phoneNumber, String withdrawChannel) {
        this.stageItemId = stageItemId;
        this.grade = grade;
        this.payMark = payMark;
        this.comment = comment;
        this.userName = userName;
        this.userIDCard = userIDCard;
        this.phoneNumber = phoneNumber;
        this.withdrawChannel = withdrawChannel;
    }

    public String getStageItemId() {
        return stageItemId;
    }

    public int getGrade() {
        return grade;
    }

    public String getPayMark() {
        return payMark;
    }

    public String getComment() {
        return comment;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIDCard() {
        return userIDCard;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getWithdrawChannel() {
        return withdrawChannel;
    }
}
