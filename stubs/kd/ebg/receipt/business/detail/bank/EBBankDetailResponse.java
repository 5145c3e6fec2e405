/*
 * Stand-in for the host service: the details of one page of a detail query.
 */
package kd.ebg.receipt.business.detail.bank;

import java.util.List;

import kd.ebg.receipt.common.model.DetailInfo;

public class EBBankDetailResponse {
    private List<DetailInfo> details;

    public List<DetailInfo> getDetails() {
        return details;
    }

    public void setDetails(List<DetailInfo> details) {
        this.details = details;
    }
}
