package oracle.security.sso.enabler;

/**
 * It reflects that client IP check can not pass.
 * It extends from SSOEnablerException class.
 */
public class SSOIpCheckException extends SSOEnablerException
{
    /**
     * Raised by getSSOUserInfo when the server returns ENABLER_IPADDR_ERROR.
     */
    public SSOIpCheckException()
    {
        //Empty constructor
    }

    public SSOIpCheckException(String message)
    {
        //Invoke superclass constructor passing message to it
        super(message);
    }
}
