/*
 * STAND-IN for the enabler database: the database with the enabler's PL/SQL packages
 * wwsec_sso_enabler_private_java and wwsec_sso_enabler_private installed, which can't be had here.
 * It answers the library's call texts as they are, over a java.sql.Connection that implements only
 * the members the library calls, and does the procedures' work in Java: the rows are kept in
 * memory, shared by every connection of the JVM, and the cookies are encrypted with AES from
 * javax.crypto.
 */
package enablerstub;

import java.lang.reflect.Proxy;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EnablerDatabase
{
    /** Status codes of the enabler procedures. */
    static final int ENABLER_OK = 1001;
    static final int CONFIG_MISSING = 1003;
    static final int ENCRYPTION_FAILED = 1004;
    static final int DECRYPTION_FAILED = 1005;
    static final int COOKIE_VERSION_ERROR = 1006;
    static final int IPADDR_ERROR = 1007;
    static final int COOKIE_EXPIRED = 1008;

    /** Row columns, in the order of create_enabler_config's parameters. */
    static final int SITE_TOKEN = 1, SITE_ID = 2, LOGIN_URL = 3, URL_COOKIE_VERSION = 5, ENCRYPTION_KEY = 6;

    /** The query parameter of the redirect URL that carries the redirect token. */
    static final String TOKEN_PARAMETER = "site2pstoretoken=";

    /** The cookie fields that parse_url_cookie returns at positions 9 to 14. */
    private static final String[] USER_ATTRIBUTES =
        {"dn", "guid", "locale", "subscriber", "subscriber_dn", "subscriber_guid"};

    private static final Pattern CALL = Pattern.compile(
        "\\s*begin\\s+(\\w+\\.\\w+)\\s*\\(([\\s?,]*)\\)\\s*;\\s*end\\s*;\\s*", Pattern.CASE_INSENSITIVE);

    /**
     * The procedures served, with their number of parameters as the library's call texts give it.
     * The tenth parameter of update_enabler_config is passed as NULL and not read.
     */
    private static final Map<String, Integer> PROCEDURES = Map.of(
        "wwsec_sso_enabler_private_java.create_enabler_config", 8,
        "wwsec_sso_enabler_private_java.get_enabler_config", 8,
        "wwsec_sso_enabler_private_java.update_enabler_config", 10,
        "wwsec_sso_enabler_private.delete_enabler_config", 1,
        "wwsec_sso_enabler_private_java.encrypt_cookie", 4,
        "wwsec_sso_enabler_private_java.decrypt_cookie", 4,
        "wwsec_sso_enabler_private_java.generate_redirect", 6,
        "wwsec_sso_enabler_private_java.parse_url_cookie", 17);

    /** The enabler configuration rows, keyed by site ID. */
    private static final Map<String, String[]> SITES = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    /** The database's open_cursors setting: the statements a connection may hold open at once. */
    public static final int OPEN_CURSORS = 50;

    private EnablerDatabase() {}

    /** A new connection to the one in-memory enabler database of this JVM. */
    public static Connection connect()
    {
        AtomicInteger openCursors = new AtomicInteger();
        // Only prepareCall(String) is answered; every other Connection member, close and commit
        // among them, throws SQLFeatureNotSupportedException, unlike a JDBC driver's connection,
        // which implements them. Each connection counts its own open statements against
        // OPEN_CURSORS.
        return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(),
            new Class<?>[] {Connection.class}, (proxy, method, args) -> {
                if (method.getName().equals("prepareCall") && method.getParameterCount() == 1)
                    return prepareCall((String) args[0], openCursors);
                throw new SQLFeatureNotSupportedException("Connection." + method.getName());
            });
    }

    private static CallableStatement prepareCall(String sql, AtomicInteger openCursors) throws SQLException
    {
        Matcher call = CALL.matcher(sql);
        if (!call.matches())
            throw new SQLException("Not a procedure call: " + sql);
        String name = call.group(1).toLowerCase();
        Integer count = PROCEDURES.get(name);
        if (count == null)
            throw new SQLException("PLS-00201: identifier '" + name + "' must be declared");
        if (call.group(2).chars().filter(c -> c == '?').count() != count)
            throw new SQLException("PLS-00306: wrong number or types of arguments in call to " + name);

        if (openCursors.incrementAndGet() > OPEN_CURSORS)
        {
            openCursors.decrementAndGet();
            throw new SQLException("ORA-01000: maximum open cursors exceeded");
        }
        // Position i of the call is params[i]: an IN value before execute, an OUT value after.
        Object[] params = new Object[count + 1];
        boolean[] bound = new boolean[count + 1];
        return (CallableStatement) Proxy.newProxyInstance(CallableStatement.class.getClassLoader(),
            new Class<?>[] {CallableStatement.class}, (proxy, method, args) -> {
                String member = method.getName();
                if (method.getParameterCount() == 0 && member.equals("execute"))
                {
                    for (int i = 1; i <= count; i++)
                        if (!bound[i])
                            throw new SQLException("Missing IN or OUT parameter at index: " + i);
                    run(name, params);
                    return false;
                }
                // Every close lowers the count again, even on a statement already closed, whereas
                // JDBC gives a second close no effect; a closed statement here also still accepts
                // parameters and execute, where JDBC throws SQLException.
                if (method.getParameterCount() == 0 && member.equals("close"))
                {
                    openCursors.decrementAndGet();
                    return null;
                }
                if (args == null || !(args[0] instanceof Integer))
                    throw new SQLFeatureNotSupportedException("CallableStatement." + member);
                int i = (Integer) args[0];
                if (i < 1 || i > count)
                    throw new SQLException("Invalid column index: " + i);
                switch (member)
                {
                    case "setString":
                    case "setInt":
                        params[i] = args[1];
                        bound[i] = true;
                        return null;
                    case "setNull":
                        params[i] = null;
                        bound[i] = true;
                        return null;
                    // The SQL type argument is ignored, so an OUT value keeps the Java type that
                    // run stored, unlike JDBC, which uses the registered type to convert it.
                    case "registerOutParameter":
                        bound[i] = true;
                        return null;
                    case "getString":
                    case "getDate":
                        return params[i];
                    case "getInt":
                        return params[i] == null ? 0 : params[i];
                    default:
                        throw new SQLFeatureNotSupportedException("CallableStatement." + member);
                }
            });
    }

    /** Does the work of procedure name on the call's parameters. */
    private static void run(String name, Object[] p) throws SQLException
    {
        switch (name.substring(name.indexOf('.') + 1))
        {
            case "create_enabler_config":
                insert(copy(p, 1));
                break;
            case "get_enabler_config":
                System.arraycopy(find(p[1]), 0, p, 1, 8);
                break;
            case "update_enabler_config":
            {
                String[] old = find(p[1]);
                SITES.remove(p[1]);
                try
                {
                    insert(copy(p, 2));
                }
                catch (SQLException e)
                {
                    SITES.put(old[SITE_ID], old);
                    throw e;
                }
                break;
            }
            case "delete_enabler_config":
                if (p[1] != null)
                    SITES.remove(p[1]);
                break;
            case "encrypt_cookie":
                p[3] = encrypt((String) p[1], (String) p[2]);
                p[4] = p[3] == null ? ENCRYPTION_FAILED : ENABLER_OK;
                break;
            case "decrypt_cookie":
                p[3] = decrypt((String) p[1], (String) p[2]);
                p[4] = p[3] == null ? DECRYPTION_FAILED : ENABLER_OK;
                break;
            case "generate_redirect":
                p[6] = generateRedirect(p);
                break;
            default:
                p[17] = parseUrlCookie(p);
        }
    }

    /**
     * Sets out 5 to the login URL with a token that names the site ID in clear and carries, encrypted
     * under the site's key, the requested URL, the IP-check flag and the time it was made.
     */
    private static int generateRedirect(Object[] p)
    {
        String[] row = site(p[3]);
        if (row == null || !Objects.equals(row[SITE_TOKEN], p[2]))
            return CONFIG_MISSING;
        String token = encrypt(pack("url", p[1], "ipcheck", p[4], "time", System.currentTimeMillis()),
                               row[ENCRYPTION_KEY]);
        if (token == null)
            return ENCRYPTION_FAILED;
        p[5] = row[LOGIN_URL] + "?" + TOKEN_PARAMETER
            + URLEncoder.encode((String) p[3], StandardCharsets.UTF_8) + "." + token;
        return ENABLER_OK;
    }

    /** Checks the URL cookie that the login server wrote for the site of token p[2], and reads it out. */
    private static int parseUrlCookie(Object[] p)
    {
        String[] row = SITES.values().stream()
            .filter(r -> p[2] != null && p[2].equals(r[SITE_TOKEN])).findFirst().orElse(null);
        if (row == null)
            return CONFIG_MISSING;
        String text = decrypt((String) p[1], row[ENCRYPTION_KEY]);
        if (text == null)
            return DECRYPTION_FAILED;
        Map<String, String> cookie = unpack(text);
        if (!Objects.equals(cookie.get("version"), row[URL_COOKIE_VERSION]))
            return COOKIE_VERSION_ERROR;
        if ("1".equals(cookie.get("ipcheck")) && !Objects.equals(cookie.get("address"), p[4]))
            return IPADDR_ERROR;
        long left = Long.parseLong(cookie.get("expires")) - System.currentTimeMillis();
        if (left <= 0)
            return COOKIE_EXPIRED;
        p[3] = cookie.get("user");
        p[4] = cookie.get("address");
        p[5] = (int) ((left + 999) / 1000);
        p[6] = new Date(Long.parseLong(cookie.get("time")));
        p[7] = cookie.get("url");
        for (int i = 0; i < USER_ATTRIBUTES.length; i++)
            p[9 + i] = cookie.get(USER_ATTRIBUTES[i]);
        p[15] = new Date(Long.parseLong(cookie.get("login")));
        p[16] = cookie.get("timezone");
        return ENABLER_OK;
    }

    /** name=value pairs, URL-encoded and joined by '&'; a pair whose value is null is left out. */
    static String pack(Object... namesAndValues)
    {
        StringJoiner text = new StringJoiner("&");
        for (int i = 0; i < namesAndValues.length; i += 2)
            if (namesAndValues[i + 1] != null)
                text.add(namesAndValues[i] + "="
                    + URLEncoder.encode(String.valueOf(namesAndValues[i + 1]), StandardCharsets.UTF_8));
        return text.toString();
    }

    /** The pairs of a text that pack made. */
    static Map<String, String> unpack(String text)
    {
        Map<String, String> fields = new HashMap<>();
        for (String pair : text.split("&"))
        {
            int equals = pair.indexOf('=');
            if (equals > 0)
                fields.put(pair.substring(0, equals),
                           URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static String[] copy(Object[] p, int from)
    {
        String[] row = new String[8];
        for (int i = 0; i < row.length; i++)
            row[i] = (String) p[from + i];
        return row;
    }

    private static void insert(String[] row) throws SQLException
    {
        if (row[SITE_ID] == null)
            throw new SQLException("ORA-01400: cannot insert NULL into SITE_ID");
        if (SITES.putIfAbsent(row[SITE_ID], row) != null)
            throw new SQLException("ORA-00001: unique constraint violated: " + row[SITE_ID]);
    }

    private static String[] find(Object siteId) throws SQLException
    {
        String[] row = site(siteId);
        if (row == null)
            throw new SQLException("ORA-01403: no data found for site " + siteId);
        return row;
    }

    /** The row of siteId, or null. */
    static String[] site(Object siteId)
    {
        return siteId == null ? null : SITES.get(siteId);
    }

    /** AES-GCM under the SHA-256 of key, as URL-safe Base64 of IV and ciphertext; null on failure. */
    static String encrypt(String text, String key)
    {
        try
        {
            byte[] iv = new byte[12];
            RANDOM.nextBytes(iv);
            Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key, iv);
            byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(
                ByteBuffer.allocate(iv.length + sealed.length).put(iv).put(sealed).array());
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** The text that encrypt gave under the same key, or null. */
    static String decrypt(String text, String key)
    {
        try
        {
            byte[] data = Base64.getUrlDecoder().decode(text);
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, key, Arrays.copyOf(data, 12));
            return new String(cipher.doFinal(data, 12, data.length - 12), StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static Cipher cipher(int mode, String key, byte[] iv) throws Exception
    {
        byte[] aesKey = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
