/*
 * Stand-in for the host service's detail query runner. queryTransDetail builds the request, sets the
 * first page, then runs pack, POST and parse until the implementation marks the last page (a single
 * round when paging is off), and returns every detail.
 */
package kd.ebg.receipt.business.detail.atomic;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.common.model.Acnt;
import kd.ebg.receipt.common.model.DetailInfo;

public abstract class AbstractDetailImpl implements IDetail {
    private boolean lastPage;
    private int currentPage;

    public int getFirstPage() {
        return 1;
    }

    public void configFactory(ConnectionFactory factory) {
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public String getCurrentPage() {
        return String.valueOf(currentPage);
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public List<DetailInfo> queryTransDetail(String accNo, LocalDate startDate, LocalDate endDate) {
        BankDetailRequest request = new BankDetailRequest(new Acnt(accNo, null), startDate, endDate);
        List<DetailInfo> details = new ArrayList<>();
        setCurrentPage(getFirstPage());
        setLastPage(false);
        do {
            ConnectionFactory factory = new ConnectionFactory();
            configFactory(factory);
            String responseStr;
            try {
                responseStr = factory.post(pack(request));
            } catch (IOException e) {
                throw EBExceiptionUtil.serviceException(e.getMessage(), e);
            }
            details.addAll(parse(request, responseStr).getDetails());
        } while (isSupportPage() && !lastPage);
        return details;
    }
}
