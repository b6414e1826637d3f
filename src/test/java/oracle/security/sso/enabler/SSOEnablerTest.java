/*
 * Tests the enabler end to end. register writes a site into the shared in-memory database,
 * redirect builds the login URL, LoginServer turns that URL into an encrypted URL cookie for jdoe,
 * and getSSOUserInfo checks the cookie and reads it out. Site IDs differ per test because rows are
 * shared across the JVM and creating a duplicate ID fails.
 */
package oracle.security.sso.enabler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import enablerstub.EnablerDatabase;
import enablerstub.LoginServer;
import java.net.InetAddress;
import java.util.List;
import org.junit.jupiter.api.Test;

class SSOEnablerTest
{
    private final SSOEnabler enabler = new SSOEnabler(EnablerDatabase.connect());
    private final InetAddress client = InetAddress.getLoopbackAddress();

    /** Registers a site with URL cookie version v1.4 and returns its site token. */
    private static String register(String siteId) throws SSOEnablerException
    {
        // A separate connection is enough: the enabler's connection sees the row because the stub
        // keeps rows in one static map.
        new SSOEnablerConfigMgr(EnablerDatabase.connect()).createEnablerConfig(new SSOEnablerConfig(
            "listener", "token-" + siteId, siteId, "https://login/auth", "https://login/logout",
            "v1.4", "key-" + siteId, "N"));
        return "token-" + siteId;
    }

    private String redirect(String siteId, boolean ipCheck) throws SSOEnablerException
    {
        // Passes "token-" + siteId, the same site token that register stores.
        return enabler.generateRedirect("https://app/orders?id=7", "token-" + siteId, siteId, ipCheck);
    }

    /** The URL cookie of user jdoe, signed in from client at a login server of the given version. */
    private String signIn(String version, String redirect, int secondsToLive)
    {
        return new LoginServer(version).signIn(redirect, "jdoe", "cn=jdoe", "guid-1", "en-US", "acme",
            "dc=acme", "guid-0", client.getHostAddress(), secondsToLive);
    }

    @Test
    void signedInUserIsReadFromTheUrlCookie() throws Exception
    {
        String siteToken = register("round-trip");
        String redirect = redirect("round-trip", true);
        // The stub builds this URL from the login URL, the site ID in clear, a dot and the
        // encrypted request.
        assertTrue(redirect.startsWith("https://login/auth?site2pstoretoken="), redirect);
        // The POST form turns the query parameter into a hidden field named site2pstoretoken.
        assertTrue(SSOEnablerUtil.genHtmlPostForm(redirect).contains("NAME=\"site2pstoretoken\""));

        SSOUserInfo user = enabler.getSSOUserInfo(signIn("v1.4", redirect, 120), siteToken, client);

        assertEquals(List.of("jdoe", "cn=jdoe", "guid-1", "en-US", "acme", "dc=acme", "guid-0",
                             "https://app/orders?id=7", client.getHostAddress()),
            List.of(user.getSSOUserName(), user.getUserDN(), user.getUserGuid(), user.getLocale(),
                    user.getSubscriberName(), user.getSubscriberDN(), user.getSubscriberGuid(),
                    user.getUrlRequested(), user.getIPAddress()));
        // The stub rounds up, (left + 999) / 1000, so 119,500 ms left gives 120; the lower bound
        // of 100 leaves time for a slow run.
        assertTrue(user.getSSOTimeRemaining() > 100 && user.getSSOTimeRemaining() <= 120,
            "seconds left: " + user.getSSOTimeRemaining());
    }

    @Test
    void redirectRefusesAnUnknownSiteOrAWrongToken() throws Exception
    {
        register("redirect");

        assertThrows(SSOConfigException.class,
            () -> enabler.generateRedirect("https://app/", "token-redirect", "unknown", false));
        assertThrows(SSOConfigException.class,
            () -> enabler.generateRedirect("https://app/", "wrong token", "redirect", false));
    }

    @Test
    void userInfoRefusesForeignOldCheckedOrExpiredCookies() throws Exception
    {
        String siteToken = register("refusals");
        String otherToken = register("refusals-other");
        // Stands for a client other than client; the stub compares the cookie's address text with
        // it.
        InetAddress otherClient = InetAddress.getByName("::1");
        String unchecked = redirect("refusals", false);

        // The cookie was encrypted under the key of "refusals", so decrypting it under the other
        // site's key fails, which the enabler reports as SSOConfigException.
        assertThrows(SSOConfigException.class,
            () -> enabler.getSSOUserInfo(signIn("v1.4", unchecked, 120), otherToken, client));
        // A v1.2 cookie against a site registered with v1.4 gives SSOVersionException.
        assertThrows(SSOVersionException.class,
            () -> enabler.getSSOUserInfo(signIn("v1.2", unchecked, 120), siteToken, client));
        // The IP check was asked for and the address differs, so the call throws
        // SSOIpCheckException.
        assertThrows(SSOIpCheckException.class,
            () -> enabler.getSSOUserInfo(signIn("v1.4", redirect("refusals", true), 120), siteToken, otherClient));
        // The same wrong address passes when the redirect asked for no check, because the flag
        // travels from the redirect token into the cookie.
        assertEquals("jdoe",
            enabler.getSSOUserInfo(signIn("v1.4", unchecked, 120), siteToken, otherClient).getSSOUserName());
        // A life of 0 seconds makes the expiry time now, so no time is left and the call throws
        // SSOTokenExpiredException.
        assertThrows(SSOTokenExpiredException.class,
            () -> enabler.getSSOUserInfo(signIn("v1.4", unchecked, 0), siteToken, client));
    }

    @Test
    void sessionCookieTurnsBackOnlyUnderTheSameKey() throws Exception
    {
        String cipherText = enabler.encryptCookie("session=42", "app key");

        assertNotEquals("session=42", cipherText);
        assertEquals("session=42", enabler.decryptCookie(cipherText, "app key"));
        assertThrows(SSOEnablerException.class, () -> enabler.decryptCookie(cipherText, "other key"));
        // With the earlier encrypt, decrypt and failed decrypt, this makes 53 calls against a
        // limit of 50 open statements per connection, so it passes only if every call, failed ones
        // included, closes its statement.
        for (int i = 0; i < EnablerDatabase.OPEN_CURSORS; i++)
            assertEquals("session=42", enabler.decryptCookie(cipherText, "app key"));
    }

    @Test
    void refusesWithoutConnectionAndKeepsTheEarlierOne() throws Exception
    {
        // A null connection makes generateRedirect throw SSOConfigException and getSSOUserInfo
        // throw SSOEnablerException, both with the same message.
        SSOEnabler none = new SSOEnabler(null);
        assertEquals("No database connection", assertThrows(SSOConfigException.class,
            () -> none.generateRedirect("https://app/", "token", "site", false)).getMessage());
        assertEquals("No database connection", assertThrows(SSOEnablerException.class,
            () -> none.getSSOUserInfo("cookie", "token", InetAddress.getLoopbackAddress())).getMessage());

        // After a refused null connection, the earlier connection still encrypts and decrypts.
        assertThrows(SSOEnablerException.class, () -> enabler.setDbConnection(null));
        assertEquals("v", enabler.decryptCookie(enabler.encryptCookie("v", "k"), "k"));
    }
}
