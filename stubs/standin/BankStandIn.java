/*
 * Stand-in for the bank's cloud platform, which can't be had here: an HTTP server on loopback. It
 * answers POST /erpLogin.bocms (REQ_MESSAGE=<json>, routed by REQ_BODY.stdReqHead.trCode): erpLogin,
 * the receipt list query C010100043 and the receipt file query C010100045, whose bodies it decrypts
 * and verifies, and whose answers it encrypts and signs, with the plug-in's own SecretUtils. The
 * receipts are the PDF files of a data folder laid out as <dir>/<acctNo>/<yyyy-MM-dd>/<name>.pdf;
 * the list names each receipt <name>.zip, the name of the ZIP that its file query makes, and the
 * ZIP files are served by GET /files/<id>.zip. Settings, the same file the host's part reads:
 * stubs/bank.properties.
 * Start: mvn -B -q compile exec:java -Dexec.mainClass=standin.BankStandIn -Dexec.args=<dir>
 */
package standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.ebg.receipt.banks.bocom.cmp.constants.BocomCmpConstants;
import kd.ebg.receipt.banks.bocom.cmp.utils.SecretUtils;
import kd.ebg.receipt.common.utils.DownloadUtils;

public class BankStandIn {
    public static final String SETTINGS = "stubs/bank.properties";

    private final Properties settings;
    private final Path dataDir;
    private final HttpServer server;
    private final Map<String, LocalDate> loginDays = new ConcurrentHashMap<>();
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    private final AtomicInteger loginCount = new AtomicInteger();

