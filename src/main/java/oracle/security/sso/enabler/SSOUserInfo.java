package oracle.security.sso.enabler;

import java.sql.Date;

/**
 * This class defines a set of attributes to describe an user.
 *
 */
public class SSOUserInfo
{
    /**
     * Fields and constructor are package-private, so instances are created only inside this
     * package, as in getSSOUserInfo.
     */
    String m_ssoUserName = null;
    String m_ipAddress = null;
    /**
     * The -1 default is always overwritten by the constructor.
     */
    int m_ssoTimeLeft = -1;

    Date   m_siteTimeStamp = null;
    String m_urlRequested = null;

    String m_userDN = null;
    String m_userGuid = null;
    String m_nlsLocale = null;

    String m_subscriberName = null;
    String m_subscriberDN = null;
    String m_subscriberGuid = null;

    Date  m_lsDate=null;
    String m_lsTimeZone=null;

    /**
     * The argument order must match the call in getSSOUserInfo. The adjacent String parameters
     * would accept a swap without error.
     */
    SSOUserInfo(String ssoUserName,
                String ipAddress,
                int ssoTimeLeft,
                Date siteTimeStamp,
                String urlRequested,
                String userDN,
                String userGuid,
                String nlsLocale,
                String subscriberName,
                String subscriberDN,
                String subscriberGuid,
                Date lsDate,
                String lsTimeZone)
    {
        m_ssoUserName = ssoUserName;
        m_ipAddress = ipAddress;
        m_ssoTimeLeft = ssoTimeLeft;
        m_siteTimeStamp = siteTimeStamp;
        m_urlRequested = urlRequested;
        m_userDN = userDN;
        m_userGuid = userGuid;
        m_nlsLocale = nlsLocale;
        m_subscriberName = subscriberName;
        m_subscriberDN = subscriberDN;
        m_subscriberGuid = subscriberGuid;
        m_lsDate = lsDate;
        m_lsTimeZone = lsTimeZone;
    }

    /**
     * Returns this Single Sign-On user name.
     *
     * @return This Single Sign-On user name.
     */
    public String getSSOUserName()
    {
        // Never null when built by getSSOUserInfo, which rejects a null user name.
        return m_ssoUserName;
    }

    /**
     * Returns this Single Sign-On user IP Address.
     *
     * @return This Single Sign-On user IP Address
     */
    public String getIPAddress()
    {
        return m_ipAddress;
    }

    /**
     * Returns the remaining time before the cookie token gets expired.
     *
     * @return Time left.
     */
    public int getSSOTimeRemaining()
    {
        return m_ssoTimeLeft;
    }

    /**
     * Returns the URL requested for this cookie.
     *
     * @return URL requested in cookie.
     */
    public String getUrlRequested()
    {
        // Never null when built by getSSOUserInfo, which rejects a null requested URL.
        return m_urlRequested;
    }

    /**
     * Returns the full distinguished name of the user in LDAP.
     *
     * @return A distinguished name for SSO user.
     */
    public String getUserDN()
    {
        return m_userDN;
    }

    /**
     * Returns the GUID (guaranteed unique identifiers) of the fully qualified
     * user name in LDAP.
     *
     * @return This SSO user's GUID.
     */
    public String getUserGuid()
    {
        return m_userGuid;
    }

    /**
     * Returns the NLS_LOCALE of the user subscriber.
     *
     * @return SSO user's NLS_LOCALE setting.
     */
    public String getLocale()
    {
        return m_nlsLocale;
    }

    /**
     * Returns the common base subscriber name in LDAP.
     *
     * @return Subscriber's name.
     */
    public String getSubscriberName()
    {
        return m_subscriberName;
    }

    /**
     * Returns the full distinguished name of the user subscriber in LDAP.
     *
     * @return Subscriber's distinguished name.
     */
    public String getSubscriberDN()
    {
        return m_subscriberDN;
    }

    /**
     * Returns the GUID (guaranteed unique identifiers) of the user subscriber
     * in LDAP.
     *
     * @return Subscriber's GUID.
     */
    public String getSubscriberGuid()
    {
        return m_subscriberGuid;
    }

}
