package oracle.security.sso.enabler;

import java.util.Base64;

/**
 * The class contains function to generate html page string.
 */
public class SSOEnablerUtil
{
    /**
     * Base64 text of the logout GIF. getLogoutImage decodes it on every call.
     */
    private static final String m_logout_b64_image = "R0lGODlhDQANALMPAAAAAIAAAACAAICAAAAAgIAAgACAgMDAwICAgP8AAAD/AP//AAAA//8A/wD//////yH5BAEAAA8ALAAAAAANAA0AQAQf8MlJK2GM1Mkq1lsoct9zSWUIjuyIZc9LrmSq0u0WAQA7";

    /**
     * Converts a given HTTP redirect URL to HTML POST form
     *
     * Generated HTML form submits LoginForm on page load.
     *
     * @param redirectUrl  The URL to redirect
     * @return A string containing redirect in HTML form.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     */
    public static String genHtmlPostForm(String redirectUrl)
      throws SSOEnablerException
    {
        // The URL is split at the first '?' and then at the first '=' after it. For example,
        // "a/b?x=1=2" gives action "a/b", name "x" and value "1=2".
        int startQueryIdx = redirectUrl.indexOf('?');
        int startFormVar = redirectUrl.indexOf('=', startQueryIdx);

        // A URL without '?' or without a later '=' is rejected. A null URL throws
        // NullPointerException before this check is reached.
        if ((startQueryIdx == -1) ||
            (startFormVar == -1) ||
            (startFormVar < startQueryIdx))
            throw new SSOEnablerException("Input is not a valid redirect url to Single Sign-On server");

        String action = redirectUrl.substring(0, startQueryIdx);
        String varName = redirectUrl.substring(startQueryIdx+1, startFormVar);
        // Everything after the first '=' becomes a single hidden value, including any further '&'
        // or '='.
        String varValue = redirectUrl.substring(startFormVar+1);

        if (action == null || varName == null || varValue == null)
            throw new SSOEnablerException("Input is not a valid redirect url to Single Sign-On server");

        StringBuffer buf = new StringBuffer();
        // The onLoad handler submits the form by name, so it must match the name attribute set
        // below.
        buf.append("<HTML><BODY onLoad=\"document.LoginForm.submit();\">\r\n");
        buf.append("<FORM ACTION=\"");
        // Each piece is escaped because it is placed inside a double-quoted attribute.
        buf.append(encodeAttribute(action)).append("\"");
        buf.append(" METHOD=\"POST\" name=\"LoginForm\">\r\n");
        buf.append("<INPUT TYPE=\"hidden\" NAME=\"");
        buf.append(encodeAttribute(varName)).append("\"");
        buf.append(" VALUE=\"");
        buf.append(encodeAttribute(varValue)).append("\">\r\n");
        buf.append("</FORM>\r\n");
        buf.append("</BODY>\r\n");
        buf.append("</HTML>\r\n");

        return buf.toString();
    }

    /**
     * Generate a redirect in HTML wrapper
     *
     * @param url Target location for redirect
     * @return a HTML page with proper <code>location</code> change through use of <code>HTML</code>
     * meta refresh information.
     * @exception SSOEnablerException If a redirect url is missing.
     */
    public static String genRedirect(String url)
      throws SSOEnablerException
    {
        // Null and empty URLs are rejected before any escaping.
        if (url == null || url.length() < 1)
            throw new SSOEnablerException("Invalid redirect url");

        StringBuffer buffer = new StringBuffer();
        buffer.append("<html>");
        buffer.append("<head>");
        buffer.append("<meta http-equiv=\"pragma\" content=\"no-cache\">");
        // A delay of 0 makes the browser follow the URL at once. The URL is escaped because it
        // sits inside the content attribute.
        buffer.append("<meta http-equiv=\"Refresh\" content=\"0; url=");
        buffer.append(encodeAttribute(url)).append("\">");
        buffer.append("<title>Redirect</title>");
        buffer.append("</head>");
        buffer.append("<body>");
        buffer.append("</body>");
        buffer.append("</html>");

        return buffer.toString();
    }

    /**
     * Escapes the five characters that could end or break a quoted attribute. For example, a&b"c
     * becomes a&amp;b&quot;c. value must not be null.
     */
    private static String encodeAttribute(String value)
    {
        // The length is only an initial capacity. The buffer grows as characters expand into
        // entities.
        StringBuffer out = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++)
        {
            char c = value.charAt(i);
            switch (c)
            {
                case '&':  out.append("&amp;");  break;
                case '<':  out.append("&lt;");   break;
                case '>':  out.append("&gt;");   break;
                case '"':  out.append("&quot;"); break;
                case '\'': out.append("&#39;");  break;
                default:   out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Gets binary image data (GIF file) for logout.
     *
     * @return Binary image data, or null if decoding fails.
     */
    public static byte[] getLogoutImage()
    {
        // A new array is created on each call. Callers must handle a null return.
        try {
            return Base64.getDecoder().decode(m_logout_b64_image);
        }
        catch (Exception e) {
            return null;
        }
    }

}
