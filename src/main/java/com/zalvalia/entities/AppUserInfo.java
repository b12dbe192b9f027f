/*
 * A read-only copy of the account: Gson sets the private fields by name from the loginCaptcha,
 * loginPassword and getUserInfo replies, and only getters are offered. Getter names keep the
 * fields' lower-case starts, such as getuId and getniceName.
 */
package com.zalvalia.entities;

/**
 * The account as the server has it.
 */
public class AppUserInfo {
    private int uId;
    private String uName;
    private String niceName;
    private String uPhone;
    private String logoUrl;
    private int uFrom;
    /**
     * Whole-number balances, the same int amounts that CFun.saveMoney stores.
     */
    private int totalMoney;
    private int totalGiveMoney;
    private String expireDate;

    public int getuId() {
        return uId;
    }

    public String getuName() {
        return uName;
    }

    public String getniceName() {
        return niceName;
    }

    public String getuPhone() {
        return uPhone;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public int getuFrom() {
        return uFrom;
    }

    public int getTotalMoney() {
        return totalMoney;
    }

    public int getTotalGiveMoney() {
        return totalGiveMoney;
    }

    public String getExpireDate() {
        return expireDate;
    }
}
