package game;

import unnamed.SmsListener;
import unnamed.SmsSender;

public final class PaymentManager implements SmsListener {
    private SmsSender smsClient = null;
    private String[] prices;
    private GameScreen game;

    public PaymentManager(GameScreen state) {
        String[][] descriptions = {
                {"开启正版验证,仅需2元。", "73", "161", "01", "01"},
                {"获得20000金，仅需2元。", "73", "161", "02", "01"},
                {"购买该特殊道具，仅需2元。", "73", "161", "03", "01"}
        };
        int[] prices_unused = {20, 20, 20};
        prices = new String[]{"399", "499", "398"};
        game = state;
        try {
            smsClient = new SmsSender(this);
            smsClient.setPrefix("sms://");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public final void sendPayment(int index) {
        System.out.println(new StringBuffer("计费===").append(smsClient.toString()).toString());
        // index must be 0, 1 or 2; any other value throws ArrayIndexOutOfBoundsException.
        String price = prices[index];
        smsClient.send("106610985", price);
    }

    @Override
    public final void onResult(boolean z) {
        if (z) {
            game.smsStep = 1;
        } else {
            game.smsStep = 2;
        }
    }
}
