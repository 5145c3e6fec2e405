/*
 * Stand-in for the host service: the account a request is for.
 */
package kd.ebg.receipt.common.model;

public class Acnt {
    private final String accNo;
    private final String currency;

    public Acnt(String accNo, String currency) {
        this.accNo = accNo;
        this.currency = currency;
    }

    public String getAccNo() {
        return accNo;
    }

    public String getCurrency() {
        return currency;
    }
}
