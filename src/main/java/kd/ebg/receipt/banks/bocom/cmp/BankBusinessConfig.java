/*
 * Supplies this bank version's property configuration: its complete list of configuration items is
 * just the bank's additional items, and its version ID comes from the shared constant.
 */
package kd.ebg.receipt.banks.bocom.cmp;

import java.util.List;

import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;
import kd.ebg.receipt.common.framework.properties.PropertyConfigItem;

public class BankBusinessConfig extends BankPropertyConfig
{


    /**
     * 各银行都可以有各自的额外配置
     */
    @Override
    public List<PropertyConfigItem> getAllPropertyConfigItems()
    {
        return getBankAddtionalPropertyConfigItems();
    }

    @Override
    public String getBankVersionID()
    {
        return BocomCmpConstants.BANK_VERSION_ID;
    }
}
