package unnamed;

/**
 * Told by SmsSender after each attempt whether the message was sent.
 */
public interface SmsListener {

    /**
     * Called once per attempt; false means the message was not sent.
     */
    void onResult(boolean ok);
}