    public BankStandIn(Properties settings, Path dataDir, int port) throws IOException {
        this.settings = settings;
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BocomCmpConstants.URI_LOGIN, this::exchange);
        server.createContext("/files/", this::file);
        server.start();
    }

    public static Properties loadSettings(String path) throws IOException {
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            settings.load(reader);
        }
        return settings;
    }

    public static void main(String[] args) throws Exception {
        Properties settings = loadSettings(SETTINGS);
        int port = new URL(settings.getProperty("bankUrl")).getPort();
        BankStandIn bank = new BankStandIn(settings, Paths.get(args[0]), port);
        System.out.println("银行挡板已启动：" + bank.getBaseUrl() + "，回单目录：" + bank.dataDir);
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    /** How many erpLogin requests reached the bank. */
    public int getLoginCount() {
        return loginCount.get();
    }

    public void stop() {
        server.stop(0);
    }

    private void exchange(HttpExchange http) throws IOException {
        String message = new String(DownloadUtils.readInputStream(http.getRequestBody()), StandardCharsets.UTF_8);
        Map<String, Object> rspBody;
        try {
            JSONObject reqBody = JSON.parseObject(message.substring(message.indexOf('=') + 1)).getJSONObject("REQ_BODY");
            rspBody = answer(reqBody.getJSONObject("stdReqHead"), reqBody.getString("stdReqBody"));
        } catch (RuntimeException e) {
            rspBody = replyBody("EBSY0001", "请求报文格式错误：" + e.getMessage());
        }
        Map<String, Object> reply = new HashMap<>();
        reply.put("RSP_BODY", rspBody);
        send(http, JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(JSONObject head, String encryptedBody) {
        String custId = head.getString("custId");
        boolean known = settings.getProperty("custId").equals(custId) && settings.getProperty("userId").equals(head.getString("userId"));
        String trCode = head.getString("trCode");
        boolean login = BocomCmpConstants.TR_CODE_LOGIN.equals(trCode);
        if (login) {
            loginCount.incrementAndGet();
        }
        if (!known) {
            return replyBody("EBLG0001", "客户号或用户号错误");
        }
        if (login) {
            loginDays.put(custId, LocalDate.now());
            Map<String, Object> rspBody = replyBody("0000", "交易成功");
            rspBody.put("stdRspBody", JSON.parseObject("{\"erplogincheck\":\"1\"}"));
            return rspBody;
        }
        if (!LocalDate.now().equals(loginDays.get(custId))) {
            return replyBody("EBLG0002", "当日未登录");
        }
        String symmetryKey = settings.getProperty("erpNewSymmetryKey");
        JSONObject query;
        try {
            query = JSON.parseObject(SecretUtils.erpDecryptAndVerify(encryptedBody, symmetryKey, settings.getProperty("bank.clientPublicKey")));
        } catch (Exception e) {
            return replyBody("EBSC0001", "报文解密或验签失败");
        }
        Map<String, Object> data;
        if ("C010100043".equals(trCode)) {
            data = receiptList(query);
        } else if ("C010100045".equals(trCode)) {
            data = receiptFile(query);
        } else {
            return replyBody("EBSY0002", "交易码不存在：" + trCode);
        }
        if (data == null) {
            return replyBody("EBRC0001", "回单不存在");
        }
        Map<String, Object> rspBody = replyBody("0000", "交易成功");
        try {
            rspBody.put("stdRspBody", SecretUtils.erpEncryptAndSign(data, symmetryKey, custId, settings.getProperty("bank.privateKey")));
        } catch (Exception e) {
            return replyBody("EBSC0002", "报文加密失败");
        }
        return rspBody;
    }

    /** The receipts of the accounts and dates asked, page currentPage of pageSize. */
    private Map<String, Object> receiptList(JSONObject query) {
        LocalDate startDate = LocalDate.parse(query.getString("startDate"));
        LocalDate endDate = LocalDate.parse(query.getString("endDate"));
        List<Map<String, Object>> rows = new ArrayList<>();
        JSONArray acctNos = query.getJSONArray("acctNo");
        for (int i = 0; i < acctNos.size(); i++) {
            String acctNo = acctNos.getJSONObject(i).getString("acctNo");
            for (LocalDate date = startDate; !date.isAfter(endDate); date = date.plusDays(1)) {
                for (Path pdf : pdfs(acctNo + "/" + date)) {
                    Map<String, Object> row = new HashMap<>();
                    row.put("rcptEncde", Base64.getUrlEncoder().encodeToString(dataDir.relativize(pdf).toString().getBytes(StandardCharsets.UTF_8)));
                    row.put("fileName", zipName(pdf));
                    row.put("acctNo", acctNo);
                    row.put("transDate", date.toString());
                    rows.add(row);
                }
            }
        }
        int pageSize = query.getIntValue("pageSize");
        int from = Math.min(rows.size(), Math.max(0, query.getIntValue("currentPage") - 1) * pageSize);
        Map<String, Object> data = new HashMap<>();
        data.put("totalRows", rows.size());
        data.put("data", rows.subList(from, Math.min(rows.size(), from + pageSize)));
        return data;
    }

    /** Zips the receipts asked for; one receipt's ZIP is named after it. Null when one is missing. */
    private Map<String, Object> receiptFile(JSONObject query) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        String fileName = query.getString("busNum") + ".zip";
        JSONArray codes = query.getJSONArray("rcptEncde");
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < codes.size(); i++) {
                String code = codes.getJSONObject(i).getString("rcptEncde");
                Path pdf = inDataDir(new String(Base64.getUrlDecoder().decode(code), StandardCharsets.UTF_8));
                if (pdf == null || !Files.isRegularFile(pdf)) {
                    return null;
                }
                if (codes.size() == 1) {
                    fileName = zipName(pdf);
                }
                zip.putNextEntry(new ZipEntry(pdf.getFileName().toString()));
                Files.copy(pdf, zip);
                zip.closeEntry();
            }
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
        String id = UUID.randomUUID().toString();
        zips.put(id, bytes.toByteArray());
        Map<String, Object> file = new HashMap<>();
        file.put("fileUrl", getBaseUrl() + "/files/" + id + ".zip");
        file.put("fileName", fileName);
        Map<String, Object> data = new HashMap<>();
        data.put("data", file);
        return data;
    }

    private void file(HttpExchange http) throws IOException {
        String path = http.getRequestURI().getPath();
        byte[] zip = zips.get(path.substring("/files/".length()).replace(".zip", ""));
        if (zip == null) {
            http.sendResponseHeaders(404, -1);
            http.close();
            return;
        }
        send(http, zip);
    }

    private List<Path> pdfs(String folder) {
        Path dir = inDataDir(folder);
        if (dir == null || !Files.isDirectory(dir)) {
            return new ArrayList<>();
        }
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(f -> f.getFileName().toString().endsWith(".pdf")).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            return new ArrayList<>();
        }
    }

    /** The name of a receipt's ZIP: its PDF name ending in .zip. */
    private static String zipName(Path pdf) {
        return pdf.getFileName().toString().replaceAll("\\.pdf$", ".zip");
    }

    /** The path inside the data folder, or null for one that leaves it. */
    private Path inDataDir(String relative) {
        Path path = dataDir.resolve(relative).normalize();
        return path.startsWith(dataDir) ? path : null;
    }

    private static Map<String, Object> replyBody(String returnCode, String returnMsg) {
        Map<String, Object> stdRspHead = new HashMap<>();
        stdRspHead.put("returnCode", returnCode);
        stdRspHead.put("returnMsg", returnMsg);
        Map<String, Object> rspBody = new HashMap<>();
        rspBody.put("stdRspHead", stdRspHead);
        return rspBody;
    }

    private static void send(HttpExchange http, byte[] body) throws IOException {
        http.sendResponseHeaders(200, body.length);
        try (OutputStream out = http.getResponseBody()) {
            out.write(body);
        }
    }
}
