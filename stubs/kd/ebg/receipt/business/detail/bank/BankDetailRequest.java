/*
 * Stand-in for the host service: a detail query for one account over a date range.
 */
package kd.ebg.receipt.business.detail.bank;

import java.time.LocalDate;

import kd.ebg.receipt.common.model.Acnt;

public class BankDetailRequest {
    private final Acnt acnt;
    private final LocalDate startDate;
    private final LocalDate endDate;

    public BankDetailRequest(Acnt acnt, LocalDate startDate, LocalDate endDate) {
        this.acnt = acnt;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    public Acnt getAcnt() {
        return acnt;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }
}
