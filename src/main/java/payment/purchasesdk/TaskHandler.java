/*
 * Runs SDK work requests on the task thread's looper and posts each outcome back to
 * taskThread.requestHandler. msg.what picks the job: 0 checks config, loads SdkConfig and runs the
 * phone or pad check; 1 queries; 2 handles the order flow, with arg1 choosing auth check, query or
 * result parsing; 3 executes a task; 4 runs an auth check alone. Replies carry the status in arg1
 * and mostly the callback in obj. Their what matches the case, except query results, which take
 * AppContext.currentAction. The status code lives in PurchaseCode and the AuthManager in
 * TaskThread, both static and shared across cases.
 */
package payment.purchasesdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import mm.purchasesdk.check.AuthChecker;
import mm.purchasesdk.auth.CheckTask;
import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.order.ResultParser;
import mm.purchasesdk.config.SdkConfig;
import mm.purchasesdk.query.QueryTask;
import mm.purchasesdk.execute.ExecuteTask;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

class TaskHandler extends Handler
{
    /**
     * Owning thread, used to reach requestHandler and its reply helpers.
     */
    final TaskThread taskThread;

    TaskHandler(TaskThread taskThread, Looper looper)
    {
        super(looper);
        this.taskThread = taskThread;
    }

    @Override
    public void handleMessage(Message msg)
    {
        PurchaseCallback callback = (PurchaseCallback)msg.obj;
        Logger.debug("TaskThread", "ReqHandler Handler id:" + Thread.currentThread().getId());
        Logger.debug("TaskThread", "ReqHandler Handler name:" + Thread.currentThread().getName());
        // Cleared on every message. Only the result-parsing branch of case 2 sets it back to true,
        // and dispatchOrderResult reads it when choosing empty or null extras.
        TaskThread.running = false;
        switch (msg.what) {
        case 0:
            Logger.debug("TaskThread", "init() called");
            // The three init steps stop at the first nonzero code. For example, checkConfig
            // returning 110 is sent back at once and SdkConfig.load never runs.
            int resultCode = PurchaseInternal.checkConfig(AppContext.getContext());
            // 参数配置有误则返回错误码退出流程
            if (resultCode != 0)
            {
                taskThread.sendInitResult(callback, resultCode);
            }
            else
            {
                resultCode = SdkConfig.load();
                if (resultCode != 0)
                {
                    taskThread.sendInitResult(callback, resultCode);
                }
                else
                {
                	if(AppContext.usePhoneSdk())
                	{
                	    resultCode = CheckTask.checkPhone(callback);
                        // The server parameter is stored after the check whatever the check
                        // returned.
                        AppContext.setServerParam(SdkConfig.getInstance().params.serverParam);
                        taskThread.sendInitResult(callback, resultCode);
                	}
                	else
                	{
                	    resultCode = CheckTask.checkPad();
                        AppContext.setServerParam(SdkConfig.getInstance().params.serverParam);
                        taskThread.sendInitResult(callback, resultCode);
                	}
                }
            }
            break;

        case 1:
            int status = QueryTask.query();
            Logger.debug("TaskThread", "query code="+status);
            // A nonzero query result is not sent itself; the reply carries PurchaseCode's current
            // status instead. Success records and sends 101.
            if(status != 0)
            {
                taskThread.sendQueryResult(callback, PurchaseCode.getStatusCode());
            }
            else
            {
                PurchaseCode.setStatusCode(101);
                taskThread.sendQueryResult(callback, 101);
            }
            break;

        case 2:
            int action = msg.arg1;
            Bundle data = msg.getData();

            // arg1 0 runs the auth check, 2 repeats the query flow, and any other value parses an
            // order result from the message bundle.
            if (action == 0)
            {
                // Created lazily and kept in a static field shared with case 4 and
                // TaskThread.getAuthManager.
                if(TaskThread.authManager == null)
                {
                    TaskThread.authManager = new AuthManager();
                }
                
                Boolean ret = AuthChecker.checkAuth(TaskThread.authManager);

                // null and true both forward the current status unchanged; only false sets 240.
                if (ret == null)
                {
                    Logger.error("TaskThread", "AuthManager checkAuth ret = null."+"code="+PurchaseCode.getStatusCode());
                    Message msg1 = taskThread.requestHandler.obtainMessage();
                    msg1.what = 2;
                    msg1.arg1 = PurchaseCode.getStatusCode();
                    msg1.obj = callback;
                    msg1.sendToTarget();
                }
                else if (ret)
                {
                    Logger.debug("TaskThread", "AuthManager checkAuth ret = "+PurchaseCode.getStatusCode());
                    Message msg1 = taskThread.requestHandler.obtainMessage();
                    msg1.what = 2;
                    msg1.arg1 = PurchaseCode.getStatusCode();
                    msg1.obj = callback;
                    msg1.sendToTarget();
                }
                else
                {
                    // 240 is the code that dispatchOrderResult answers with the password dialog.
                    PurchaseCode.setStatusCode(240);
                    // 发消息给主线程，弹框输入验证码
                    Message msg1 = taskThread.requestHandler.obtainMessage();
                    msg1.what = 2;
                    msg1.arg1 = PurchaseCode.getStatusCode();
                    msg1.obj = callback;
                    msg1.sendToTarget();
                }
            }
            else if(action == 2)
            {
                int code = QueryTask.query();
                Logger.debug("TaskThread", "query code="+code);
                if(code != 0)
                {
                    taskThread.sendQueryResult(callback, PurchaseCode.getStatusCode());
                }
                else
                {
                    PurchaseCode.setStatusCode(101);
                    taskThread.sendQueryResult(callback, 101);
                }
            }
            else
            {
                TaskThread.running = true;
                AuthManager authManager2 = TaskThread.authManager;
                int infoCode = ResultParser.parse(data);

                PurchaseCode.setStatusCode(infoCode);
                // A parsed 104 is recorded and replied as 102. The order id, left day and order
                // type are copied into AppContext and the bundle is attached, so
                // dispatchOrderResult builds its extras from them and shows a dialog.
                if(104 == infoCode)
                {
                    PurchaseCode.setStatusCode(102);

                    String orderId = data.getString("OrderId");

                    String runLeftDay = data.getString("LeftDay");

                    String orderType = data.getString("OrderType");

                    AppContext.setOrderId(orderId);
                    AppContext.setLeftDay(runLeftDay);
                    AppContext.setOrderType(orderType);

                    Message msg2 = taskThread.requestHandler.obtainMessage();
                    msg2.what = 2;
                    msg2.arg1 = 102;
                    msg2.obj = callback;
                    msg2.setData(data);
                    msg2.sendToTarget();
                }
                else
                {
                    Logger.error("TaskThread", " order fail ="+infoCode);
                    // 失败信息二次处理，回调通知
                    Message msg1 = taskThread.requestHandler.obtainMessage();
                    msg1.what = 2;
                    msg1.arg1 = PurchaseCode.getStatusCode();
                    msg1.obj = callback;
                    msg1.sendToTarget();
                }
            }
            break;
        case 3:
            // The execute result becomes both the shared status and the reply's arg1.
            ExecuteTask executeTask = new ExecuteTask();
            int exeResult = executeTask.execute();
            PurchaseCode.setStatusCode(exeResult);
            Message resultMsg = taskThread.requestHandler.obtainMessage();
            resultMsg.what = 3;
            resultMsg.arg1 = exeResult;
            resultMsg.obj = callback;
            resultMsg.sendToTarget();
            break;
        case 4:
            //进行鉴权检查
            if(TaskThread.authManager == null)
            {
                TaskThread.authManager = new AuthManager();
            }
            Boolean bool = AuthChecker.checkAuth(TaskThread.authManager);

            // As in case 2, only false changes the status, to 240; null and true keep the previous
            // code.
            if (bool != null)
            {
                if(!bool)
                {
                    PurchaseCode.setStatusCode(240);
                }
            }

            // This reply carries no callback in obj.
            Message msg1 = taskThread.requestHandler.obtainMessage();
            msg1.what = 4;
            msg1.arg1 = PurchaseCode.getStatusCode();
            msg1.sendToTarget();
            break;
        }

        super.handleMessage(msg);
    }

}
