/*
 * Checked exception for configuration errors; when a cause is attached, getMessage appends ";
 * cause: " and the cause's toString, so callers that print only the message, as ErrorMsg does,
 * still show the cause.
 */
package cta.bot_hunter.GUI;

public class InvalidConfiguration extends Exception {
    public static final String version_string =
	"$Id: InvalidConfiguration.java 121 2008-07-21 14:19:14Z jdoe $";

    private static final long serialVersionUID = -1;

    public InvalidConfiguration (String message) {
        super (message);
    }

    public InvalidConfiguration (String message, Throwable cause) {
        super (message, cause);
    }

    public String getMessage () {
        String ret_val = super.getMessage ();
        Throwable cause = getCause ();
        if (null != cause)
            ret_val += "; cause: " + cause;
        return ret_val;
    } //getMessage ()
}
