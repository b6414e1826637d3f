package oracle.security.sso.enabler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import enablerstub.EnablerDatabase;
import java.net.InetAddress;
import org.junit.jupiter.api.Test;

class SSOEnablerTest
{
    private final SSOEnabler enabler = new SSOEnabler(EnablerDatabase.connect());

    @Test
    void sessionCookieTurnsBackOnlyUnderTheSameKey() throws Exception
    {
        String cipherText = enabler.encryptCookie("session=42", "app key");

        assertNotEquals("session=42", cipherText);
        assertEquals("session=42", enabler.decryptCookie(cipherText, "app key"));
        assertThrows(SSOEnablerException.class, () -> enabler.decryptCookie(cipherText, "other key"));
        assertThrows(SSOEnablerException.class, () -> enabler.decryptCookie(cipherText.substring(1), "app key"));
    }

    @Test
    void refusesWithoutConnectionAndKeepsTheEarlierOne() throws Exception
    {
        SSOEnabler none = new SSOEnabler(null);
        assertEquals("No database connection", assertThrows(SSOConfigException.class,
            () -> none.generateRedirect("https://app/", "token", "site", false)).getMessage());
        assertEquals("No database connection", assertThrows(SSOEnablerException.class,
            () -> none.getSSOUserInfo("cookie", "token", InetAddress.getLoopbackAddress())).getMessage());

        assertThrows(SSOEnablerException.class, () -> enabler.setDbConnection(null));
        assertEquals("v", enabler.decryptCookie(enabler.encryptCookie("v", "k"), "k"));
    }
}
