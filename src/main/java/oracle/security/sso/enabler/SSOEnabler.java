package oracle.security.sso.enabler;

import java.net.InetAddress;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.Types;

/**
 * This class exposes APIs to interface with Oracle Single Sign-On.
 */

public class SSOEnabler
{

    //enabler return values
    /**
     * Status codes returned in the last OUT parameter of each enabler procedure. Codes without
     * their own case below go to the default branch.
     */
    private static final int ENABLER_OK            = 1001;
    private static final int ENABLER_UNKNOWN_ERROR = 1002;
    private static final int ENABLER_CONFIG_MISSING = 1003;
    private static final int ENABLER_ENCRYPTION_FAILED = 1004;
    private static final int ENABLER_DECRYPTION_FAILED = 1005;
    private static final int ENABLER_COOKIE_VERSION_ERROR = 1006;
    private static final int ENABLER_IPADDR_ERROR   = 1007;
    private static final int ENABLER_COOKIE_EXPIRED = 1008;

    /**
     * Stays null until a constructor or setDbConnection supplies a connection. generateRedirect
     * and getSSOUserInfo refuse to run without one.
     */
    private Connection m_db_conn = null;

    /**
     * Constructor of this class.
     * This constructor will set database connection to null.
     */
    public SSOEnabler()
    {
        m_db_conn = null;
    }

    /**
     * Constructor of the class.
     * @param  db_conn  This is the connection to data base with SSO
     * enabler data structure and API package installed.
     */
    public SSOEnabler(Connection db_conn)
    {
        // Null is accepted here. Later calls then fail with "No database connection".
        m_db_conn = db_conn;
    }

    /**
     * Set the connection to data base with SSO enabler data structure
     * and associated API package installed.
     *
     * @param db_conn This is the connection to data base with SSO
     * enabler data structure and API package installed.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     */
    public void setDbConnection(Connection db_conn)
      throws SSOEnablerException
    {
        // A null connection is rejected, and the previously set connection is kept.
        if(db_conn==null)
        {
            throw new SSOEnablerException("No database connection");

        }
        else
        {
            m_db_conn = db_conn;
        }
    }

