/*
 * Sets up and routes the billing flow's start-up and result stages through static methods. initSdk
 * does one-time setup: it stores package, system, device and config data in AppContext, then
 * initialises the MM client SDK for phone or pad. checkConfig validates the app id, key and
 * resource version. dispatchInitResult, notifyQueryResult and dispatchOrderResult turn status
 * codes into PurchaseCallback calls, dialogs or messages posted to the request handler; the last
 * two build an extras map from order data held in AppContext. The static flags initialized and
 * mmInitialized make successful setup run only once per process.
 */
package payment.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ccit.mmwlan.MMClientSDK_ForPad;
import com.ccit.mmwlan.phone.MMClientSDK_ForPhone;

import java.util.HashMap;

import mm.purchasesdk.auth.SmsAuthDialog;
import mm.purchasesdk.auth2.ResourceConfigReader;
import mm.purchasesdk.store.ConfigStore;
import mm.purchasesdk.fingerprint.AppIdentifier;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.AppInfo;
import mm.purchasesdk.util.DeviceUtil;
import mm.purchasesdk.util.Logger;
import mm.purchasesdk.util.SystemInfo;
import mm.purchasesdk.ui.DialogManager;

/**
 * 计费SDK主API调度类。
 */
public class PurchaseInternal {

    /**
     * Set only when initSdk reaches its end, so a call that returns 200 or a client error code
     * leaves it false and the next call repeats every step.
     */
    private static boolean initialized = false;
    /**
     * Guards initMMClient on its own. It becomes true only when the client SDK call neither threw
     * nor returned 1 to 4, so a failed attempt is tried again on the next call.
     */
    private static boolean mmInitialized = false;

    /**
     * Returns 0 on success or when already initialised, 200 when ConfigStore yields no config, and
     * otherwise the 210 to 214 code from initMMClient.
     */
    public static int initSdk(Context context)
    {
        int initCode = 0;
        if (!initialized)
        {
            // 将包名存入AppInfo，供方法调用
            AppInfo.setPackageName(context.getPackageName());

            AppContext.setSystemInfo(SystemInfo.getSystemInfo());

            boolean isPhone = DeviceUtil.isPhone(context);
            AppContext.setPhone(isPhone);
            String cmwapConfig = ConfigStore.getConfig();
            // A missing config returns before AppIdentifier.init and client setup, but the package
            // name, system info and phone flag stored above stay set.
            if (cmwapConfig == null)
            {
                initCode = 200;
                return initCode;
            }
            else
            {
                AppContext.setConfig(cmwapConfig);
            }

            AppIdentifier.init();
            int resultCode = initMMClient(context);
            if (resultCode != 0)
            {
            	initCode = resultCode;
                return initCode;
            }

            initialized = true;
        }
        return initCode;
    }

    /**
     * Routes the init outcome by AppContext.currentAction. Action 0 reports straight to the
     * callback. Actions 1 and 2 either continue to the next request, open SmsAuthDialog or show an
     * error. Any other action value does nothing.
     */
    public static void dispatchInitResult(Handler requestHandler, Handler authHandler, PurchaseCallback callback, int resultCode)
    {
        switch (AppContext.currentAction) {
        case 0:
            // On a device reported as a phone while the phone SDK is not in use, the callback
            // always gets 100 whatever resultCode was; for example, 213 is still reported as 100.
            if(!AppContext.usePhoneSdk() && AppContext.isPhone())
            {
                callback.onInitFinish(100);
            }
            else
            {
                callback.onInitFinish(resultCode);
            }            
            break;
        case 1:
            // 100 means init passed, so the query request is posted with what 1 and the callback
            // as obj. Code 6 opens SmsAuthDialog instead of an error dialog.
            if (resultCode == 100)
            {
                Message execTask = requestHandler.obtainMessage();
                execTask.what = 1;
                execTask.obj = callback;
                execTask.sendToTarget();
            }
            else if(resultCode == 6)
            {
                showOrderDialog(callback, requestHandler, authHandler);
            }
            else
            {
                callback.showDialog(resultCode, null);
            }
            break;
            
        case 2:
            // For action 2 the same codes lead to an order request, posted with what 2.
            if (resultCode == 100)
            {
                Message execTask = requestHandler.obtainMessage();
                execTask.what = 2;
                execTask.obj = callback;
                // arg1 0 is the value that TaskHandler's case 2 treats as the auth check step of
                // an order.
                execTask.arg1 = 0;
                execTask.sendToTarget();
            }
            else if(resultCode == 6)
            {
                showOrderDialog(callback, requestHandler, authHandler);
            }                    
            else
            {
                callback.showDialog(resultCode, null);
            }
            break;
        
        }

    }

