/*
 * Tests the static HTML helpers and the logout image, none of which use the database.
 */
package oracle.security.sso.enabler;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SSOEnablerUtilTest
{
    @Test
    void postFormSubmitsTheQueryAndRefusesUrlsWithoutOne() throws Exception
    {
        // Only the first '?' and the first '=' after it split the URL, so the value a=b&c<"'>
        // stays one field with its '&' and second '='.
        String form = SSOEnablerUtil.genHtmlPostForm("https://login/sso?tok=a=b&c<\"'>");

        assertTrue(form.startsWith("<HTML><BODY onLoad=\"document.LoginForm.submit();\">"), form);
        assertTrue(form.contains("<FORM ACTION=\"https://login/sso\" METHOD=\"POST\" name=\"LoginForm\">"), form);
        // Every special character in the value is written as an HTML entity.
        assertTrue(form.contains("<INPUT TYPE=\"hidden\" NAME=\"tok\" VALUE=\"a=b&amp;c&lt;&quot;&#39;&gt;\">"), form);
        // A URL with no query is refused.
        assertThrows(SSOEnablerException.class, () -> SSOEnablerUtil.genHtmlPostForm("https://login/sso"));
        // So is a query without '=': here '?' comes after the only '='.
        assertThrows(SSOEnablerException.class, () -> SSOEnablerUtil.genHtmlPostForm("https://login/a=b?tok"));
    }

    @Test
    void redirectPageRefreshesToTheEscapedUrlAndRefusesAnEmptyOne() throws Exception
    {
        String page = SSOEnablerUtil.genRedirect("https://app/x?a=1&b=\"2\"");

        // '&' and '"' in the URL are escaped inside the refresh content.
        assertTrue(page.contains("<meta http-equiv=\"Refresh\" content=\"0; url=https://app/x?a=1&amp;b=&quot;2&quot;\">"), page);
        assertThrows(SSOEnablerException.class, () -> SSOEnablerUtil.genRedirect(""));
    }

    @Test
    void logoutImageIsA13By13Gif()
    {
        byte[] gif = SSOEnablerUtil.getLogoutImage();

        assertArrayEquals("GIF89a".getBytes(StandardCharsets.US_ASCII), Arrays.copyOf(gif, 6));
        // GIF logical screen width and height are 16-bit little-endian values at bytes 6 to 9;
        // bytes 13 and 0 give 13.
        assertEquals(13, (gif[6] & 0xff) | (gif[7] & 0xff) << 8);
        assertEquals(13, (gif[8] & 0xff) | (gif[9] & 0xff) << 8);
    }
}
