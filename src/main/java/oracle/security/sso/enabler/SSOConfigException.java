package oracle.security.sso.enabler;

/**
 * It reflects a system configuration problem.
 * It extends from SSOEnablerException class.
 */
public class SSOConfigException extends SSOEnablerException
{
    /**
     * No-message form. SSOEnabler itself always builds this exception with a message.
     */
    public SSOConfigException()
    {
        //Empty constructor
    }
    
    public SSOConfigException(String message)
    {
        //Invoke superclass constructor.
        super(message);
    }
}
