/*
 * Registers this bank version with the receipt framework. It sets the connection basics (HTTP,
 * UTF-8, a timeout of 3), the localized display names and the version ID. It also lists the
 * service classes the framework may call for receipts. getPropertyConfig returns a
 * BankBusinessConfig, which reports the same BANK_VERSION_ID that metaDataInit sets, so the two
 * stay tied to one constant.
 */
package kd.ebg.receipt.banks.bocom.cmp;

import com.google.common.collect.Lists;

import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.framework.bank.api.IBankService;
import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.banks.bocom.cmp.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bocom.cmp.receipt.fetch.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.bank.meta.BankMetaDataCollector;
import kd.ebg.receipt.common.framework.bank.meta.template.FBEMetaDataTemplate;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

public class BocomCmpMetaDataImpl extends FBEMetaDataTemplate implements BankMetaDataCollector {
    @Override
    public void baseConfigInit() {
        this.setExchangeProtocol("HTTP");
        this.setTimeOut(3);
        this.setCharSet("UTF-8");
    }


    @Override
    public void metaDataInit() {
        // The bank name and the description load the same resource key, so they always show the
        // same text.
        this.setBankName(ResManager.loadKDString("交通银行云跨行开放平台版", "BocomCmpMetaDataImpl_0", "ebg-receipt-banks-bocom-cmp", new Object[0]));
        this.setBankVersionID(BocomCmpConstants.BANK_VERSION_ID);
        this.setBankShortName("BOCOM");
        this.setBankVersionName(ResManager.loadKDString("交通银行云跨行直联版", "BocomCmpMetaDataImpl_1", "ebg-receipt-banks-bocom-cmp", new Object[0]));
        this.setDescription(ResManager.loadKDString("交通银行云跨行开放平台版", "BocomCmpMetaDataImpl_0", "ebg-receipt-banks-bocom-cmp", new Object[0]));
        // No key names are declared, so an empty list is set rather than null.
        this.setKeyNames(Lists.newArrayList());
    }

    @Override
    public List<Class<? extends IBankService>> getBizImplClasses() {
        return Lists.newArrayList(FileReceiptImpl.class, BankReceiptDownloadImpl.class, BankReceiptFetchListImpl.class);
    }

    @Override
    public BankPropertyConfig getPropertyConfig() {
        return new BankBusinessConfig();
    }

    @Override
    public boolean showAchieveWay() {
        return false;
    }
}
