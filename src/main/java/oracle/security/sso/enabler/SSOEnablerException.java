/*
 * Checked exception with an optional message that the enabler, config manager and utility calls
 * throw; the tests read messages such as "No database connection" from it.
 */
package oracle.security.sso.enabler;

/**
 * It reflects a problem in the current instance of the application.
 * It is the base class of the other enabler exceptions.
 */
public class SSOEnablerException extends Exception
{
    public SSOEnablerException()
    {
        //Empty constructor
    }

    public SSOEnablerException(String message)
    {
        //Invoke superclass constructor.
        super(message);
    }
}
