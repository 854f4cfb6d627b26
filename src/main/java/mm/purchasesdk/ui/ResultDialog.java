/*
 * Builds and shows the full-screen result page after a purchase attempt. The constructor picks the
 * title, colour, icon, reason text and button label from the result code and loads the border and
 * background images; show() then assembles the whole view tree in code and sets it as content. The
 * button and close control report back through ResultButtonListener and ResultCloseListener, which
 * read this dialog's package-private code, callback, handlers and returnObject. Dismissing this
 * dialog also dismisses the password dialog through DialogManager.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.HashMap;

import payment.purchasesdk.PurchaseCallback;
import payment.purchasesdk.PurchaseCode;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.util.Logger;

public class ResultDialog extends BaseDialog
{
  private final String TAG = "ResultDialog";
  
  /**
   * Loaded once in the constructor and left null when the image cannot be read, in which case
   * show() applies no background.
   */
  private Drawable background;
  private Drawable borderDrawable;
  Handler handler;
  Handler resultHandler;
  private String title = "";
  private String reason = "";
  private int titleColor;
  private ImageView imageView;
  /**
   * Created in the constructor so ResultButtonListener can compare its label to decide between
   * retry and report.
   */
  Button button;
  private String buttonText = "";
  private TextView reasonView;
  /**
   * True only for codes 102 and 104; show() adds the notice block only when it is true.
   */
  private Boolean showNotice = Boolean.valueOf(true);   //true=支付成功的状态
  private ScrollView scrollView;
  private Bitmap icon;
  /**
   * Package-private, with the handlers, returnObject and code, so both listeners can pass them on.
   */
  PurchaseCallback callback;
  HashMap returnObject;
  int code;

  private View.OnClickListener buttonListener = new ResultButtonListener(this);
  private View.OnClickListener closeListener = new ResultCloseListener(this);

  public ResultDialog(Context context, PurchaseCallback callback, Handler handler, Handler resultHandler, int code, HashMap returnObject) {
    super(context, android.R.style.Theme);

    // The context must be an Activity, since it is cast here and made the owner.
    setOwnerActivity((Activity) context);
    // The feature must be requested before setContentView in show().
    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    // AppContext is pointed at this dialog's activity when it is unset or differs, so every view
    // built below and in show() uses the same activity.
    if ((AppContext.getContext() == null) || ((Activity) AppContext.getContext() != getOwnerActivity())) {
      AppContext.setContext(context);
    }

    this.code = code;
    this.handler = handler;
    this.resultHandler = resultHandler;
    this.callback = callback;
    this.returnObject = returnObject;
    button = new Button(AppContext.getContext());
    // Only codes 102 and 104 get the success title, confirm label, success icon and notice; every
    // other code takes the failure branch.
    if ((code == 102) || (code == 104)) {
      this.title = "支 付 成 功";
      this.buttonText = "确 定";
      this.icon = ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/icon_success.png");
      this.titleColor = -11037110;
      this.reason = PurchaseCode.getReason(code);
      this.showNotice = Boolean.valueOf(true);
    } else {
      this.title = "支 付 失 败";
      this.showNotice = Boolean.valueOf(false);
      this.titleColor = -4703429;
      // For a failure, a null returnObject selects the info icon and a non-null one the failure
      // icon.
      if (returnObject == null) {
            Logger.e("ResultDialog", "mReturnObject null order fail =" + code);
            this.icon = ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/icon_info.png");
      } else {
            Logger.e("ResultDialog", "mReturnObject order fail =" + code);
            this.icon = ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/icon_false.png");
      }
      this.reason = PurchaseCode.getReason(code);
      // Only these three codes get the retry label, and ResultButtonListener matches that exact
      // text, so the two strings must stay identical.
      if ((code == 403) || (code == 404) || (code == 115))
      {
        this.buttonText = "重 新 购 买";
      } else
        this.buttonText = "确 定";
    }
    if (this.borderDrawable == null) {
      // The .9.png image is wrapped with its own nine-patch chunk so the border stretches around
      // the inner box.
      Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/infobg.9.png");
      if (bitmap != null) {
        byte[] chunk = bitmap.getNinePatchChunk();
        NinePatch.isNinePatchChunk(chunk);
        this.borderDrawable = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
      }
    }
    if (this.background == null) {
      Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/bg.png");
      if (bitmap != null)
        this.background = new BitmapDrawable(bitmap);
    }
  }

  /**
   * Also closes the password dialog, so ending the result page through either control clears it as
   * well.
   */
  public void dismiss()
  {
    DialogManager.getInstance().dismissPasswordDialog();
    super.dismiss();
  }
  
  public void show()
  {
    // The view tree is rebuilt on every show call; nothing here is cached between calls.
    LinearLayout layout = new LinearLayout(AppContext.getContext());
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setLayoutParams(params);
    layout.addView(createTitleView(AppContext.getContext()));

    // The header is given closeListener, which wires its close control to ResultCloseListener.
    layout.addView(createHeaderView(AppContext.getContext(), closeListener));
    //内框的布局
    LinearLayout contentLayout = new LinearLayout(AppContext.getContext());
    // The inner box is 95% of screen width, so a 720 px screen gives 684 px; its height is
    // ImageLoader.contentHeight.
    int width = (int)(0.95D * AppContext.screenWidth);
    params = new LinearLayout.LayoutParams(width, ImageLoader.contentHeight);
    params.gravity = Gravity.CENTER_HORIZONTAL;
    params.topMargin = ImageLoader.contentTopMargin;
    contentLayout.setOrientation(LinearLayout.VERTICAL);
    contentLayout.setLayoutParams(params);
    contentLayout.setBackgroundDrawable(this.borderDrawable);
    
    //内容labelhead的高度
    int heightHead;
    // The icon and title row takes 65% of contentHeight when density is below 1 and 75% otherwise;
    // with contentHeight 200 that is 130 or 150 px.
    if (AppContext.density < 1.0F)
      heightHead = (int)(ImageLoader.contentHeight * 0.65D);
    else {
      heightHead = (int)(ImageLoader.contentHeight * 0.75D);
    }
    LinearLayout headerLayout = new LinearLayout(AppContext.getContext());
    params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, heightHead);
    headerLayout.setOrientation(LinearLayout.HORIZONTAL);
    headerLayout.setLayoutParams(params);
    headerLayout.setGravity(Gravity.CENTER);
    
    ImageView imageView = new ImageView(AppContext.getContext());
    imageView.setImageBitmap(this.icon);
    headerLayout.addView(imageView);
    TextView titleView = new TextView(AppContext.getContext());
    titleView.setTextSize(30.0F);
    titleView.setTextColor(this.titleColor);
    titleView.setGravity(Gravity.CENTER);
    titleView.setText(this.title);
    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    params.leftMargin = 10;
    params.gravity = Gravity.CENTER_VERTICAL;
    titleView.setLayoutParams(params);
    headerLayout.addView(titleView);
    contentLayout.addView(headerLayout);
    
    TextView dividerView = new TextView(AppContext.getContext());
    params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
    dividerView.setLayoutParams(params);
    dividerView.setBackgroundDrawable(new BitmapDrawable(ImageLoader.loadBitmap(AppContext.getContext(), "mmiap/image/vertical/line.png")));
    contentLayout.addView(dividerView);
    
    reasonView = new TextView(AppContext.getContext());
    // The reason text gets what remains below that row and the 2 px divider: 200 - 150 - 2 = 48 px
    // in the example above.
    heightHead = ImageLoader.contentHeight - heightHead - 2;
    params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, heightHead);
    params.gravity = Gravity.CENTER;
    this.reasonView.setGravity(Gravity.CENTER);
    this.reasonView.setLayoutParams(params);
    this.reasonView.setTextColor(-8289919);
    this.reasonView.setText(this.reason);
    this.reasonView.setTextSize(15.0F);

    contentLayout.addView(this.reasonView);
    layout.addView(contentLayout);
    // The button sits outside the bordered box, directly below it.
    layout.addView(createButtonView(this.button, buttonListener, this.buttonText));
    if (this.showNotice.booleanValue()) {
      LinearLayout noticeLayout = new LinearLayout(AppContext.getContext());
      params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
      params.leftMargin = 10;
      params.rightMargin = 10;
      params.topMargin = 10;
      params.bottomMargin = 10;
      noticeLayout.setLayoutParams(params);
      noticeLayout.setBackgroundDrawable(ShapeFactory.createRoundedDrawable(-1, 10, 10));
      noticeLayout.setPadding(6, 6, 6, 6);
      TextView noticeView = new TextView(AppContext.getContext());
      noticeView.setTextColor(-8289919);
      noticeView.setText("欢迎您使用中国移动手机话费支付功能，支付成功后系统会向您发送提示短信，请注意查收！");
      noticeView.setTextSize(ImageLoader.noticeTextSize);
      noticeView.setLineSpacing(1.0F, 1.3F);
      noticeLayout.addView(noticeView);
      layout.addView(noticeLayout);
    }
    layout.addView(createFooterView(AppContext.getContext()));
    // All content goes into a ScrollView that fills the viewport, so short screens can scroll
    // while taller ones stretch the layout to full height.
    this.scrollView = new ScrollView(AppContext.getContext());
    params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    this.scrollView = new ScrollView(AppContext.getContext());
    this.scrollView.setLayoutParams(params);
    this.scrollView.setFillViewport(true);
    this.scrollView.setBackgroundDrawable(this.background);
    this.scrollView.addView(layout);
    setContentView(this.scrollView);
    // Not cancelable, so the back key does not close it; it ends through its own controls or
    // through DialogManager.
    setCancelable(false);
    super.show();
  }
}
