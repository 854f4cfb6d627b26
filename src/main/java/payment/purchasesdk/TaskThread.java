/*
 * Background HandlerThread whose looper runs TaskHandler. It holds the request handler that
 * receives replies, plus the static running flag and AuthManager shared with TaskHandler and
 * PurchaseInternal. The thread must be started before getTaskHandler or init, because getLooper
 * returns null on a thread that is not alive. setRequestHandler must be called before any reply is
 * sent.
 */
package payment.purchasesdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import mm.purchasesdk.order.AuthManager;
import mm.purchasesdk.util.AppContext;

public class TaskThread extends HandlerThread
{
    static boolean running = false;
    static AuthManager authManager;
    Handler requestHandler;

    Handler taskHandler;

    public TaskThread(String name)
    {
        super(name);
    }

    /**
     * 发送初始化结果
     * @param callback 回调接口实例
     * @param statusCode 状态码
     */
    final void sendInitResult(PurchaseCallback callback, int statusCode)
    {
        Message message = requestHandler.obtainMessage();
        message.what = 0;
        message.arg1 = statusCode;
        message.obj = callback;
        message.sendToTarget();
    }

    public static boolean isRunning()
    {
        return running;
    }

    /**
     * 发送查询结果
     * @param callback 回调接口实例
     * @param statusCode 状态码
     */
    final void sendQueryResult(PurchaseCallback callback, int statusCode)
    {
        Message msg = requestHandler.obtainMessage();
        // The reply's what is the current action, not a fixed query code.
        msg.what = AppContext.currentAction;
        msg.arg1 = statusCode;
        msg.obj = callback;
        msg.sendToTarget();
    }

    public static AuthManager getAuthManager()
    {
        return authManager;
    }

    public final void setRequestHandler(Handler requestHandler)
    {
        this.requestHandler = requestHandler;
    }

    public final Handler getTaskHandler()
    {
        // Created on first request, so later calls return the same handler.
        if (taskHandler == null)
        {
            init();
        }
        return taskHandler;
    }

    public final void init()
    {
        this.taskHandler = new TaskHandler(this, getLooper());
    }

}
