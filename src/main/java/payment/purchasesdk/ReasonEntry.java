package payment.purchasesdk;

/**
 * One user text of PurchaseCode's table.
 */
class ReasonEntry
{
    /**
     * Both texts are final and set only by the constructor.
     */
    final String title;
    final String message;

    ReasonEntry(String title, String message)
    {
        this.title = title;
        this.message = message;
    }
}
