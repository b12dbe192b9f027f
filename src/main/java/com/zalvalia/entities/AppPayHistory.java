package com.zalvalia.entities;

/**
 * One credit to the account: Type 1 recharge, 2 gift, 3 yearly; Money in coins.
 */
public class AppPayHistory {
    /**
     * Field names match the server's keys; Gson reads them as they are.
     */
    public int Money;
    public int Type;
    public String CreateDate;
}
