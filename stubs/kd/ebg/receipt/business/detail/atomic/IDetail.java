/*
 * Stand-in for the host service: a bank's detail query, one page per pack/parse exchange.
 */
package kd.ebg.receipt.business.detail.atomic;

import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;

public interface IDetail extends IBankService {
    boolean isSupportPage();

    int getFirstPage();

    String pack(BankDetailRequest request);

    EBBankDetailResponse parse(BankDetailRequest request, String responseStr);
}
