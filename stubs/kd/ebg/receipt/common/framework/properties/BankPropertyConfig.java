/*
 * Stand-in for the host service: a bank version's property configuration. A bank has no additional
 * items unless it overrides getBankAddtionalPropertyConfigItems.
 */
package kd.ebg.receipt.common.framework.properties;

import java.util.ArrayList;
import java.util.List;

public abstract class BankPropertyConfig {
    public abstract List<PropertyConfigItem> getAllPropertyConfigItems();

    public abstract String getBankVersionID();

    public List<PropertyConfigItem> getBankAddtionalPropertyConfigItems() {
        return new ArrayList<>();
    }
}
