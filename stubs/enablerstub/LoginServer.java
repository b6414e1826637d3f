/*
 * STAND-IN for the login server, the sign-in service to which the partner application sends its
 * users: a plain stand-in, with no passwords and no pages. Given the redirect URL that
 * generateRedirect made and a signed-in user, it returns the encrypted URL cookie that the real
 * server sends back to the partner application, as it does after the user signs in. It finds the
 * site and its key in the enabler database stand-in.
 */
package enablerstub;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TimeZone;

public class LoginServer
{
    private final String m_urlCookieVersion;

    /** A login server that writes URL cookies of the given version. */
    public LoginServer(String urlCookieVersion)
    {
        m_urlCookieVersion = urlCookieVersion;
    }

    /**
     * The URL cookie for a user signed in from clientAddress, living secondsToLive seconds.
     * @throws IllegalArgumentException when the URL holds no redirect token of a registered site.
     */
    public String signIn(String redirectUrl, String userName, String userDN, String userGuid,
                         String locale, String subscriberName, String subscriberDN,
                         String subscriberGuid, String clientAddress, int secondsToLive)
    {
        String token = redirectUrl.substring(redirectUrl.indexOf(EnablerDatabase.TOKEN_PARAMETER)
                                             + EnablerDatabase.TOKEN_PARAMETER.length());
        int dot = Math.max(token.lastIndexOf('.'), 0);
        String[] site = EnablerDatabase.site(URLDecoder.decode(token.substring(0, dot), StandardCharsets.UTF_8));
        String request = site == null ? null
            : EnablerDatabase.decrypt(token.substring(dot + 1), site[EnablerDatabase.ENCRYPTION_KEY]);
        if (request == null)
            throw new IllegalArgumentException("No redirect token of a registered site: " + redirectUrl);

        Map<String, String> requested = EnablerDatabase.unpack(request);
        long now = System.currentTimeMillis();
        return EnablerDatabase.encrypt(EnablerDatabase.pack("version", m_urlCookieVersion,
            "user", userName, "dn", userDN, "guid", userGuid, "locale", locale,
            "subscriber", subscriberName, "subscriber_dn", subscriberDN, "subscriber_guid", subscriberGuid,
            "address", clientAddress, "ipcheck", requested.get("ipcheck"), "url", requested.get("url"),
            "time", requested.get("time"), "login", now, "timezone", TimeZone.getDefault().getID(),
            "expires", now + secondsToLive * 1000L), site[EnablerDatabase.ENCRYPTION_KEY]);
    }
}
