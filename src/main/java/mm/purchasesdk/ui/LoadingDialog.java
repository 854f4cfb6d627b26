package mm.purchasesdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A spinner over the app while the SDK waits for the server.
 */
public class LoadingDialog extends Dialog
{
  public LoadingDialog(Context context)
  {
    super(context);
    // context must be an Activity; the cast throws otherwise.
    setOwnerActivity((Activity) context);
    // This must come before setContentView, or requestWindowFeature throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    ProgressBar progress = new ProgressBar(context);
    progress.setIndeterminate(true);
    setContentView(progress);
    // The Back key cannot close it while the request runs.
    setCancelable(false);
  }
}
