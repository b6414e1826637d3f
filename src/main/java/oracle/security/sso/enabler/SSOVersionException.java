package oracle.security.sso.enabler;

/**
 * It reflects a version error (enabler and SSO server version does
 * not match each other).
 */
public class SSOVersionException extends SSOEnablerException
{
    /**
     * Raised by getSSOUserInfo when the server returns ENABLER_COOKIE_VERSION_ERROR.
     */
    public SSOVersionException()
    {
        //Empty constructor
    }

    public SSOVersionException(String message)
    {
        //Invoke superclass constructor.
        super(message);
    }
}
