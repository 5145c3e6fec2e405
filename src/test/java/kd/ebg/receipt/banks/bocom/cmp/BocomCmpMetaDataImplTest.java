/*
 * Checks the BOCOM_CMP bank version's metadata after both init steps: the exchange settings, the
 * names, the three service classes and an empty property configuration tied to the version ID.
 */
package kd.ebg.receipt.banks.bocom.cmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kd.ebg.receipt.banks.bocom.cmp.receipt.download.BankReceiptDownloadImpl;
import kd.ebg.receipt.banks.bocom.cmp.receipt.fetch.BankReceiptFetchListImpl;
import kd.ebg.receipt.business.receipt.query.FileReceiptImpl;
import kd.ebg.receipt.common.framework.properties.BankPropertyConfig;

import org.junit.Test;

public class BocomCmpMetaDataImplTest {
    @Test
    public void registersVersionNamesServicesAndPropertyConfig() {
        BocomCmpMetaDataImpl metaData = new BocomCmpMetaDataImpl();
        // Both init steps run before any getter is read, since every value asserted below is read
        // only after baseConfigInit and metaDataInit.
        metaData.baseConfigInit();
        metaData.metaDataInit();

        assertEquals("HTTP", metaData.getExchangeProtocol());
        assertEquals(3, metaData.getTimeOut());
        assertEquals("UTF-8", metaData.getCharSet());
        assertEquals("BOCOM_CMP", metaData.getBankVersionID());
        assertEquals("BOCOM", metaData.getBankShortName());
        assertEquals("交通银行云跨行开放平台版", metaData.getBankName());
        assertEquals("交通银行云跨行直联版", metaData.getBankVersionName());
        // The description repeats the bank name, not the version name, so the two Chinese names
        // above must stay distinct.
        assertEquals(metaData.getBankName(), metaData.getDescription());
        assertTrue(metaData.getKeyNames().isEmpty());
        // assertEquals on lists compares order as well as members, so the three service classes
        // must be registered in exactly this sequence.
        assertEquals(Arrays.asList(FileReceiptImpl.class, BankReceiptDownloadImpl.class, BankReceiptFetchListImpl.class),
                metaData.getBizImplClasses());
        // The property config carries the version ID and no items, which fits the empty key-name
        // list above.
        BankPropertyConfig config = metaData.getPropertyConfig();
        assertEquals(metaData.getBankVersionID(), config.getBankVersionID());
        assertTrue(config.getAllPropertyConfigItems().isEmpty());
        assertFalse(metaData.showAchieveWay());
    }
}
