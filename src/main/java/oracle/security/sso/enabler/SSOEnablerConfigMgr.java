package oracle.security.sso.enabler;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Types;

/**
 * This class provide utility that fetch enabler configuration
 * information from Single Sign-On database.
 */
public class SSOEnablerConfigMgr
{
    /**
     * Null until set. Every method checks it and throws SSOEnablerException if it is missing.
     */
    private Connection m_db_conn = null;

    /**
     * Empty constructor.
     */
    public SSOEnablerConfigMgr()
    {
        m_db_conn = null;
    }

    /**
     * Constructor for this class.
     *
     * @param db_conn Connection to the database where SSO enabler data
     * structures are installed.
     */
    public SSOEnablerConfigMgr(Connection db_conn)
    {
        // Null is accepted here. The methods then throw "No database connection".
        m_db_conn = db_conn;
    }

    /********************************************************************
     *Method setDbConnection
    ********************************************************************/
    /**
     * Set the connection to database which has SSO enabler data structure
     * installed.
     *
     * @param db_conn Connection to the database where SSO enabler data
     * structures are installed.
     * @exception SSOEnablerException This exception signifies that some
     * problem has occurred in the current instance of the application.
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


    /********************************************************************
     *Method getEnablerConfig
    ********************************************************************/
    /**
     * Fetch a set of enabler configuration information from database
     * for a given partner application ID.
     *
     * @param siteId The partner application server ID.
     * @exception SSOEnablerException This exception signifies that some
     * problem has occurred in the current instance of the application.
     * @return An instance of SSOEnablerConfig that carries all enabler
     * configuration information.
     */
    public SSOEnablerConfig getEnablerConfig(String siteId)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOEnablerException("No database connection");
        }
        try
        {
            // All eight parameters are registered as outputs. Position 1 also carries siteId in
            // and then returns the listener token.
            CallableStatement cs = m_db_conn.prepareCall(
               "BEGIN wwsec_sso_enabler_private_java.get_enabler_config(?, ?, ?, ?, ?, ?, ?, ?); END;");

            cs.registerOutParameter(1, Types.VARCHAR);
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.registerOutParameter(3, Types.VARCHAR);
            cs.registerOutParameter(4, Types.VARCHAR);
            cs.registerOutParameter(5, Types.VARCHAR);
            cs.registerOutParameter(6, Types.VARCHAR);
            cs.registerOutParameter(7, Types.VARCHAR);
            cs.registerOutParameter(8, Types.VARCHAR);

            // Only position 1 is given an input value.
            cs.setString(1, siteId);
            cs.execute();

            String listenerToken   = cs.getString(1);
            String siteToken       = cs.getString(2);
            String siteID          = cs.getString(3);
            String loginUrl        = cs.getString(4);
            String logoutUrl       = cs.getString(5);
            String urlCookieVersion= cs.getString(6);
            String encryptionKey   = cs.getString(7);
            // The flag is passed on unchanged. A null value here makes isIpCheckEnabled throw
            // later.
            String ipCheck = cs.getString(8);

            cs.close();

            // The argument order must match the SSOEnablerConfig constructor. All of these are
            // Strings, so a swap would still compile.
            return new SSOEnablerConfig(listenerToken,
                 siteToken,
                 siteID,
                 loginUrl,
                 logoutUrl,
                 urlCookieVersion,
                 encryptionKey,
                 ipCheck);
        }
        catch(Exception e)
        {
            // Any failure, including a driver error, becomes SSOEnablerException carrying the
            // original's toString() text.
            throw new SSOEnablerException(e.toString());
        }
    }

    /********************************************************************
     * Method createEnablerConfig
    ********************************************************************/
    /**
     * Create a set of enabler configuration information for a specific
     * application into database.
     *
     * @param config This SSOEnablerConfig instance carries the set of
     * enabler configuration values.
     * @exception SSOEnablerException This exception signifies that
     * some problem has occurred in the current instance of the application.
     */
    public void createEnablerConfig(SSOEnablerConfig config)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOEnablerException("No database connection");
        }
        // The flag is normalised through isIpCheckEnabled, so "y" is stored as "Y". This runs
        // before the try block, so a null config or null flag raises NullPointerException directly
        // rather than SSOEnablerException.
        String ipCheck = "N";
        if(config.isIpCheckEnabled())
        {
            ipCheck = "Y";
        }
        try
        {
            CallableStatement cs = m_db_conn.prepareCall(
               "BEGIN wwsec_sso_enabler_private_java.create_enabler_config(?, ?, ?, ?, ?, ?, ?, ?); END;");

            // Positions 1 to 8 follow the same order as the fields read in getEnablerConfig.
            cs.setString(1,config.getListenerToken());
            cs.setString(2,config.getSiteToken());
            cs.setString(3,config.getSiteID());
            cs.setString(4,config.getLoginUrl());
            cs.setString(5,config.getLogoutUrl());
            cs.setString(6,config.getUrlCookieVersion());
            cs.setString(7,config.getEncryptionKey());
            cs.setString(8,ipCheck);

            cs.execute();
            cs.close();
        }
        catch(Exception e)
        {
            throw new SSOEnablerException(e.toString());
        }
    }

    /********************************************************************
     *Method modifyEnablerConfig
    ********************************************************************/
    /**
     * Modify the enabler configuration information for a specific partner
     * application into database.
     *
     * @param siteId The partner application server ID.
     * @param config This SSOEnablerConfig instance carries the set of
     * configuration values.
     * @exception SSOEnablerException This exception signifies that some
     * problem has occurred in the current instance of the application.
     */
    public void modifyEnablerConfig(String siteId, SSOEnablerConfig config)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOEnablerException("No database connection");
        }
        // Same normalisation as in createEnablerConfig, with the same NullPointerException for a
        // missing flag.
        String ipCheck="N";
        if(config.isIpCheckEnabled())
        {
            ipCheck = "Y";
        }
        try
        {
            CallableStatement cs = m_db_conn.prepareCall(
               "BEGIN wwsec_sso_enabler_private_java.update_enabler_config(?, ?, ?, ?, ?, ?, ?, ?, ?, ?); END;");

            // siteId at position 1 is sent separately from the config's own site ID at position 4.
            cs.setString(1,siteId);
            cs.setString(2,config.getListenerToken());
            cs.setString(3,config.getSiteToken());
            cs.setString(4,config.getSiteID());
            cs.setString(5,config.getLoginUrl());
            cs.setString(6,config.getLogoutUrl());
            cs.setString(7,config.getUrlCookieVersion());
            cs.setString(8,config.getEncryptionKey());
            cs.setString(9,ipCheck);
            cs.setNull(10,Types.VARCHAR);

            cs.execute();
            cs.close();
        }
        catch(Exception e)
        {
            throw new SSOEnablerException(e.toString());
        }
    }


    /********************************************************************
     *Method deleteEnablerConfig
    ********************************************************************/
    /**
     * Function to delete the enabler configuration for a partner
     * application.
     *
     * @param siteId The partner application server ID.
     * @exception SSOEnablerException This exception signifies that some
     * problem has occurred in the current instance of the application.
     */
    public void deleteEnablerConfig(String siteId)
      throws SSOEnablerException
    {
        if(m_db_conn==null)
        {
            throw new SSOEnablerException("No database connection");
        }
        try
        {
            CallableStatement cs = m_db_conn.prepareCall(
               "BEGIN wwsec_sso_enabler_private.delete_enabler_config(?); END;");

            // siteId is the only input.
            cs.setString(1,siteId);
            cs.execute();
            cs.close();
        }
        catch(Exception e)
        {
            throw new SSOEnablerException(e.toString());
        }
    }


}  // class
