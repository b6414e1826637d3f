/*
 * Drives one partner site through single sign-on on the in-memory enabler database. The config
 * manager and the enabler are built on the same connection, so the site row the manager writes is
 * the one the enabler signs redirects for and checks URL cookies against. The order matters: the
 * site must exist before generateRedirect, the login server needs the redirect it returned, and
 * getSSOUserInfo needs the same site token and client address. Changing and deleting the site come
 * last.
 */
package partnerapp;

import enablerstub.EnablerDatabase;
import enablerstub.LoginServer;
import java.net.InetAddress;
import java.sql.Connection;
import oracle.security.sso.enabler.SSOEnabler;
import oracle.security.sso.enabler.SSOEnablerConfig;
import oracle.security.sso.enabler.SSOEnablerConfigMgr;
import oracle.security.sso.enabler.SSOEnablerException;
import oracle.security.sso.enabler.SSOEnablerUtil;
import oracle.security.sso.enabler.SSOUserInfo;

/**
 * A partner application's part, on the enabler database stand-in: it registers its site, reads the
 * configuration back, sends a user to the login server stand-in and reads the signed-in user, encrypts
 * and decrypts its session cookie, then changes and deletes the site.
 */
public class PartnerApp
{
    public static void main(String[] args) throws Exception
    {
        Connection db = EnablerDatabase.connect();
        SSOEnablerConfigMgr configs = new SSOEnablerConfigMgr(db);
        SSOEnabler enabler = new SSOEnabler(db);

        // Arguments run listener token, site token, site ID, login URL, logout URL, URL cookie
        // version, encryption key, IP-check flag; the tests read "y" back as IP check on and "yes"
        // as off.
        configs.createEnablerConfig(new SSOEnablerConfig("listener-token", "site-token", "shop",
            "https://login.example/sso/auth", "https://login.example/sso/logout", "v1.4", "site key", "y"));
        print("registered", configs.getEnablerConfig("shop"));

        InetAddress client = InetAddress.getLoopbackAddress();
        String redirect = enabler.generateRedirect("https://app.example/orders?id=7", "site-token", "shop", true);
        System.out.println("redirect to login: " + redirect);
        System.out.println("as a POST form:\n" + SSOEnablerUtil.genHtmlPostForm(redirect));
        // The login server's version v1.4 must equal the site's URL cookie version, or
        // getSSOUserInfo throws SSOVersionException; the 120-second life shows up as at most 120
        // seconds left.
        String urlCookie = new LoginServer("v1.4").signIn(redirect, "jdoe", "cn=jdoe,dc=example", "GUID-1",
            "en-US", "example", "dc=example", "GUID-0", client.getHostAddress(), 120);
        // The cookie holds client's address, so the IP check that the redirect asked for passes.
        SSOUserInfo user = enabler.getSSOUserInfo(urlCookie, "site-token", client);
        System.out.println("signed in: " + user.getSSOUserName() + " (" + user.getUserDN() + ", "
            + user.getUserGuid() + ", " + user.getLocale() + ", subscriber " + user.getSubscriberName()
            + " " + user.getSubscriberDN() + " " + user.getSubscriberGuid() + ") from " + user.getIPAddress()
            + ", requested " + user.getUrlRequested() + ", " + user.getSSOTimeRemaining() + " s left");

        // Session cookies use their own key, not the site's; decrypting under another key throws
        // SSOEnablerException.
        String cookie = enabler.encryptCookie("session=42", "app key");
        System.out.println("session cookie: " + cookie);
        System.out.println("decrypted:      " + enabler.decryptCookie(cookie, "app key"));

        SSOEnablerConfig changed = configs.getEnablerConfig("shop");
        changed.setLoginUrl("https://login.example/sso/auth2");
        changed.enableIpCheck(false);
        // Stored under the old site ID; the config keeps site ID "shop", so it is read back under
        // that name.
        configs.modifyEnablerConfig("shop", changed);
        print("changed", configs.getEnablerConfig("shop"));

        configs.deleteEnablerConfig("shop");
        try
        {
            configs.getEnablerConfig("shop");
        }
        catch (SSOEnablerException e)
        {
            System.out.println("deleted: reading it fails with " + e.getMessage());
        }
        System.out.println("redirect page: " + SSOEnablerUtil.genRedirect("https://app.example/home"));
        System.out.println("logout image:  " + SSOEnablerUtil.getLogoutImage().length + " bytes of GIF");
    }

    private static void print(String what, SSOEnablerConfig c)
    {
        System.out.println(what + ": site " + c.getSiteID() + ", login " + c.getLoginUrl()
            + ", logout " + c.getLogoutUrl() + ", cookie version " + c.getUrlCookieVersion()
            + ", IP check " + (c.isIpCheckEnabled() ? "Y" : "N"));
    }
}
