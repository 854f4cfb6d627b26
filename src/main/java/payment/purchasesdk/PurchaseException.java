package payment.purchasesdk;

/**
 * Ends a server exchange with a PurchaseCode.
 */
public class PurchaseException extends RuntimeException
{
    /**
     * A PurchaseCode, also shown in the message as "purchase code N".
     */
    private final int code;

    public PurchaseException(int code)
    {
        super("purchase code " + code);
        this.code = code;
    }

    public final int getCode()
    {
        return code;
    }
}
