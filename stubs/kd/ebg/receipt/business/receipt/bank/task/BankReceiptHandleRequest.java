/*
 * Stand-in for the host service: a receipt task handed to a bank's step.
 */
package kd.ebg.receipt.business.receipt.bank.task;

import java.time.LocalDate;

import kd.ebg.receipt.common.model.Acnt;

public class BankReceiptHandleRequest {
    private int taskStatus;
    private long taskId;
    private String accNo;
    private LocalDate transDate;
    private String bankVersionId;
    private Header header;

    public static class Header {
        private final Acnt acnt;

        public Header(Acnt acnt) {
            this.acnt = acnt;
        }

        public Acnt getAcnt() {
            return acnt;
        }
    }

    public int getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getAccNo() {
        return accNo;
    }

    public void setAccNo(String accNo) {
        this.accNo = accNo;
    }

    public LocalDate getTransDate() {
        return transDate;
    }

    public void setTransDate(LocalDate transDate) {
        this.transDate = transDate;
    }

    public String getBankVersionId() {
        return bankVersionId;
    }

    public void setBankVersionId(String bankVersionId) {
        this.bankVersionId = bankVersionId;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }
}