     /**
     * When a user intercepts a protected resource, in order to redirect the
     * user to the login server this method  must be called.
     * @param  requestedUrl   Target URL for a protected resource.
     * @param  siteToken   An identification token for the solution to be
     * protected by SSO.  This identification is known only by the SSO
     * Server.
     * @param  siteID       Application Server ID for this solution.
     * @param  ipCheck      If this flag is set to "true", then ip address
     * will signed in url cookie, client ip address check will be done when
     * the application server use this cookie for authentication.
     * @return The return value of this method will be a URL where the user
     * will be redirected.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     */
    public String generateRedirect(String requestedUrl,
                                   String siteToken,
                                   String siteID,
                                   boolean ipCheck)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOConfigException("No database connection");
        }
        try
        {
            // The procedure takes the flag as an integer: 1 for true, 0 for false.
            int ipCheckFlag = 0;
            if(ipCheck)
            {
                ipCheckFlag=1;
            }
            // Positions 1 to 4 are inputs. Position 5 returns the redirect URL and position 6 the
            // status code.
            CallableStatement cs = m_db_conn.prepareCall(
                "begin wwsec_sso_enabler_private_java.generate_redirect(?,?,?,?,?,?); end;");

            cs.setString(1, requestedUrl);
            cs.setString(2, siteToken);
            cs.setString(3, siteID);
            cs.setInt(4, ipCheckFlag);

            //First result string is the redirect url string
            //Second out result is the status code
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.INTEGER);

            cs.execute();
            String urlString = cs.getString(5);
            int rc = cs.getInt(6);
            // Both outputs are copied into locals before the statement is closed.
            cs.close();

            switch (rc) {
                // A null URL counts as failure even when the status is OK. The status code is
                // appended to the message.
                case ENABLER_OK:if(urlString!=null)
                                    return urlString;
                                else
                                    throw new SSOConfigException(
                                        "Error in generating redirect url. Missing enabler configuration: " + rc);
                // Every status other than OK is reported as a configuration problem, with the code
                // appended.
                default:
                    throw new SSOConfigException(
                    "Error in generating redirect url."+
                    "Missing enabler configuration." + rc);
            }
        }
        catch (SSOEnablerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure, such as a driver error, becomes SSOConfigException. Only its
            // toString() text is kept.
            throw new SSOConfigException("Unknown Error:" + e.toString());
        }
    }

   /**
     * Collect information for the current application user.
     * @param  urlEncryptedCookie   This the user encrypted cookie.
     * @param  siteToken            An identification token for the solution.
     * This identification is known only by the SSO Server.
     * @param  ipAddr               IP address of client
     * @return This method will return an instance of SSOUserInfo class which
     * then can be used to collect user related information.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     */
    public SSOUserInfo getSSOUserInfo(String urlEncryptedCookie,
                                      String siteToken,
                                      InetAddress ipAddr)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOEnablerException("No database connection");
        }
        try
        {
            // Position 4 is both input and output: the client address goes in and an address comes
            // back. Positions 1 and 2 are inputs, and position 17 is the status.
            CallableStatement cs = m_db_conn.prepareCall(
                " begin  wwsec_sso_enabler_private_java.parse_url_cookie(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);  end; ");

            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.INTEGER);
            cs.registerOutParameter(6, Types.DATE);
            cs.registerOutParameter(7, Types.VARCHAR);
            cs.registerOutParameter(8, Types.INTEGER);
            cs.registerOutParameter(9, Types.VARCHAR);
            cs.registerOutParameter(10, Types.VARCHAR);
            cs.registerOutParameter(11, Types.VARCHAR);
            cs.registerOutParameter(12, Types.VARCHAR);
            cs.registerOutParameter(13, Types.VARCHAR);
            cs.registerOutParameter(14, Types.VARCHAR);
            cs.registerOutParameter(15, Types.DATE);
            cs.registerOutParameter(16, Types.VARCHAR);
            cs.registerOutParameter(17, Types.INTEGER);

            cs.setString(1, urlEncryptedCookie);
            cs.setString(2, siteToken);
            // ipAddr must not be null. Otherwise the resulting NullPointerException surfaces as
            // SSOConfigException "Unknown Error".
            cs.setString(4, ipAddr.getHostAddress());

            cs.execute();

            String ssoUserName = cs.getString(3);
            String ipAddress = cs.getString(4);
            int ssoTimeLeft = cs.getInt(5);
            Date siteTimeStamp     = cs.getDate(6);
            String urlRequested    = cs.getString(7);
            String userDN          = cs.getString(9);
            String userGuid        = cs.getString(10);
            String nlsLocale       = cs.getString(11);
            String sub_name        = cs.getString(12);
            String sub_dn          = cs.getString(13);
            String sub_guid        = cs.getString(14);
            Date   last_login_date = cs.getDate(15);
            String last_login_tz   = cs.getString(16);
            int rc = cs.getInt(17);
            cs.close();

            switch (rc)
            {
                case ENABLER_OK:
                    // An OK status still requires a user name and a requested URL. The other
                    // fields may be null.
                    if (ssoUserName == null || urlRequested == null)
                    {
                        throw new SSOConfigException(
                            "Parsing URL token failed: " + rc);
                    }
                    return new SSOUserInfo(ssoUserName,
                                           ipAddress,
                                           ssoTimeLeft,
                                           siteTimeStamp,
                                           urlRequested,
                                           userDN,
                                           userGuid,
                                           nlsLocale,
                                           sub_name,
                                           sub_dn,
                                           sub_guid,
                                           last_login_date,
                                           last_login_tz);
                // Each of these statuses maps to its own SSOEnablerException subclass, so callers
                // can catch it separately. The first catch rethrows them as they are.
                case ENABLER_COOKIE_VERSION_ERROR:
                    throw new SSOVersionException(
                        "Enabler version does not match with SSO Server version: "+ rc);
                case ENABLER_IPADDR_ERROR:
                    throw new SSOIpCheckException(
                        "IP check failed: " + rc);
                case ENABLER_COOKIE_EXPIRED:
                    throw new SSOTokenExpiredException(
                        "Expired token detected: "+ rc);
                default:
                    throw new SSOConfigException(
                        "Error in enabler configuration: " +rc);
            }
        }
        catch (SSOEnablerException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new SSOConfigException("Unknown Error:" + e.toString());
        }
    }

    /**
     * Encrypt session cookie value and return the encrypted string.
     *
     * @param value The session cookie value.
     * @param key The encryption key.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     *
     * @return The encrypted cookie value.
     */
    public String encryptCookie(String value, String key)
       throws SSOEnablerException
    {
        try
        {
            // This method does not check m_db_conn. With no connection set, the call fails and is
            // reported as SSOEnablerException.
            CallableStatement cs = m_db_conn.prepareCall(
                "begin wwsec_sso_enabler_private_java.encrypt_cookie(?,?,?,?); end;");

            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.INTEGER);

            cs.setString(1, value);
            cs.setString(2, key);

            cs.execute();
            String cipherText = cs.getString(3);
            int rc = cs.getInt(4);
            cs.close();

            // Either a non-OK status or a null ciphertext is treated as failure. The message does
            // not include the status code.
            if (rc != ENABLER_OK || cipherText == null)
               throw new SSOEnablerException(
                     "Error in encrypting application cookie");

            return cipherText;
        }
        catch (Exception e)
        {
            // This also catches the exception thrown just above, so the caller receives that
            // exception's toString() text as the message.
            throw new SSOEnablerException(e.toString());
        }
    }

    /**
     * Decrypt session cookie and return the decrypted cookie value.
     *
     * @param value The encrypted cookie value.
     * @param key The encryption key.
     * @exception SSOEnablerException This exception signifies that some problem
     * has occurred in the current instance of the application.
     *
     * @return The decrypted cookie value.
     */
    public String decryptCookie(String value,String key)
       throws SSOEnablerException
    {
        try
        {
            // Same layout as encrypt_cookie: value and key go in at 1 and 2, the result comes back
            // at 3 and the status at 4.
            CallableStatement cs = m_db_conn.prepareCall(
                "begin wwsec_sso_enabler_private_java.decrypt_cookie(?,?,?,?); end;");

            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.INTEGER);

            cs.setString(1, value);
            cs.setString(2, key);

            cs.execute();
            String plainText = cs.getString(3);
            int rc = cs.getInt(4);
            cs.close();

            // A null plaintext is a failure even when the status is OK.
            if(rc != ENABLER_OK || plainText ==null)
               throw new SSOEnablerException(
                     "Error in decrypting application cookie");

            return plainText;
        }
        catch(Exception e)
        {
            throw new SSOEnablerException(e.toString());
        }
    }
}
