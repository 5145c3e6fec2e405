/*
 * Values shared by this bank version's code: the version ID, the page size, the login code and
 * URI, a key prefix and fixed request-head values.
 */
package kd.ebg.receipt.banks.bocom.cmp.constants;

/**
 * 交通直联-常量
 */
public interface BocomCmpConstants {
    String BANK_VERSION_ID = "BOCOM_CMP";

    int pageSize = 100;


    String TR_CODE_LOGIN = "erpLogin";

    String URI_LOGIN = "/erpLogin.bocms";

    String REDIS_KEY_PREFIX = "BOCOM_CMP_";

    //渠道
    String CHANNEL = "04";

    String SYSTEM_TYPE = "01";
}
