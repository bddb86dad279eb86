/*
 * Verification codes are kept per phone number until a sign-up or bind on that number uses them.
 * Each login is indexed under both its token and its refresh token, and renewal or logout removes
 * both entries together. A token stops working after the leji.tokenLifetimeMs property (one hour
 * by default), which every account lookup checks. The entry points are synchronized because the
 * server calls them from its thread pool.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Stands in for the backend's account, login, device and app version services. All state is kept in
 * memory; every call answers a {result, msg, data} map computed from that state and the parameters.
 */
final class Api {

    /** A catalogue device as read from catalogue.json; copies with absolute URLs are sent to the app. */
    static final class Device {
        String name, hardwareCode, hardwareId, snapImage;
        List<Gif> gifList;
    }

    /** One step of a device's set-up animation. */
    static final class Gif {
        String description, gifImage;
        int orderIndex;
    }

    private static final class Account {
        String userId, phoneNo, password, headImage;
        String nickName = "";
        final List<Device> devices = new ArrayList<>();
    }

    private static final class Login {
        Account account;
        String token, refreshToken;
        long issuedAt;
    }

    /** Ends a call early with a result code. */
    private static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code) {
            super(message(code), null, false, false);
            this.code = code;
        }
    }

    private final List<Device> catalogue;
    private final BackendServer server;
    private final Random random = new Random();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Login> logins = new HashMap<>();
    private final Map<String, Login> refreshes = new HashMap<>();
    private final Map<String, Integer> downloads = new HashMap<>();
    private int nextUserId = 10001;
    private int nextHeadImage = 1;

    Api(List<Device> catalogue, BackendServer server) {
        this.catalogue = catalogue;
        this.server = server;
    }

    /** Answers one form-encoded API call, or returns null if the path is unknown. */
    synchronized Map<String, Object> call(String path, Map<String, String> p, String base) {
        try {
            String phoneNo = p.getOrDefault("phoneNo", "");
            switch (path) {
                case "api/auth/preLogin":
                case "api/auth/preLoginCall":
                    return sendCode(phoneNo, 2005);
                case "api/auth/loginByPhone":
                    return signUp(phoneNo, p, base);
                case "api/auth/loginByPhonePass":
                    return login(phoneNo, p.get("password"));
                case "api/auth/renewalToken":
                    return renew(p.get("refreshToken"));
                case "api/auth/logout":
                    if (logins.containsKey(p.get("token"))) {
                        endLogin(logins.get(p.get("token")));
                    }
                    return reply(0, null);
                case "api/user/info":
                    Account account = account(p);
                    return reply(0, map("phoneNo", account.phoneNo, "nickName", account.nickName,
                            "headImage", account.headImage));
                case "api/user/editNickName":
                    account(p).nickName = p.getOrDefault("nickName", "");
                    return reply(0, null);
                case "api/auth/preBindPhone":
                case "api/auth/preBindPhoneCall":
                    account(p);
                    return sendCode(phoneNo, 2010);
                case "api/auth/bindPhoneNo":
                    return bindPhone(account(p), phoneNo, p);
                case "api/user/editPassword":
                    return editPassword(account(p), p);
                case "api/hardware/list":
                    return reply(0, page(catalogue, p, base));
                case "api/hardware/userHardwareList":
                    return reply(0, page(account(p).devices, p, base));
                case "api/hardware/info":
                    return reply(0, absolute(find(p.get("hardwareCode")), base, true));
                case "api/hardware/saveUserHardware":
                    return saveDevice(account(p), p.get("hardwareCode"), base);
                case "api/appApk/latestApkVersion":
                    String version = System.getProperty("leji.latestVersion", "11");
                    return reply(0, map("apkId", "leji-" + version, "latestApkVersion", version,
                            "downloadUrl", base + "files/" + BackendServer.APK,
                            "description", System.getProperty("leji.updateDescription", "修复了一些问题，提升了使用体验。")));
                case "api/appApk/statUpdate":
                    downloads.merge(p.getOrDefault("apkId", ""), 1, Integer::sum);
                    return reply(0, null);
                default:
                    return null;
            }
        } catch (Fail f) {
            return reply(f.code, null);
        }
    }

    /** Stores an uploaded head picture and makes it the head image of the token's account. */
    synchronized Map<String, Object> editHeadImage(String token, String fileName, byte[] data, String base) {
        try {
            Account account = account(Collections.singletonMap("token", token));
            String type = fileName == null ? "" : fileName.toLowerCase().replaceAll(".*\\.", "");
            String name = "head-" + nextHeadImage++ + (type.matches("png|gif|jpe?g") ? "." + type : ".jpg");
            server.putFile(name, data);
            account.headImage = base + "files/" + name;
            return reply(0, map("headImage", account.headImage));
        } catch (Fail f) {
            return reply(f.code, null);
        }
    }

    synchronized String code(String phoneNo) {
        return codes.get(phoneNo);
    }

    synchronized int downloads(String apkId) {
        return downloads.getOrDefault(apkId, 0);
    }

    private Map<String, Object> sendCode(String phoneNo, int takenCode) throws Fail {
        if (accounts.containsKey(phoneNo)) {
            throw new Fail(takenCode);
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phoneNo, code);
        System.out.println("[backend] code for " + phoneNo + ": " + code);
        return reply(0, null);
    }

    private void checkCode(String phoneNo, String code) throws Fail {
        if (!codes.containsKey(phoneNo) || !codes.get(phoneNo).equals(code)) {
            throw new Fail(2004);
        }
    }

    private Map<String, Object> signUp(String phoneNo, Map<String, String> p, String base) throws Fail {
        checkCode(phoneNo, p.get("checkCode"));
        if (accounts.containsKey(phoneNo)) {
            throw new Fail(2005);
        }
        Account account = new Account();
        account.userId = String.valueOf(nextUserId++);
        account.phoneNo = phoneNo;
        account.password = p.getOrDefault("password", "");
        account.headImage = base + "files/" + BackendServer.DEFAULT_HEAD;
        accounts.put(phoneNo, account);
        codes.remove(phoneNo);
        return reply(0, newLogin(account));
    }

    private Map<String, Object> login(String phoneNo, String password) throws Fail {
        Account account = accounts.get(phoneNo);
        if (account == null) {
            throw new Fail(2007);
        }
        if (!account.password.equals(password)) {
            throw new Fail(2006);
        }
        return reply(0, newLogin(account));
    }

    private Map<String, Object> renew(String refreshToken) throws Fail {
        Login old = refreshes.get(refreshToken);
        if (old == null) {
            throw new Fail(2009);
        }
        endLogin(old);
        return reply(0, newLogin(old.account));
    }

    private Map<String, Object> bindPhone(Account account, String phoneNo, Map<String, String> p) throws Fail {
        checkCode(phoneNo, p.get("checkCode"));
        if (!account.password.equals(p.get("password"))) {
            throw new Fail(2006);
        }
        if (accounts.containsKey(phoneNo)) {
            throw new Fail(2010);
        }
        accounts.remove(account.phoneNo);
        account.phoneNo = phoneNo;
        accounts.put(phoneNo, account);
        codes.remove(phoneNo);
        return reply(0, null);
    }

    private Map<String, Object> editPassword(Account account, Map<String, String> p) throws Fail {
        if (!account.password.equals(p.get("oldPassword"))) {
            throw new Fail(2006);
        }
        account.password = p.getOrDefault("password", "");
        return reply(0, null);
    }

    private Map<String, Object> saveDevice(Account account, String hardwareCode, String base) throws Fail {
        Device device = find(hardwareCode);
        if (!account.devices.contains(device)) {
            account.devices.add(device);
        }
        return reply(0, absolute(device, base, true));
    }

    /** Returns the account of the live login named by the token parameter. */
    private Account account(Map<String, String> p) throws Fail {
        Login login = logins.get(p.get("token"));
        if (login == null) {
            throw new Fail(1001);
        }
        if (System.currentTimeMillis() - login.issuedAt > Long.getLong("leji.tokenLifetimeMs", 3600000L)) {
            throw new Fail(2008);
        }
        return login.account;
    }

    private Map<String, Object> newLogin(Account account) {
        Login login = new Login();
        login.account = account;
        login.token = UUID.randomUUID().toString().replace("-", "");
        login.refreshToken = UUID.randomUUID().toString().replace("-", "");
        login.issuedAt = System.currentTimeMillis();
        logins.put(login.token, login);
        refreshes.put(login.refreshToken, login);
        return map("userId", account.userId, "token", login.token, "refreshToken", login.refreshToken);
    }

    private void endLogin(Login login) {
        logins.remove(login.token);
        refreshes.remove(login.refreshToken);
    }

    private Device find(String hardwareCode) throws Fail {
        for (Device d : catalogue) {
            if (d.hardwareCode.equals(hardwareCode)) {
                return d;
            }
        }
        throw new Fail(1);
    }

    private static List<Device> page(List<Device> devices, Map<String, String> p, String base) {
        int page = number(p.get("page"), 1);
        int size = number(p.get("size"), 10);
        List<Device> out = new ArrayList<>();
        for (int i = Math.max(0, (page - 1) * size); i < devices.size() && out.size() < size; i++) {
            out.add(absolute(devices.get(i), base, false));
        }
        return out;
    }

    /** Copies a device with its file names turned into URLs; list items leave the gif list out. */
    private static Device absolute(Device d, String base, boolean withGifs) {
        Device out = new Device();
        out.name = d.name;
        out.hardwareCode = d.hardwareCode;
        out.hardwareId = d.hardwareId;
        out.snapImage = base + "files/" + d.snapImage;
        if (withGifs) {
            out.gifList = new ArrayList<>();
            for (Gif g : d.gifList) {
                Gif gif = new Gif();
                gif.description = g.description;
                gif.gifImage = base + "files/" + g.gifImage;
                gif.orderIndex = g.orderIndex;
                out.gifList.add(gif);
            }
        }
        return out;
    }

    private static int number(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String message(int code) {
        switch (code) {
            case 0: return "成功";
            case 1: return "unknown device";
            case 1001: return "未登录";
            case 2004: return "验证码错误";
            case 2005: return "该号码已注册";
            case 2006: return "密码错误";
            case 2007: return "账号不存在";
            case 2008: return "登录已过期";
            case 2009: return "登录已失效，请重新登录";
            case 2010: return "该号码已绑定账号";
            default: return "";
        }
    }

    private static Map<String, Object> reply(int code, Object data) {
        return map("result", code, "msg", message(code), "data", data);
    }

    /** Builds an ordered map from key/value pairs; null values are left out when sent. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }
}
