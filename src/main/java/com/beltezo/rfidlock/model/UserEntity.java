/*
 * Holds one user's login and profile data with a getter and setter for each field. The pairs
 * getKey/setKey and getUserkey/setUserkey read and write the same userkey field, so either pair
 * can be used and the two always agree.
 */
package com.beltezo.rfidlock.model;

public class UserEntity {
    private String tel;
    private String userkey;
    private int cid;
    private String username;
    private String userxm;
    private int userid;
    /**
     * roleid is a String, while cid and userid are ints that read 0 until set.
     */
    private String roleid;
    private String describe;
    private String email;
    /**
     * isadmin is an int, not a boolean; callers compare its value themselves, and it reads 0 until
     * set.
     */
    private int isadmin;

    public int getCid() {
        return cid;
    }

    public String getDescribe() {
        return describe;
    }

    public String getEmail() {
        return email;
    }

    public int getIsadmin() {
        return isadmin;
    }

    public String getKey() {
        return userkey;
    }

    public String getRoleid() {
        return roleid;
    }

    public String getTel() {
        return tel;
    }

    public int getUserid() {
        return userid;
    }

    public String getUserkey() {
        return userkey;
    }

    public String getUsername() {
        return username;
    }

    public String getUserxm() {
        return userxm;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIsadmin(int isadmin) {
        this.isadmin = isadmin;
    }

    /**
     * Writes userkey just as setUserkey does; the last call of either one wins.
     */
    public void setKey(String userkey) {
        this.userkey = userkey;
    }

    public void setRoleid(String roleid) {
        this.roleid = roleid;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public void setUserkey(String userkey) {
        this.userkey = userkey;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUserxm(String userxm) {
        this.userxm = userxm;
    }
}
