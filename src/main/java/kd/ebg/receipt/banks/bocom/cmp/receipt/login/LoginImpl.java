/*
 * Logs in to the bank at most once per calendar day across a cluster, using a date-stamped
 * CosmicCache key as the shared login flag and a DLock on that key so only one node performs the
 * login. doLogin checks the flag, then either polls the cache while another node logs in or,
 * holding the lock, re-checks, calls login() and stores the flag with a 24-hour expiry. pack
 * builds the form-encoded erpLogin request from bank parameters. parse accepts a response only
 * when both its return code and its login check succeed, and configFactory sets the headers and
 * URI for the call.
 */
package kd.ebg.receipt.banks.bocom.cmp.receipt.login;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dlock.DLock;
import kd.ebg.egf.common.cache.CosmicCache;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.context.RequestContextUtils;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.communication.ConnectionFactory;
import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.common.framework.frame.EBGLogger;
import org.apache.commons.lang.StringUtils;
import kd.ebg.receipt.business.receipt.atom.AbstractLoginImpl;

/**
 * 交通银行云跨行系统
 * 登录接口实现 - 每天使用MPP缓存机集群避免重复登录
 * 
 * <p>集群环境下的每日登录控制：
 * 1. 使用分布式锁(DLock)确保集群环境下只有一个节点执行登录
 * 2. 使用MPP缓存机(CosmicCache)存储登录状态，key包含日期
 * 3. 缓存过期时间设置为24小时，确保每天最多登录一次
 */
public class LoginImpl extends AbstractLoginImpl {

    private static final EBGLogger logger = EBGLogger.getInstance().getLogger(LoginImpl.class);

    /**
     * 登录成功标识（MPP缓存机）- 包含日期标识
     * 使用 yyyyMMdd 格式确保每天的缓存key不同
     */
    private static final String LOGIN_SUCCESS_KEY_PREFIX = BocomCmpConstants.REDIS_KEY_PREFIX;
    
    /**
     * 日期格式化器
     */
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormatter.ofPattern("yyyyMMdd");
    
    /**
     * 缓存过期时间（秒）- 24小时
     */
    private static final int LOGIN_TTL = 24 * 60 * 60;
    
    /**
     * 生成当天的缓存key
     * @return 格式为 BOCOM_CMP_yyyyMMdd 的key
     */
    public static String getDailyLoginKey() {
        // LocalDate.now() uses the system default zone, so the key, and with it the daily login
        // slot, changes at local midnight.
        return LOGIN_SUCCESS_KEY_PREFIX + LocalDate.now().format(DATE_FORMATTER);
    }

    public void doLogin() {
        // 单元测试模式直接返回
        if (EBContext.getContext().isUnitTest()) {
            return;
        }
        
        // 生成当天的缓存key
        String dailyKey = getDailyLoginKey();
        
        // 快速检查：当天是否已登录
        String loginFlag = CosmicCache.get(dailyKey);
        // Any non-empty value counts as logged in; this read happens without the lock, so the
        // common case costs one cache lookup.
        if (StringUtils.isNotEmpty(loginFlag)) {
            return; // 当天已登录，直接返回
        }

        // 创建分布式锁 - 使用每日唯一key
        DLock dLock = DLock.create(dailyKey, LOGIN_SUCCESS_KEY_PREFIX + "LOGIN");
        try {
            boolean isLock = dLock.tryLock();
            if (!isLock) {
                // 未获取到锁，等待其他节点完成登录
                // The budget is in milliseconds: 600 × 300 = 180000 ms. Each pass subtracts 700
                // and sleeps 700 ms, so the cache is polled 258 times before timeOut falls to -600
                // and the loop ends.
                long timeOut = 600L * 300L; // 最多等待3分钟
                while (timeOut >= 0) {
                    loginFlag = CosmicCache.get(dailyKey);
                    if (StringUtils.isNotEmpty(loginFlag)) {
                        return; // 登录成功
                    }
                    timeOut -= 700L;
                    Thread.sleep(700);
                }
                // The loop only ends once timeOut is negative, so reaching here means the flag
                // never appeared. The generic catch below catches the timeout exception and
                // rethrows it with its message.
                throw EBExceiptionUtil.serviceException(
                        ResManager.loadKDString("获取交通银行云跨行系统登录状态超时，请重新发起请求", 
                                "LoginImpl_1", "ebg-receipt-banks-bocom-cmp"));
            }
            
            // 获取锁成功后，再次检查当天是否已登录（双重检查）
            loginFlag = CosmicCache.get(dailyKey);
            // Re-reading under the lock stops a second login when another node set the flag
            // between the first check and tryLock.
            if (StringUtils.isEmpty(loginFlag)) {
                logger.info("交通银行云跨行系统执行每日登录，key={}", dailyKey);
                login(); // 执行实际登录
                // 登录成功：写入缓存
                CosmicCache.putIfAbsentWithExpire(dailyKey, "1", LOGIN_TTL, TimeUnit.SECONDS);
                logger.info("交通银行云跨行系统登录成功，缓存 key={}", dailyKey);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that the interrupted sleep cleared, then converts the
            // interruption into a service exception.
            Thread.currentThread().interrupt(); // 恢复中断状态
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("等待登录锁被中断：", "LoginImpl_2", "ebg-receipt-banks-bocom-cmp"), e);
        } catch (Exception e) {
            logger.error("交通银行云跨行系统每日登录异常：{}", e.getMessage());
            throw EBExceiptionUtil.serviceException(e.getMessage(), e);
        } finally {
            // Runs on every path, including the waiting branch where tryLock returned false.
            dLock.unlock();
        }
    }

