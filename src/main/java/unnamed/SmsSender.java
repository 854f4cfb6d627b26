/*
 * Sends one text message at a time from a background thread started by the constructor. send
 * stores the number and body, sets busy and wakes the thread. run builds a URL from prefix and
 * number, opens a MessageConnection through Connector, sends, closes, reports to the optional
 * SmsListener and clears busy. Both constructors first require class com.a.a.g.b to be loadable
 * and throw ClassNotFoundException otherwise.
 */
package unnamed;

import java.io.IOException;

/**
 * Sms Sender
 ** 
 * send( String, String ) 返回true表示消息进入发送队列，返回false表示上一条消息还没有发送出去，发送失败。
 */
public final class SmsSender implements Runnable {

    private SmsListener callback =null;
    private String phone;
    private String message;
    private String prefix;
    private String suffix;
    private boolean busy = false;
    public SmsSender() throws ClassNotFoundException {
        Class.forName("com.a.a.g.b");
       callback = null;
       if (thread==null)
       {
          thread=new Thread(this);
          thread.start();
       }
       
        
    }

    public SmsSender(SmsListener callback) throws ClassNotFoundException {
        Class.forName("com.a.a.g.b");
        this.callback = callback;
        if (thread==null)
        {
           thread=new Thread(this);
           thread.start();
        }

    }

    public final synchronized void setPrefix(final String anURL) {
        // Should be set before sending: a null prefix is concatenated as the text null.
        prefix = anURL;
    }

    //Sending the message
    public final synchronized boolean send(final String phone, final String message) {
        boolean result = true;
        if (!busy) {
            this.phone = phone;
            this.message = message;
            busy = true;
            suffix = null;
            notify();
        } else {
            result = false;
        }
        return result;
    }
    private Thread thread = null;

    @Override
    public final void run() {
        while (true) {
            // The lock is held through the whole send, and busy is cleared before the lock is
            // released. A send call made while a message is going out therefore waits for the
            // lock.
            synchronized (this) {
                if (!busy) {
                    try {
                        wait();
                    } catch (Exception e) {
                    }
                }

                String exactAddr;
                int len = phone.length();
                // A leading +86 is removed, or else a single leading +: "+86123" becomes "123" and
                // "+1555" becomes "1555".
                if (len >= 3 && phone.substring(0, 3).equals("+86")) {
                    exactAddr = phone.substring(3);
                } else if (len > 0 && phone.substring(0, 1).equals("+")) {
                    exactAddr = phone.substring(1);
                } else {
                    exactAddr = phone;
                }

                try {
                    com.a.a.g.MessageConnection msgconn = null;
                    boolean result = false;
                    String url;
                    if (suffix != null) {
                        url = prefix + exactAddr + ":" + suffix;
                    } else {
                        url = prefix + exactAddr;
                    }

                    try {
                        msgconn = (com.a.a.g.MessageConnection) com.a.a.b.Connector.open(url);
                        com.a.a.g.TextMessage txtmessage = (com.a.a.g.TextMessage) msgconn.createMessage(
                                "text");
                        txtmessage.setAddress(url);
                        txtmessage.setBody(message);
                        msgconn.sendMessage(txtmessage);
                        result = true;
                    } catch (Exception e) {
                        System.out.println(e.getMessage());
                    } finally {
                        if (msgconn != null) {
                            msgconn.close();
                        }
                        // Called whether or not sending worked; result stays false if opening or
                        // sending threw.
                        if (callback != null) {
                            callback.onResult(result);
                        }
                    }

                } catch (IOException ioe) {
                    System.out.println(ioe.getMessage());
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                } finally {
                    // Cleared even on failure so the next send is accepted.
                    busy = false;
                }
            }
        }
    }

}
