/*
 * Downloads receipt files for a given set of receipt codes in one unpaged exchange. The caller
 * sets the receipt codes, and optionally the merge flag, before the framework calls pack. pack
 * builds a plaintext head from bank parameters and an encrypted, signed body, and wraps both in a
 * form-style REQ_MESSAGE. parse checks the plaintext return code, then decrypts and verifies the
 * body. It returns the reply's "data" object as at most one DetailInfo.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.api;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.egf.common.utils.Sequence;
import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.banks.bocom.cmp.utils.SecretUtils;
import kd.ebg.receipt.business.detail.atomic.AbstractDetailImpl;
import kd.ebg.receipt.business.detail.atomic.IDetail;
import kd.ebg.receipt.business.detail.bank.BankDetailRequest;
import kd.ebg.receipt.business.detail.bank.EBBankDetailResponse;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import kd.ebg.receipt.common.model.DetailInfo;

public class BankReceiptDownloadQueryImpl extends AbstractDetailImpl implements IDetail {
    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(BankReceiptDownloadQueryImpl.class);

    /**
     * Must be set before pack runs, because pack iterates over it with no null check.
     */
    private List<String> rcptEncdeList;

    //是否合并
    private String isMerge="2";

    //是否分页
    @Override
    public boolean isSupportPage() {
        return false;
    }

    public void setRcptEncdeList(List<String> rcptEncdeList) {
        this.rcptEncdeList = rcptEncdeList;
    }

    public void setIsMerge(String isMerge) {
        this.isMerge = isMerge;
    }

    @Override
    public String getDeveloper() {
        return "";
    }

    @Override
    public String getBizCode() {
        return "C010100045";
    }

    @Override
    public String getBizDesc() {
        return ResManager.loadKDString("回单文件下载","BankReceiptDownloadQueryImpl_0",  "ebg-receipt-banks-bocom-cmp",  new Object[0]);
    }

    @Override
    public String pack(BankDetailRequest request) {
        // A new sequence is generated on every pack, so each request carries its own busNum.
        String busNum = Sequence.gen16Sequence();        //交易流水号
        // custId is read once because both the head and the signing call below use it.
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
        stdReqBody.put("isMerge", isMerge);

        // Each code becomes its own object: codes A and B give
        // [{"rcptEncde":"A"},{"rcptEncde":"B"}], and an empty list sends an empty array.
        List<Map<String, String>> rcptEncdeMapList = new ArrayList<>(1);
        for(String rcptEncde : rcptEncdeList){
            Map<String, String> rcptMap = new HashMap<>();
            rcptMap.put("rcptEncde", rcptEncde);
            rcptEncdeMapList.add(rcptMap);
        }


        stdReqBody.put("rcptEncde", rcptEncdeMapList);

        logger.info("加密前 请求报文：{}", JSON.toJSONString(stdReqBody));

        // Only stdReqBody is encrypted; stdReqHead travels in plaintext beside it.
        Map<String,Object> reqBody = new HashMap<>();
        reqBody.put("stdReqHead", stdReqHead);
        try {
            // Encrypts and signs with the symmetric key, the customer ID and the private key from
            // bank parameters. Any failure is rethrown as a RuntimeException, so pack never
            // returns a request without the encrypted body.
            String encryptedBody = SecretUtils.erpEncryptAndSign(stdReqBody
                    , RequestContextUtils.getBankParameterValue("erpNewSymmetryKey")
                    , custId
                    , RequestContextUtils.getBankParameterValue("privateKey"));
            reqBody.put("stdReqBody", encryptedBody);
        } catch (Exception e) {
            throw new RuntimeException(ResManager.loadKDString("加密stdReqBody异常", "BankReceiptDownloadQueryImpl_1", "ebg-receipt-banks-bocom-cmp", new Object[0]), e);
        }

        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("REQ_HEAD", reqHead);
        requestMap.put("REQ_BODY", reqBody);
        // The "REQ_MESSAGE=" prefix sends the whole JSON as a single form field, which matches the
        // form content type set in configFactory.
        return "REQ_MESSAGE=" + JSON.toJSONString(requestMap);
    }

    @Override
    public EBBankDetailResponse parse(BankDetailRequest request, String responseStr) {
        // The plaintext head under RSP_BODY decides the outcome: only returnCode "0000" counts as
        // success, and anything else, including a missing head, goes to the error branch.
        JSONObject jsonObject = JSON.parseObject(responseStr);
        JSONObject rspBody = jsonObject.getJSONObject("RSP_BODY");
        JSONObject stdRspHead = rspBody.getJSONObject("stdRspHead");

        EBBankDetailResponse detailResponse = new EBBankDetailResponse();
        List<DetailInfo> detailInfos = new ArrayList<>(1);

        if (stdRspHead != null && "0000".equals(stdRspHead.getString("returnCode"))) {
            String stdRspBodyStr = rspBody.getString("stdRspBody");
            String rspData;
            try {
                // Decrypts with the same symmetric key and verifies with the clientPubKey
                // parameter. A decryption failure is logged and thrown.
                rspData = SecretUtils.erpDecryptAndVerify(stdRspBodyStr, RequestContextUtils.getBankParameterValue("erpNewSymmetryKey"), RequestContextUtils.getBankParameterValue("clientPubKey"));
            } catch (Exception e) {
                logger.error("解密返回报文异常", e);
                throw new RuntimeException(ResManager.loadKDString("解密返回报文异常", "BankReceiptDownloadQueryImpl_3", "ebg-receipt-banks-bocom-cmp", new Object[0]), e);
            }
            logger.info("解密后 返回报文：{}", rspData);

            JSONObject rspDataJson = JSON.parseObject(rspData);
            JSONObject data = rspDataJson.getJSONObject("data");
            // "data" is read as a single object, so a successful reply gives at most one
            // DetailInfo; a missing "data" gives none.
            if (data != null) {
                DetailInfo detailInfo = new DetailInfo();
                detailInfo.setJson(data.toJSONString());
                detailInfos.add(detailInfo);
            }
        }else{
            // 异常
            String returnMsg = stdRspHead != null ? stdRspHead.getString("returnMsg") : ResManager.loadKDString("未知错误", "BankReceiptDownloadQueryImpl_2", "ebg-receipt-banks-bocom-cmp", new Object[0]);
            logger.error("回单下载接口返回异常。错误原因：{}", returnMsg);
        }
        // Every path that returns marks the last page, because this is a single request.
        setLastPage(true);
        detailResponse.setDetails(detailInfos);
        return detailResponse;
    }


    @Override
    public void configFactory(ConnectionFactory factory) {
        super.configFactory(factory);
        // Uses the same URI and headers as the list query; only the trade code in the head tells
        // the two requests apart.
        factory.setUri(BocomCmpConstants.URI_LOGIN);
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
    }
}