    /**
     * 打包登录报文
     * 
     * 请求格式：
     * {
     *   "REQ_HEAD": {
     *     "TRAN_PROCESS": "erpLogin",
     *     "TRAN_ID": ""
     *   },
     *   "REQ_BODY": {
     *     "stdReqHead": {
     *       "trCode": "erpLogin",
     *       "channel": "04",
     *       "custId": "...",
     *       "custNme": "...",
     *       "userNme": "...",
     *       "userId": "...",
     *       "systemType": "01",
     *       "sysId": "..."
     *     },
     *     "stdReqBody": {}
     *   }
     * }
     */
    public String pack() {
        // HashMap keeps no insertion order, so the serialized field order may differ from the
        // layout shown above.
        Map<String, Object> request = new HashMap<>();
        
        // 请求报文头
        Map<String, Object> reqHead = new HashMap<>();
        reqHead.put("TRAN_PROCESS", BocomCmpConstants.TR_CODE_LOGIN);
        reqHead.put("TRAN_ID", "");
        request.put("REQ_HEAD", reqHead);
        
        // 报文体
        Map<String, Object> reqBody = new HashMap<>();
        
        // 统一请求头
        Map<String, Object> stdReqHead = buildStdReqHead(BocomCmpConstants.TR_CODE_LOGIN);
        reqBody.put("stdReqHead", stdReqHead);
        
        // 登录请求体为空
        reqBody.put("stdReqBody", new HashMap<>());
        
        request.put("REQ_BODY", reqBody);
        
        // The JSON is appended to REQ_MESSAGE= as is, with no URL encoding here, matching the form
        // content type set in configFactory.
        return "REQ_MESSAGE=" + JSON.toJSONString(request);
    }

    /**
     * 解析登录响应报文
     */
    public String parse(String rsp) {
        JSONObject resMap = JSONObject.parseObject(rsp);
        
        // 获取报文体
        JSONObject rspBody = resMap.getJSONObject("RSP_BODY");
        if (rspBody == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("登录失败：返回报文格式错误，缺少RSP_BODY", 
                            "LoginImpl_3", "ebg-receipt-banks-bocom-cmp"));
        }
        
        // 获取响应头
        JSONObject stdRspHead = rspBody.getJSONObject("stdRspHead");
        if (stdRspHead == null) {
            throw EBExceiptionUtil.serviceException(
                    ResManager.loadKDString("登录失败：返回报文格式错误，缺少stdRspHead", 
                            "LoginImpl_4", "ebg-receipt-banks-bocom-cmp"));
        }
        
        // 检查返回码
        String returnCode = stdRspHead.getString("returnCode");
        String returnMsg = stdRspHead.getString("returnMsg");
        
        // Only the exact string 0000 passes; a missing returnCode also fails, and the bank's
        // returnMsg becomes the exception text.
        if (!"0000".equals(returnCode)) {
            throw EBExceiptionUtil.serviceException(returnMsg);
        }
        
        // 检查登录验证结果
        JSONObject stdRspBodyObj = rspBody.getJSONObject("stdRspBody");
        // A missing stdRspBody is accepted, but when it is present, erplogincheck must be exactly
        // 1, so null or any other value fails.
        if (stdRspBodyObj != null) {
            String erplogincheck = stdRspBodyObj.getString("erplogincheck");
            if (!"1".equals(erplogincheck)) {
                throw EBExceiptionUtil.serviceException("login ver fail，erplogincheck=" + erplogincheck);
            }
        }
        
        logger.info("登录成功！");
        // The returned 1 is the same value doLogin stores as the daily flag.
        return "1"; // 登录成功返回1
    }

    public String getConnectionURI() {
        return BocomCmpConstants.URI_LOGIN;
    }

    public int getTimeout() {
        return LOGIN_TTL;
    }

    @Override
    public void configFactory(ConnectionFactory factory) {
        // Parent configuration runs first; the headers and URI below are then set on the same
        // factory.
        super.configFactory(factory);
        // 登录请求使用 application/x-www-form-urlencoded 格式
        factory.setHttpHeader("content-type", "application/x-www-form-urlencoded");
        factory.setHttpHeader("jumpcloud-Env", "BASE");
        factory.setUri(BocomCmpConstants.URI_LOGIN);
    }

    /**
     * 构建统一请求头
     */
    private Map<String, Object> buildStdReqHead(String trCode) {
        Map<String, Object> stdReqHead = new HashMap<>();
        stdReqHead.put("trCode", trCode);
        stdReqHead.put("channel", BocomCmpConstants.CHANNEL);
        // custId, custNme, userNme, userId and sysId come from the bank parameters of the current
        // request context, while channel and systemType are fixed values.
        stdReqHead.put("custId", RequestContextUtils.getBankParameterValue("custId"));
        stdReqHead.put("custNme", RequestContextUtils.getBankParameterValue("custNme"));
        stdReqHead.put("userNme", RequestContextUtils.getBankParameterValue("userNme"));
        stdReqHead.put("userId", RequestContextUtils.getBankParameterValue("userId"));
        stdReqHead.put("systemType", BocomCmpConstants.SYSTEM_TYPE);
        stdReqHead.put("sysId", RequestContextUtils.getBankParameterValue("sysId"));
        return stdReqHead;
    }

}
