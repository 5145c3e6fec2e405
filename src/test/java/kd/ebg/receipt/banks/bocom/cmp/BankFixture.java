package kd.ebg.receipt.banks.bocom.cmp;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Properties;

import kd.ebg.egf.common.context.EBContext;
import standin.BankStandIn;

/**
 * Starts the bank stand-in on a free loopback port over a temporary receipt folder, and points the
 * request context at it with a temporary backup folder.
 */
public class BankFixture {
    public final BankStandIn bank;
    public final Path dataDir;
    public final Path bakDir;
    private final Properties settings;

    public BankFixture() throws IOException {
        dataDir = Files.createTempDirectory("receipts");
        bakDir = Files.createTempDirectory("receipt-bak");
        bank = new BankStandIn(BankStandIn.loadSettings(BankStandIn.SETTINGS), dataDir, 0);
        settings = BankStandIn.loadSettings(BankStandIn.SETTINGS);
        settings.setProperty("bankUrl", bank.getBaseUrl());
        settings.setProperty("bakDir", bakDir.toString());
        useContext();
    }

    /** Sets the request context to the settings, with the given name/value pairs changed. */
    public void useContext(String... changes) {
        Properties context = new Properties();
        context.putAll(settings);
        for (int i = 0; i < changes.length; i += 2) {
            context.setProperty(changes[i], changes[i + 1]);
        }
        EBContext.setContext(new EBContext(context));
    }

    public String setting(String name) {
        return settings.getProperty(name);
    }

    /** Puts a receipt PDF holding the given text in the bank's folder. */
    public byte[] receipt(String acctNo, LocalDate date, String fileName, String text) throws IOException {
        Path folder = Files.createDirectories(dataDir.resolve(acctNo).resolve(date.toString()));
        byte[] bytes = ("%PDF-1.4\n" + text + "\n%%EOF\n").getBytes("UTF-8");
        Files.write(folder.resolve(fileName), bytes);
        return bytes;
    }
}
