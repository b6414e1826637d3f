/*
 * Tests the config manager's create, read, modify and delete against the in-memory enabler
 * database. Every test uses its own site IDs because the stub keeps rows in one static map shared
 * by all connections of the JVM, and creating an ID that is already there fails with a
 * unique-constraint error. values() compares the string fields as lists, and flag() checks the
 * IP-check setting apart from them.
 */
package oracle.security.sso.enabler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import enablerstub.EnablerDatabase;
import java.util.List;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class SSOEnablerConfigMgrTest
{
    /**
     * A new connection per test instance, but the rows behind it are the same for every test.
     */
    private final SSOEnablerConfigMgr configs = new SSOEnablerConfigMgr(EnablerDatabase.connect());

    private static SSOEnablerConfig config(String siteId, String ipCheck)
    {
        return new SSOEnablerConfig("listener", "token-" + siteId, siteId, "https://login/auth",
            "https://login/logout", "v1.4", "key", ipCheck);
    }

    private static List<String> values(SSOEnablerConfig c)
    {
        // The IP-check flag is left out because it comes back as a boolean, not as the string that
        // was passed in.
        return List.of(c.getListenerToken(), c.getSiteToken(), c.getSiteID(), c.getLoginUrl(),
            c.getLogoutUrl(), c.getUrlCookieVersion(), c.getEncryptionKey());
    }

    @Test
    void createdConfigIsReadBackWithTheFlagAsYOrN() throws Exception
    {
        configs.createEnablerConfig(config("created", "y"));
        // Only a single y, in either case, turns the check on: "yes" reads back as N.
        configs.createEnablerConfig(config("created-no-check", "yes"));

        SSOEnablerConfig read = configs.getEnablerConfig("created");
        assertEquals(values(config("created", "y")), values(read));
        assertEquals(List.of("Y", "N"), List.of(flag(read), flag(configs.getEnablerConfig("created-no-check"))));
    }

    private static String flag(SSOEnablerConfig c)
    {
        return c.isIpCheckEnabled() ? "Y" : "N";
    }

    @Test
    void modifiedConfigIsReadBackUnderItsNewSiteId() throws Exception
    {
        configs.createEnablerConfig(config("before", "N"));

        // Modifying by the old ID renames the row: the stub removes "before" and inserts the new
        // row under "after", so "before" can no longer be read.
        configs.modifyEnablerConfig("before", config("after", "Y"));

        assertEquals(values(config("after", "Y")), values(configs.getEnablerConfig("after")));
        assertEquals("Y", flag(configs.getEnablerConfig("after")));
        assertThrows(SSOEnablerException.class, () -> configs.getEnablerConfig("before"));
    }

    @Test
    void deletedConfigCanNoLongerBeRead() throws Exception
    {
        configs.createEnablerConfig(config("deleted", "N"));

        configs.deleteEnablerConfig("deleted");

        assertThrows(SSOEnablerException.class, () -> configs.getEnablerConfig("deleted"));
    }

    @Test
    void unknownSiteFails()
    {
        assertThrows(SSOEnablerException.class, () -> configs.getEnablerConfig("unknown"));
        // Modifying an unknown site fails as well, since the stub finds no row for it.
        assertThrows(SSOEnablerException.class, () -> configs.modifyEnablerConfig("unknown", config("u", "N")));
    }

    @Test
    void refusesWithoutConnectionAndKeepsTheEarlierOne() throws Exception
    {
        // Built with no connection, so every call, setDbConnection(null) included, fails with "No
        // database connection".
        SSOEnablerConfigMgr none = new SSOEnablerConfigMgr();
        for (Executable call : List.<Executable>of(() -> none.getEnablerConfig("x"),
                () -> none.createEnablerConfig(config("x", "N")), () -> none.modifyEnablerConfig("x", config("x", "N")),
                () -> none.deleteEnablerConfig("x"), () -> none.setDbConnection(null)))
            assertEquals("No database connection", assertThrows(SSOEnablerException.class, call).getMessage());

        configs.createEnablerConfig(config("kept", "N"));
        // Refusing a null connection leaves the earlier one in use, which the read of "kept"
        // proves.
        assertThrows(SSOEnablerException.class, () -> configs.setDbConnection(null));
        assertEquals("kept", configs.getEnablerConfig("kept").getSiteID());
    }
}
