/*
 * Describes a game role together with one of three events marked by currentFlag, and serializes it
 * through Parcelable. writeToParcel and the Parcel constructor form a pair: they move the eleven
 * fields in one fixed sequence, and the reader takes values strictly by position, so both must
 * change together. Everything else is plain get and set with no validation.
 */
package com.lanrenia.sdk.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class GameRoleInfo implements Parcelable {
    /**
     * Values meant for currentFlag; setCurrentFlag does not check its argument, so any int is
     * stored and parcelled as is.
     */
    public static final int LOGIN = 0;
    public static final int CREATE = 1;
    public static final int UPGRADE = 2;

    //当前类型
    private int currentFlag;
    private String serverID;
    private String serverName;
    private String gameRoleName;
    /**
     * gameRoleID and sid start as empty strings rather than null, but a setter or a parcel written
     * with null can still leave them null.
     */
    private String gameRoleID = "";
    private int gameRoleLevel;
    private int vipLevel;
    /**
     * gameBalance is kept as text, not a number, so no parsing or range check happens here.
     */
    private String gameBalance;
    private String partyName;
    private String sid = "";
    private int gameRoleRelevel;

    public GameRoleInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence differs from the field declarations (gameRoleID goes before
        // gameRoleName); the constructor below mirrors it exactly, and swapping only one side
        // would put the name into the ID field and the ID into the name.
        dest.writeInt(this.currentFlag);
        dest.writeString(this.serverID);
        dest.writeString(this.serverName);
        dest.writeString(this.gameRoleID);
        dest.writeString(this.gameRoleName);
        dest.writeInt(this.gameRoleLevel);
        dest.writeInt(this.vipLevel);
        dest.writeString(this.gameBalance);
        dest.writeString(this.partyName);
        dest.writeString(this.sid);
        dest.writeInt(this.gameRoleRelevel);
    }

    /**
     * Reads back in the same order writeToParcel wrote; a readInt or readString taken out of step
     * shifts every later field.
     */
    protected GameRoleInfo(Parcel in) {
        this.currentFlag = in.readInt();
        this.serverID = in.readString();
        this.serverName = in.readString();
        this.gameRoleID = in.readString();
        this.gameRoleName = in.readString();
        this.gameRoleLevel = in.readInt();
        this.vipLevel = in.readInt();
        this.gameBalance = in.readString();
        this.partyName = in.readString();
        this.sid = in.readString();
        this.gameRoleRelevel = in.readInt();
    }

    /**
     * Android finds this static CREATOR by name to rebuild GameRoleInfo objects and arrays from a
     * Parcel.
     */
    public static final Creator<GameRoleInfo> CREATOR = new Creator<GameRoleInfo>() {
        @Override
        public GameRoleInfo createFromParcel(Parcel source) {
            return new GameRoleInfo(source);
        }

        @Override
        public GameRoleInfo[] newArray(int size) {
            return new GameRoleInfo[size];
        }
    };

    public int getCurrentFlag() {
        return currentFlag;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getGameRoleName() {
        return gameRoleName;
    }

    public void setGameRoleName(String gameRoleName) {
        this.gameRoleName = gameRoleName;
    }

    public String getGameRoleID() {
        return gameRoleID;
    }

    public void setGameRoleID(String gameRoleID) {
        this.gameRoleID = gameRoleID;
    }

    public int getGameRoleLevel() {
        return gameRoleLevel;
    }

    public void setGameRoleLevel(int gameRoleLevel) {
        this.gameRoleLevel = gameRoleLevel;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getGameBalance() {
        return gameBalance;
    }

    public void setGameBalance(String gameBalance) {
        this.gameBalance = gameBalance;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public int getGameRoleRelevel() {
        return gameRoleRelevel;
    }

    public void setGameRoleRelevel(int gameRoleRelevel) {
        this.gameRoleRelevel = gameRoleRelevel;
    }
}