    /**
     * Only 101 carries extras; every other code reaches onQueryFinish with a null map.
     */
    public static void notifyQueryResult(PurchaseCallback callback, int resultCode)
    {
        if(resultCode == 101)
        {
            // 更新订单信息，通知回调接口
            HashMap extras = new HashMap();
            String orderIdTemp = AppContext.getOrderId();

            String paycode_query = AppContext.getPayCode();
            // Paycode is put even when null. The other keys are added only when their value is
            // non-null and not blank after trimming, so a value of "  " is left out.
            extras.put("Paycode", paycode_query);
            if (orderIdTemp != null && orderIdTemp.trim().length() != 0)
            {
                extras.put("OrderId", orderIdTemp);
            }

            String runLeftDay = AppContext.getLeftDay();
            if (runLeftDay != null && runLeftDay.trim().length() != 0)
            {
                extras.put("LeftDay", runLeftDay);
            }

            String tradeID = AppContext.getTradeId();
            
            if (tradeID != null && tradeID.trim().length() != 0)
            {
                extras.put("TradeID", tradeID);
            }

            callback.onQueryFinish(resultCode, extras);
        }
        else
        {
            callback.onQueryFinish(resultCode, null);
        }        
    }
    
    private static void showOrderDialog(PurchaseCallback callback, Handler handler, Handler authHandler)
    {
        // The dialog is built on the context held in AppContext, not on one passed by the caller.
        new SmsAuthDialog(AppContext.getContext(), callback, handler, authHandler).show();        
    }
    
    //初始化MM支付客户端，返回0表示成功，否则返回CA错误码
    private static int initMMClient(Context context)
    {

    	if(!mmInitialized)
    	{
    		try
    		{
    			//初始化MM客户端，非0返回值对应CA错误
    			if (AppContext.usePhoneSdk())
    			{
    				// Returns 1 to 4 map to 210 to 213; for example, 3 gives 212. Any other value,
    				// 0 included, falls through to the IMSI and device ID step below.
    				int u = MMClientSDK_ForPhone.initialMMSDK(context, DeviceUtil.getPhoneInitParam());   	
    				if(u == 1)
    				{
    					return 210;
    				}
    				else if(u == 2)
    				{
    					return 211;
    				}
    				else if(u == 3)
    				{
    					return 212;
    				}
    				else if(u == 4)
    				{
    					return 213;
    				}
    			}
    			else
    			{
    				int u = MMClientSDK_ForPad.initialMMSDK(context,DeviceUtil.getPadInitParam());
    				if(u == 1)
    				{
    					return 210;
    				}
    				else if(u == 2)
    				{
    					return 211;
    				}
    				else if(u == 3)
    				{
    					return 212;
    				}
    				else if(u == 4)
    				{
    					return 213;
    				}
    			}
    		}
    		catch(Exception e)
    		{
    			// Any exception becomes 214 and leaves mmInitialized false.
    			Logger.logException("InitCASDK", "init mmclientsdk failure", e);
    			return 214;
    		}
    		
    		// IMSI and device ID come from the same SDK variant that was initialised. getIMSI runs
    		// before AppContext.updateImsi, and its return value is not kept.
    		if (AppContext.usePhoneSdk())
    		{
    			MMClientSDK_ForPhone.getIMSI();
    			AppContext.updateImsi();
    			AppContext.setDeviceId(MMClientSDK_ForPhone.getDeviceID());
    		}
    		else 
    		{
    			MMClientSDK_ForPad.getIMSI_PAD();
    			AppContext.updateImsi();
    			AppContext.setDeviceId(MMClientSDK_ForPad.getDeviceID_PAD());
    		}
    		
    		mmInitialized = true;
    		
    	}
    	return 0;
    }
    

