package partnerapp;

import enablerstub.EnablerDatabase;
import java.sql.Connection;
import oracle.security.sso.enabler.SSOEnabler;
import oracle.security.sso.enabler.SSOEnablerConfig;
import oracle.security.sso.enabler.SSOEnablerConfigMgr;
import oracle.security.sso.enabler.SSOEnablerException;
import oracle.security.sso.enabler.SSOEnablerUtil;

/**
 * A partner application's part, on the enabler database stand-in: it registers its site, reads the
 * configuration back, encrypts and decrypts its session cookie, then changes and deletes the site.
 */
public class PartnerApp
{
    public static void main(String[] args) throws Exception
    {
        Connection db = EnablerDatabase.connect();
        SSOEnablerConfigMgr configs = new SSOEnablerConfigMgr(db);
        SSOEnabler enabler = new SSOEnabler(db);

        configs.createEnablerConfig(new SSOEnablerConfig("listener-token", "site-token", "shop",
            "https://login.example/sso/auth", "https://login.example/sso/logout", "v1.4", "site key", "y"));
        print("registered", configs.getEnablerConfig("shop"));

        String cookie = enabler.encryptCookie("session=42", "app key");
        System.out.println("session cookie: " + cookie);
        System.out.println("decrypted:      " + enabler.decryptCookie(cookie, "app key"));

        SSOEnablerConfig changed = configs.getEnablerConfig("shop");
        changed.setLoginUrl("https://login.example/sso/auth2");
        changed.enableIpCheck(false);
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
