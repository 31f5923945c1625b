/*
 * Holds one company's record as mutable fields with a getter and setter for each. Nothing is
 * validated or derived, so every value read back is the last one set, or the Java default (0 or
 * null) if it was never set.
 */
package com.beltezo.rfidlock.model;

public class CompanyEntity {
    private int cid;
    private String cnum;
    /**
     * Cname and Introduction start with a capital, so their setters assign without this. and rely
     * on the lowercase parameter names to avoid shadowing.
     */
    private String Cname;
    private String Introduction;
    private String contactname;
    private String email;
    private String tel;
    private String fax;
    /**
     * Kept as a String, not a boolean, so callers must compare its text themselves.
     */
    private String can_write_rfid;
    private int number_of_check;

    public String getCan_write_rfid() {
        return can_write_rfid;
    }

    public int getCid() {
        return cid;
    }

    public String getCname() {
        return Cname;
    }

    public String getCnum() {
        return cnum;
    }

    public String getContactname() {
        return contactname;
    }

    public String getEmail() {
        return email;
    }

    public String getFax() {
        return fax;
    }

    public String getIntroduction() {
        return Introduction;
    }

    public int getNumber_of_check() {
        return number_of_check;
    }

    public String getTel() {
        return tel;
    }

    public void setCan_write_rfid(String can_write_rfid) {
        this.can_write_rfid = can_write_rfid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    /**
     * If the parameter were renamed to Cname, it would shadow the field and this line would assign
     * the parameter to itself.
     */
    public void setCname(String cname) {
        Cname = cname;
    }

    public void setCnum(String cnum) {
        this.cnum = cnum;
    }

    public void setContactname(String contactname) {
        this.contactname = contactname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setIntroduction(String introduction) {
        Introduction = introduction;
    }

    public void setNumber_of_check(int number_of_check) {
        this.number_of_check = number_of_check;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
