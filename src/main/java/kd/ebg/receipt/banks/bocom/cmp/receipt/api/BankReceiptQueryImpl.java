/*
 * Queries the receipt list for one account over a date range, one page at a time. Each pack call
 * first runs LoginImpl.doLogin. It then builds the same envelope as the download query: a
 * plaintext head and an encrypted, signed body, wrapped as REQ_MESSAGE. parse decrypts the reply
 * and turns each entry of the "data" array into a DetailInfo. It then uses totalRows and the fixed
 * page size either to mark the last page or to store the next page number, which the next pack
 * reads through getCurrentPage.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.banks.bocom.cmp.receipt.login.LoginImpl;
import kd.ebg.receipt.banks.bocom.cmp.utils.SecretUtils;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

public class BankReceiptQueryImpl extends AbstractDetailImpl implements IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptQueryImpl.class);

    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private String bankCurrency;

    public String getBankCurrency() {
        return bankCurrency;
    }

    public void setBankCurrency(String bankCurrency) {
        this.bankCurrency = bankCurrency;
    }


    //是否分页
    @Override
    public boolean isSupportPage() {
        return true;
    }

    //起始页为1
    @Override
    public int getFirstPage() {
        return 1;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "C010100043";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("回单列表查询", "BankReceiptQueryImpl_0", "ebg-receipt-banks-bocom-cmp", new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest request) {
        //先登录
        new LoginImpl().doLogin();

        // The request must carry an account and a start date, since both are dereferenced with no
        // null check.
        String accNo = request.getAcnt().getAccNo();
        String busNum = Sequence.gen16Sequence();        //交易流水号
        String custId = RequestContextUtils.getBankParameterValue("custId");        //客户号
        Map<String, Object> reqHead = new HashMap<>();
        reqHead.put("TRAN_PROCESS", "");
        reqHead.put("TRAN_ID", "");
        Map<String, Object> stdReqHead = new HashMap<>();
        stdReqHead.put("trCode", getBizCode());
        stdReqHead.put("channel", BocomCmpConstants.CHANNEL);
        stdReqHead.put("custId", custId);
        stdReqHead.put("custNme", RequestContextUtils.getBankParameterValue("custNme"));
        stdReqHead.put("userNme", RequestContextUtils.getBankParameterValue("userNme"));
        stdReqHead.put("userId", RequestContextUtils.getBankParameterValue("userId"));
        stdReqHead.put("systemType", BocomCmpConstants.SYSTEM_TYPE);
        stdReqHead.put("sysId", RequestContextUtils.getBankParameterValue("sysId"));

        Map<String, Object> stdReqBody = new HashMap<>();
        stdReqBody.put("busNum", busNum);

        LocalDate startDate = request.getStartDate();
        // A missing end date makes the query cover the start date alone.
        LocalDate endDate = request.getEndDate() != null ? request.getEndDate() : startDate;

        stdReqBody.put("startDate", startDate.format(DATE_FORMATTER));
        stdReqBody.put("endDate", endDate.format(DATE_FORMATTER));
        // The account is sent as a one-element list: [{"acctNo": accNo}].
        List<Map<String, String>> acctNoList = new ArrayList<>();
        Map<String,String> acctNoMap = new HashMap<>();
        acctNoMap.put("acctNo", accNo);
        acctNoList.add(acctNoMap);

        stdReqBody.put("acctNo", acctNoList);
        // The same pageSize drives the last-page arithmetic in parse, so changing the constant
        // changes both.
        stdReqBody.put("pageSize", BocomCmpConstants.pageSize);
        stdReqBody.put("fileType", "0");
        // currentPage must be numeric text, because it is parsed to an int here and again in
        // parse; a non-numeric value throws NumberFormatException.
        stdReqBody.put("currentPage", Integer.parseInt(getCurrentPage()));

        logger.info("加密前 请求报文：{}", JSON.toJSONString(stdReqBody));

        Map<String,Object> reqBody = new HashMap<>();
        reqBody.put("stdReqHead", stdReqHead);
        try {
            // Encryption works as in the download query: any failure becomes a RuntimeException,
            // and nothing is returned for sending.
            String encryptedBody = SecretUtils.erpEncryptAndSign(stdReqBody
                    , RequestContextUtils.getBankParameterValue("erpNewSymmetryKey")
                    , custId
                    , RequestContextUtils.getBankParameterValue("privateKey"));
            reqBody.put("stdReqBody", encryptedBody);
        } catch (Exception e) {
            throw new RuntimeException(ResManager.loadKDString("加密stdReqBody异常", "BankReceiptQueryImpl_1", "ebg-receipt-banks-bocom-cmp", new Object[0]), e);
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("REQ_HEAD", reqHead);
        requestMap.put("REQ_BODY", reqBody);
        return "REQ_MESSAGE=" + JSON.toJSONString(requestMap);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        JSONObject jsonObject = JSON.parseObject(responseStr);
        JSONObject rspBody = jsonObject.getJSONObject("RSP_BODY");
        JSONObject stdRspHead = rspBody.getJSONObject("stdRspHead");

        EBBankDetailResponse detailResponse = new EBBankDetailResponse();
        List<DetailInfo> detailInfos = new ArrayList<>(1);
        // Only returnCode "0000" counts as success; a missing head or any other code ends paging
        // in the else branch.
        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            String stdRspBodyStr = rspBody.getString("stdRspBody");
            String rspData;
            try {
                rspData = SecretUtils.erpDecryptAndVerify(stdRspBodyStr, RequestContextUtils.getBankParameterValue("erpNewSymmetryKey"), RequestContextUtils.getBankParameterValue("clientPubKey"));
            } catch (Exception e) {
                // A decryption failure is thrown, so the day's receipts are not taken as empty.
                logger.error("解密返回报文异常", e);
                throw new RuntimeException(ResManager.loadKDString("解密返回报文异常", "BankReceiptQueryImpl_3", "ebg-receipt-banks-bocom-cmp", new Object[0]), e);
            }
            logger.info("解密后 返回报文：{}", rspData);

            JSONObject rspDataJson = JSON.parseObject(rspData);
            // getIntValue yields 0 when totalRows is absent, and that makes the first page the
            // last one.
            int totalRows = rspDataJson.getIntValue("totalRows");           //总记录数

            //根据返回报文中的总记录数处理分页参数，标记isLastPage
            int currentPageNum = Integer.parseInt(getCurrentPage()) + 1;
            if ((currentPageNum - 1) * BocomCmpConstants.pageSize >= totalRows) {
                setLastPage(true);
            } else {
                setLastPage(false);
                setCurrentPage(currentPageNum);
            }

            // Each array entry becomes one DetailInfo, in order. A missing array leaves the page
            // empty, but the paging decision above still stands.
            JSONArray dataArray = rspDataJson.getJSONArray("data");
            if (dataArray != null) {
                for (int i = 0; i < dataArray.size(); i++) {
                    DetailInfo detailInfo = new DetailInfo();
                    detailInfo.setJson(dataArray.getJSONObject(i).toJSONString());
                    detailInfos.add(detailInfo);
                }
            }
        } else {
            // 异常
            String returnMsg = stdRspHead != null ? stdRspHead.getString("returnMsg") : ResManager.loadKDString("未知错误", "BankReceiptQueryImpl_2", "ebg-receipt-banks-bocom-cmp", new Object[0]);
            logger.error("回单列表查询接口返回异常。错误原因：{}", returnMsg);
            // A failed reply also stops paging, so no later pages are requested.
            setLastPage(true); // 异常结束分页
        }

        detailResponse.setDetails(detailInfos);
        return detailResponse;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Same URI and headers as the download query; the trade code in the head selects the list
        // service.
        factory.setUri(BocomCmpConstants.URI_LOGIN);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
    }
}
