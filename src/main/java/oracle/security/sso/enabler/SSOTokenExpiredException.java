package oracle.security.sso.enabler;

/**
 * It reflects a SSO Token has expired.
 * It extends from SSOEnablerException class.
 */
public class SSOTokenExpiredException extends SSOEnablerException
{
    /**
     * Raised by getSSOUserInfo when the server returns ENABLER_COOKIE_EXPIRED.
     */
    public SSOTokenExpiredException()
    {
        //Empty constructor
    }

    public SSOTokenExpiredException(String message)
    {
        //Invoke superclass constructor
        super(message);
    }
}
