package oracle.security.sso.enabler;

/**
 * This class defines a set of enabler configuration parameters.
 */
public class SSOEnablerConfig
{
    /**
     * All fields are null until the full constructor or the setters assign them.
     */
    private String m_listenerToken = null;
    private String m_siteToken = null;
    private String m_siteID = null;
    private String m_loginURL = null;
    private String m_logoutURL = null;
    private String m_urlCookieVersion = null;
    private String m_encryptionKey =null;
    /**
     * Holds the IP-check flag text. It is compared case-insensitively against "y".
     */
    private String m_urlCookieIPCheck = null;

    /**
     * Empty constructor.
     */
    public SSOEnablerConfig() {}

    /**
     * Constructor of class.
     *
     * @param listenerToken The listener authentication token.
     * @param siteToken The site token.
     * @param siteID The partner application server ID.
     * @param loginUrl The URL of the single sign-on server login page.
     * @param logoutUrl The URL of the single sign-on server logout page.
     * @param urlCookieVersion The URL cookie format/encryption version.
     * @param encryptionKey This defines the encryption key.
     * @param urlCookieIPCheck If this value is "Y", then the cookie will
     * be signed with IP address, and in afterward partner application server
     * can request the do the IP check.
     */
    public SSOEnablerConfig(String listenerToken,
                            String siteToken,
                            String siteID,
                            String loginUrl,
                            String logoutUrl,
                            String urlCookieVersion,
                            String encryptionKey,
                            String urlCookieIPCheck)
    {
        // References are stored as given. Nothing is validated here, and null is allowed for every
        // field.
        m_listenerToken = listenerToken;
        m_siteToken = siteToken;
        m_siteID = siteID;
        m_loginURL = loginUrl;
        m_logoutURL = logoutUrl;
        m_urlCookieVersion = urlCookieVersion;
        m_encryptionKey = encryptionKey;
        m_urlCookieIPCheck = urlCookieIPCheck;
    }

    /**
     * Get the listener token of this partner application. This token is
     * used to authenticate partner application server with
     * Oracle Single Sign-On server.
     *
     * @return A server listener authtentication token.
     */
    public String getListenerToken() {
        return m_listenerToken;
    }

    /**
     * Set the listener token of this partner application. This token is
     * used to authenticate partner application server with
     * Oracle Single Sign-On server.
     *
     * @param listenerToken The listener authentication token.
     */

    public void setListenerToken(String listenerToken) {
        m_listenerToken = listenerToken;
    }

    /**
     * Get site token that is used as an identification marker for the partner
     * application. This identification is known only by
     * the Oracle Single Sign-On Server.
     *
     * @return The site token.
     */

    public String getSiteToken() {
        return m_siteToken;
    }

    /**
     * Set site token that is used as an identification marker for the partner
     * application. This identification is known only by
     * the Oracle Single Sign-On Server.
     *
     * @param siteToken The site token.
     */

    public void setSiteToken(String siteToken) {
        m_siteToken = siteToken;
    }

    /**
     * Get the partner application server ID.
     *
     * @return The partner application server ID.
     */
    public String getSiteID() {
        return m_siteID;
    }

    /**
     * Set the partner application server ID.
     *
     * @param siteID The partner application server ID.
     */
    public void setSiteID(String siteID) {
        m_siteID = siteID;
    }

    /**
     * Get the URL of the single sign-on server login page.
     *
     * @return The URL of the single sign-on server login page.
     */
    public String getLoginUrl() {
        return m_loginURL;
    }

    /**
     * Set the URL of the single sign-on server login page.
     *
     * @param loginUrl The URL of the single sign-on server login page.
     */
    public void setLoginUrl(String loginUrl) {
        m_loginURL = loginUrl;
    }

    /**
     * Get the URL of the single sign-on server logout page.
     *
     * @return The URL of the single sign-on server logout page.
     */
    public String getLogoutUrl() {
        return m_logoutURL;
    }

    /**
     * Set the URL of the single sign-on server logout page.
     *
     * @param logoutUrl The URL of the single sign-on server logout page.
     */
    public void setLogoutUrl(String logoutUrl) {
        m_logoutURL = logoutUrl;
    }

    /**
     * Get the Single Sign On URL format/encryption version.
     *
     * @return  The Single Sign-On URL cookie encryption version.
     */

    public String getUrlCookieVersion() {
        return m_urlCookieVersion;
    }

    /**
     * Set the Single Sign-On URL format/encryption version.
     *
     * @param urlCookieVersion The Single Sign-On URL encryption version.
     */
    public void setUrlCookieVersion(String urlCookieVersion) {
        m_urlCookieVersion = urlCookieVersion;
    }

    /**
     * Get the encryption key of this enabler configuration.
     *
     * @return The encryption key.
     */
    public String getEncryptionKey() {
        return m_encryptionKey;
    }

    /**
     * Set the encryption key for this encrypler configuration.
     *
     * @param encryptionKey This defines the encryption key.
     */
    public void setEncryptionKey(String encryptionKey) {
        m_encryptionKey = encryptionKey;
    }

    /**
     * Does this enabler configuraiton uses IP check.
     *
     * @return true  The enabler configuraiton does uses IP check.
     * @return false The enabler configuraiton does not use IP check.
     */
    public boolean isIpCheckEnabled()
    {
        // "Y" or "y" gives true. Anything else, such as "N", "yes" or "", gives false. A null flag
        // throws NullPointerException, so a config built with the no-arg constructor needs
        // enableIpCheck first.
        if("y".equals(m_urlCookieIPCheck.toLowerCase()))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Enable IP check on this enabler configuration.
     *
     * @param ipCheck If this flag is set to "true", then the cookie will
     * be signed with IP address, and in afterward partner application
     * server can request to do the IP check.
     */
    public void enableIpCheck(boolean ipCheck)
    {
        if(ipCheck)
        {
            // Always stored in upper case. This matches the "Y"/"N" values SSOEnablerConfigMgr
            // writes.
            m_urlCookieIPCheck = "Y";
        }
        else
        {
            m_urlCookieIPCheck = "N";
        }
    }
}  // class
