package mm.purchasesdk.fingerprint;

/**
 * A signature that cannot be verified; code tells why.
 */
public class VerifyException extends Exception
{
    public VerifyException(int code, String message)
    {
        // The code survives only in the message, as "code: message"; no field keeps it.
        super(code + ": " + message);
    }
}