    /**
     * Returns 112 when the app id or key is blank or the version can't be read, 110 when
     * DeviceUtil reports the device as unsupported, and 0 otherwise. Version, id and key are
     * stored before the support check, so they stay set even when the result is 110.
     */
    public static int checkConfig(Context context)
    {
        // 参数缺失或版本读取失败时返回112
        int result = 112;
        String appid = AppContext.getAppId();
        String appkey = AppContext.getAppKey();
        
        if (appid == null || appid.trim().length() == 0)
        {
            Logger.error("PurchaseInternal", "appid is null");
        }
        else if (appkey == null || appkey.trim().length() == 0)
        {
            Logger.error("PurchaseInternal", "appkey is null");
        }
        else
        {
            String Version = ResourceConfigReader.getVersion(context);
            if (Version != null)
            {
            	Version = Version.trim();
            	AppContext.setVersion(Version); 
            	AppContext.setAppIdAndKey(appid, appkey);
                if (DeviceUtil.isSupported(context))
                {
                    // Overwrites the phone flag that initSdk stored.
                    AppContext.setPhone(DeviceUtil.isPhone(context));
                    result = 0;
                }
                else
                {
                    result = 110;
                }
            }
        }
        return result;
    }
    
    public static void showMainUi()
    {
        // TaskThread.getAuthManager stays null until TaskHandler's auth check creates the manager.
        DialogManager.getInstance().updatePasswordCallback(TaskThread.getAuthManager());
    }

    /**
     * Codes 101, 102 and 104 build the extras map. 101 and 102 go to showDialog, while 104 sets
     * the code and extras on the callback and then calls notifyBillingFinish. 240 opens the
     * password dialog, 422 opens an error dialog with AppContext's error info, and any other code
     * reaches showDialog.
     */
    public static void dispatchOrderResult(Handler requestHandler, Handler authHandler, PurchaseCallback callback, int resultCode)
    {
        if (104 == resultCode
                || 102 == resultCode
                || 101 == resultCode)
        {
            HashMap extras = new HashMap();

            String paycode_order = AppContext.getPayCode();
            extras.put("Paycode", paycode_order);

            String orderId = AppContext.getOrderId();
            if (orderId != null
                    && orderId.trim().length() != 0)
            {
                extras.put("OrderId", orderId);
            }

            String runLeftDay = AppContext.getLeftDay();
            if (runLeftDay != null
                    && runLeftDay.trim().length() != 0)
            {
                extras.put("LeftDay", runLeftDay);
            }

            String tradeID = AppContext.getTradeId();
            if (tradeID != null
                    && tradeID.trim().length() != 0)
            {
                extras.put("TradeID", tradeID);
            }

            String orderType = AppContext.getOrderType();
            if (orderType != null
                    && orderType.trim().length() != 0)
            {
                extras.put("OrderType", orderType);
            }

            if (102 == resultCode || 101 == resultCode)
            {
                callback.showDialog(resultCode, extras);
            }
            else if (104 == resultCode)
            {
                callback.setResultCode(104);
                callback.setExtras(extras);
                callback.notifyBillingFinish();
            }
        }
        else if(resultCode == 240)
        {
          DialogManager.getInstance().showPasswordDialog(requestHandler, authHandler, callback, TaskThread.getAuthManager());

        }
        else if (resultCode == 422)
        {
            DialogManager.getInstance().showErrorDialog(resultCode, AppContext.getErrorInfo(), callback, requestHandler, authHandler, null);
        }
        else
        {
            // The map is empty rather than null only when TaskThread.running is true, which
            // TaskHandler sets only while parsing an order result.
            HashMap extras = null;
            if (TaskThread.isRunning())
            {
                extras = new HashMap();
            }
            Logger.error("PurchaseInternal", " order fail =" + resultCode);
            callback.showDialog(resultCode, extras);
        }
    }
    
}
