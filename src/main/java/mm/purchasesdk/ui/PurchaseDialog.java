/*
 * Builds and shows a full-screen, title-less payment confirmation dialog whose whole content is
 * assembled in code from the order held by an AuthManager. The constructor stores the callback and
 * handlers and copies the order's password, captcha and input flags through applyOrderState;
 * nothing is laid out until show(). show() loads the background images once, then stacks the
 * header, product rows, phone number, optional password, captcha and SMS-code sections, the
 * payment-option rows picked by getPaymentType, the pay button, an optional notice and a footer
 * inside a ScrollView. ImageLoader.wideLayout decides between a grouped product grid with a
 * one-line captcha strip and a plain list with a two-line captcha block. After showing,
 * updateCaptcha swaps in a new captcha image or an error message, and the getters read what the
 * user typed.
 */
package mm.purchasesdk.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import payment.purchasesdk.PurchaseCallback;
import mm.purchasesdk.util.AppContext;
import mm.purchasesdk.order.AuthManager;

/**
 * The view tree is rebuilt from scratch on every show(). The fields below keep the views and
 * drawables that later calls, such as updateCaptcha and the getters, need to reach. The unmodified
 * view fields are package-visible, so other classes in mm.purchasesdk.ui can reach them too.
 */
public class PurchaseDialog extends BaseDialog {
    private ImageView logoView;
    /**
     * Captcha answer field, view id 0. It is null until show() builds the captcha section, which
     * happens only when showCaptchaInput is true, and it is replaced on each show().
     */
    EditText answerInput;
    /**
     * Text shown in place of the captcha image when updateCaptcha finds no bitmap. It is created
     * hidden.
     */
    TextView refreshErrorText;
    /**
     * Payment password field, view id 1. It is created only when showPasswordInput is true, so
     * getPassword returns an empty string while it is null.
     */
    EditText passwordInput;
    /**
     * SMS verification code field, view id 2. It is created only when
     * AppContext.isSmsCodeEnabled() is true at show() time.
     */
    EditText smsCodeInput;
    /**
     * Vertical root holding every section in top-to-bottom order. It is recreated by each show()
     * and placed inside scrollView.
     */
    LinearLayout contentLayout;
    private ScrollView scrollView;
    /**
     * Plain bitmap background from bg.png, loaded once in show() and set on the scroll view. If
     * the image fails to load it stays null and the scroll view gets no background.
     */
    private Drawable backgroundDrawable;
    /**
     * Captcha image taken from the order by applyOrderState and updateCaptcha. When null, show()
     * displays the yanzhengma_bg.png placeholder instead.
     */
    private Bitmap captchaBitmap;
    ImageView captchaImage;
    /**
     * Indeterminate spinner created hidden next to the captcha image. updateCaptcha hides it again
     * in both of its branches.
     */
    ProgressBar captchaProgress;
    private TextView refreshLink;
    private TextView smsCodeLink;
    /**
     * Source of the item list, phone number, notice text and captcha data. It is replaced by
     * applyOrderState and updateCaptcha, and the builders read it directly, so it must be non-null
     * before show().
     */
    AuthManager order;
    /**
     * Product section most recently built by show(): the grouped grid in wide layout, otherwise
     * the simple list.
     */
    View productList;
    /**
     * Cached on the first createDivider call that receives a non-null bitmap. That one drawable
     * instance is then set on every later divider, whatever bitmap those calls pass.
     */
    private Drawable dividerDrawable;
    private final String TAG = "PurchaseDialog";
    /**
     * Whether show() builds the captcha section. Set from order.needsInput() in applyOrderState.
     */
    private Boolean showCaptchaInput = true;
    /**
     * Whether show() builds the payment password row. Set from order.needsPassword() in
     * applyOrderState.
     */
    private boolean showPasswordInput = true;
    /**
     * Copied from ImageLoader.wideLayout at the start of each show(). true selects the grouped
     * grid and one-line captcha strip.
     */
    private Boolean scrollLayoutEnabled = false;
    DialogState dialogState = null;
    /**
     * Nine-patch backgrounds loaded lazily in show(). Each stays null if its image cannot be
     * loaded, in which case the views using it get no background. The input fields built in this
     * class take editFocusBackground.
     */
    Drawable editBackground = null;
    Drawable editFocusBackground = null;
    private Drawable infoBackground = null;
    private Drawable productListBackground = null;
    private Drawable phoneRowBackground = null;
    private Drawable passwordRowBackground = null;
    private Drawable optionsBackground = null;
    /**
     * Alipay icon bitmap, loaded on the first createAlipayOption call and reused afterwards. If
     * the load returns null, it is retried on the next call.
     */
    private Bitmap alipayIcon = null;
    /**
     * Focus, touch and key listeners are each created once per dialog with a reference to it. They
     * are shared by the answer, password and SMS code fields, which carry the distinct ids 0, 1
     * and 2.
     */
    private View.OnFocusChangeListener focusListener = new EditFocusListener(this);
    private View.OnTouchListener touchListener = new EditTouchListener(this);
    public View.OnKeyListener keyListener = new EditKeyListener(this);
    /**
     * Passed to the header builders in show().
     */
    private View.OnClickListener closeListener = new CloseClickListener(this);
    /**
     * Attached to the pay button through createButtonView.
     */
    private View.OnClickListener payClickListener = new PayClickListener(this);
    /**
     * Attached to the Alipay icon and title only when getPaymentType() returns 2.
     */
    private View.OnClickListener alipayClickListener = new PurchaseClickListener(this);
    /**
     * Callback and handlers received by the constructor, kept on the dialog.
     */
    PurchaseCallback payListener;
    Handler updateHandler, resultHandler;
    /**
     * Created once in the constructor and handed to createButtonView on every show().
     */
    private Button payButton;

    /**
     * The context is cast to Activity, so it must be an Activity. The order must be non-null
     * because applyOrderState calls methods on it straight away.
     */
    public PurchaseDialog(Context context, Handler result, Handler update, PurchaseCallback listener,
            AuthManager order) {
        super(context, android.R.style.Theme);
        setOwnerActivity((Activity) context);
        // requestFeature has to run before any content is set. That holds here because
        // setContentView is called only later, in show().
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        payListener = listener;
        updateHandler = update;
        resultHandler = result;
        // Points the process-wide AppContext at this dialog's activity when it differs. Every
        // builder below creates its views with AppContext.getContext(), so without this they would
        // be created with another context.
        if (context == null || ((Activity) context) != AppContext.getContext()) {
            AppContext.setContext(getOwnerActivity());
        }
        // Only copies flags and the captcha bitmap. Building the views is left to show().
        applyOrderState(order);
        payButton = new Button(context);
    }

    /**
     * Builds one full-width row: a label in config.textColor, then the value in config.shadowColor
     * as a single-line marquee. A repeat limit of -1 makes the marquee repeat indefinitely. The
     * method is static and takes its context from AppContext, so AppContext must already hold a
     * live activity.
     */
    private static View createRow(DialogConfig config) {
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(10, 5, 10, 5);
        layout.setLayoutParams(layoutParams);
        TextView view = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        viewParams.rightMargin = 3;
        view.setLayoutParams(viewParams);
        view.setText(config.title);
        view.setTextColor(config.textColor);
        view.setTextSize(ImageLoader.textSize);
        layout.addView(view);
        ProductItemView text = new ProductItemView(AppContext.getContext());
        text.setTextSize(ImageLoader.textSize);
        text.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        text.setText(config.mValue);
        text.setSingleLine();
        // valueOf("MARQUEE") resolves to TruncateAt.MARQUEE. The string must match the constant
        // name exactly, or valueOf throws IllegalArgumentException.
        text.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        text.setMarqueeRepeatLimit(-1);
        text.setTextColor(config.shadowColor);
        layout.addView(text);
        return layout;
    }

    /**
     * Builds a row of two halves. Each half has width 0 and weight 1.0, so the two items split the
     * row equally whatever the length of their text. A value too long for its half scrolls as a
     * marquee instead of wrapping.
     */
    private static View createPairRow(DialogConfig config1, DialogConfig config2) {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        linearLayout.setPadding(10, 5, 10, 5);
        linearLayout.setLayoutParams(layoutParams2);
        LinearLayout linearLayout2 = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0F);
        linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout2.setLayoutParams(layoutParams3);
        TextView textView = new TextView(AppContext.getContext());
        textView.setText(config1.title);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams5.rightMargin = 3;
        textView.setLayoutParams(layoutParams5);
        textView.setTextColor(config1.textColor);
        textView.setTextSize(ImageLoader.textSize);
        linearLayout2.addView(textView);
        ProductItemView productItemView = new ProductItemView(AppContext.getContext());
        productItemView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        productItemView.setTextSize(ImageLoader.textSize);
        productItemView.setSingleLine();
        productItemView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        productItemView.setMarqueeRepeatLimit(-1);
        productItemView.setText(config1.mValue);
        productItemView.setTextColor(config1.shadowColor);
        linearLayout2.addView(productItemView);
        linearLayout.addView(linearLayout2);
        LinearLayout linearLayout3 = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0F);
        linearLayout3.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout3.setLayoutParams(layoutParams4);
        TextView textView4 = new TextView(AppContext.getContext());
        // This label reuses layoutParams5, the same LayoutParams instance as the first label. A
        // change to its margin therefore moves both labels.
        textView4.setLayoutParams(layoutParams5);
        textView4.setText(config2.title);
        textView4.setTextColor(config2.textColor);
        textView4.setTextSize(ImageLoader.textSize);
        linearLayout3.addView(textView4);
        ProductItemView productItemView2 = new ProductItemView(AppContext.getContext());
        productItemView2.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        productItemView2.setTextSize(ImageLoader.textSize);
        productItemView2.setSingleLine(true);
        productItemView2.setSingleLine();
        productItemView2.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        productItemView2.setMarqueeRepeatLimit(-1);
        productItemView2.setText(config2.mValue);
        productItemView2.setTextColor(config2.shadowColor);
        linearLayout3.addView(productItemView2);
        linearLayout.addView(linearLayout3);
        return linearLayout;
    }

    /**
     * Builds one equal-weight cell for a three-cell row. The label's LayoutParams come from the
     * caller, and createGroupedProductList passes one shared instance to all three cells of a row.
     */
    private static LinearLayout createCell(DialogConfig config, LinearLayout.LayoutParams layoutParams) {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(0,
                LayoutParams.WRAP_CONTENT, 1.0F);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(layoutParams3);
        TextView textView = new TextView(AppContext.getContext());
        textView.setText(config.title);
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(config.textColor);
        textView.setTextSize(ImageLoader.textSize);
        linearLayout.addView(textView);
        ProductItemView productItemView = new ProductItemView(AppContext.getContext());
        productItemView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        productItemView.setTextSize(ImageLoader.textSize);
        productItemView.setSingleLine(true);
        productItemView.setText(config.mValue);
        productItemView.setSingleLine();
        productItemView.setEllipsize(TruncateAt.valueOf("MARQUEE"));
        productItemView.setMarqueeRepeatLimit(-1);
        productItemView.setTextColor(config.shadowColor);
        linearLayout.addView(productItemView);
        return linearLayout;
    }

    /**
     * Returns a full-width image view used as a separator between rows. With a null bitmap it has
     * no background, unless an earlier call already cached dividerDrawable.
     */
    private ImageView createDivider(Bitmap bitmap) {
        ImageView imageView = new ImageView(AppContext.getContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        if (bitmap != null) {
            if (dividerDrawable == null)
                dividerDrawable = new BitmapDrawable(bitmap);
            imageView.setBackgroundDrawable(dividerDrawable);
        }
        return imageView;
    }

    /**
     * Builds the password row and stores its field in passwordInput. It must run after show() has
     * loaded passwordRowBackground and editFocusBackground, otherwise the row and the field get no
     * background.
     */
    private View createPasswordRow() {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ImageLoader.sectionMargin;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setBackgroundDrawable(passwordRowBackground);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView textView = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.rightMargin = 3;
        textView.setPadding(10, 5, 10, 5);
        textView.setLayoutParams(layoutParams3);
        textView.setText("支付密码:");
        textView.setTextColor(-8289919);
        textView.setTextSize(ImageLoader.textSize);
        linearLayout.addView(textView);
        this.passwordInput = new EditText(AppContext.getContext());
        this.passwordInput.setId(1);
        LinearLayout.LayoutParams layoutParams2 = null;
        // On screens with density below 1.0 the field is fixed at 30 pixels tall instead of
        // wrapping its content. For example, density 0.75 gives a 30-pixel field.
        if (AppContext.density < 1.0F)
            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 30);
        else
            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
                    LayoutParams.WRAP_CONTENT);
        layoutParams2.rightMargin = 4;
        this.passwordInput.setLayoutParams(layoutParams2);
        this.passwordInput.setOnFocusChangeListener(this.focusListener);
        this.passwordInput.setOnKeyListener(keyListener);
        this.passwordInput.setOnTouchListener(this.touchListener);
        this.passwordInput.setCursorVisible(true);
        this.passwordInput.setSingleLine();
        this.passwordInput.setFocusableInTouchMode(true);
        // Masks the typed characters on screen. getPassword still returns the real text.
        this.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.passwordInput.setBackgroundDrawable(this.editFocusBackground);
        this.passwordInput.setHint("请输入支付密码");
        // TYPE_NULL tells input methods the field is not a rich text target. An input method then
        // runs in a limited mode that only generates key events, which keyListener receives.
        this.passwordInput.setInputType(InputType.TYPE_NULL);
        linearLayout.addView(this.passwordInput);
        return linearLayout;
    }

    /**
     * Builds the SMS code block: a framed vertical container holding one horizontal line with the
     * label, the code field and an underlined request link. The field is stored in smsCodeInput.
     */
    private View createSmsRow() {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ImageLoader.sectionMargin;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(10, 5, 10, 5);
        linearLayout.setBackgroundDrawable(infoBackground);
        LinearLayout verifyLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        verifyLayout.setPadding(10, 5, 10, 5);
        verifyLayout.setLayoutParams(layoutParams3);
        verifyLayout.setGravity(Gravity.CENTER_VERTICAL);
        TextView verifyLabel = new TextView(AppContext.getContext());
        verifyLabel.setText("手机验证码:");
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.rightMargin = 6;
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        verifyLabel.setLayoutParams(layoutParams2);
        verifyLabel.setTextColor(-8289919);
        verifyLabel.setTextSize(ImageLoader.textSize);
        verifyLayout.addView(verifyLabel);
        linearLayout.addView(verifyLayout);
        this.smsCodeInput = new EditText(AppContext.getContext());
        layoutParams2 = null;
        if (AppContext.density < 1.0F)
            layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                    30);
        else
            layoutParams2 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 16 is the value of Gravity.CENTER_VERTICAL, the same gravity the label uses.
        layoutParams2.gravity = 16;
        this.smsCodeInput.setLayoutParams(layoutParams2);
        this.smsCodeInput.setOnKeyListener(keyListener);
        this.smsCodeInput.setOnFocusChangeListener(this.focusListener);
        this.smsCodeInput.setOnTouchListener(this.touchListener);
        this.smsCodeInput.setCursorVisible(true);
        this.smsCodeInput.setFocusableInTouchMode(true);
        this.smsCodeInput.setBackgroundDrawable(this.editFocusBackground);
        this.smsCodeInput.setId(2);
        this.smsCodeInput.setHint("验证码答案");
        this.smsCodeInput.setInputType(InputType.TYPE_NULL);
        verifyLayout.addView(this.smsCodeInput);
        this.smsCodeLink = new TextView(AppContext.getContext());
        layoutParams2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        this.smsCodeLink.setLayoutParams(layoutParams2);
        this.smsCodeLink.setPadding(1, 1, 1, 1);
        // Html.fromHtml with a <u> tag underlines the text so it reads as a link. The tap is
        // handled by an SmsCodeClickListener built with this dialog.
        this.smsCodeLink.setText(Html.fromHtml("<u>获取验证码</u>"));
        this.smsCodeLink.setTextSize(ImageLoader.textSize);
        this.smsCodeLink.setTextColor(Color.BLUE);
        this.smsCodeLink.setOnClickListener(new SmsCodeClickListener(this));
        verifyLayout.addView(this.smsCodeLink);
        return linearLayout;
    }

    // Lays the order items out in rows of one, two or three cells depending on how many remain.
    private View createGroupedProductList() {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ImageLoader.sectionMargin;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(5, 0, 5, 0);
        linearLayout.setBackgroundDrawable(productListBackground);
        Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                "mmiap/image/vertical/infoline.png");
        // The loop bound comes from the map's size, while positions index the key list. The two
        // must hold the same items in the same count.
        HashMap<String, DialogConfig> hashMap = order.getOrderInfo().getItemMap();
        ArrayList<String> arrayList= order.getOrderInfo().getItemKeys();
        int size = hashMap.size();
        int i = 0;
        View view = null;
        DialogConfig firstConfig = null, config2 = null, config3 = null;
        // Trace for 7 items: items 0 and 1 form a pair and i becomes 2. Then 7-2-1=4 falls to
        // default, giving a triple of 2, 3 and 4 with i at 5. Then 7-5-1=1 gives a single for 5,
        // and finally i=6 is the last item and stands alone. The rows are 2, 3, 1 and 1.
        while (i < size) {
            firstConfig = hashMap.get(arrayList.get(i));
            // The first row always pairs items 0 and 1, so this grid expects at least two items.
            // The lookup at index 1 needs a second key.
            if (i == 0) {
                ++i;
                config2 = hashMap.get(arrayList.get(i));
                view = createPairRow(firstConfig, config2);
            } else if (i == size - 1)
                view = createRow(firstConfig);
            else if (size - i > 0)
                switch (size - i - 1) {
                // Two items remain. The current one goes alone, and the next iteration reaches i
                // == size - 1 for the last one.
                case 1:
                    view = createRow(firstConfig);
                    break;
                // Three items remain. The current and next are paired, and the last goes alone on
                // the next pass. For 5 items this yields the rows 2, 2 and 1.
                case 2:
                    ++i;
                    config3 = hashMap.get(arrayList.get(i));
                    view = createPairRow(firstConfig, config3);
                    break;
                // Four or more items remain. Three cells share the row equally, and i ends on the
                // third of them.
                default:
                    ++i;
                    config2 = hashMap.get(arrayList.get(i));
                    ++i;
                    config3 = hashMap.get(arrayList.get(i));
                    LinearLayout linearLayout2 = new LinearLayout(AppContext.getContext());
                    LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                    linearLayout2.setPadding(10, 5, 10, 5);
                    linearLayout2.setLayoutParams(layoutParams3);
                    LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    linearLayout2.addView(createCell(firstConfig, layoutParams2));
                    linearLayout2.addView(createCell(config2, layoutParams2));
                    linearLayout2.addView(createCell(config3, layoutParams2));
                    view = linearLayout2;
                }
            else
                view = null;
            linearLayout.addView(view);
            // At this point i is the index of the last item placed in the row. No divider follows
            // the row that ends at the final item.
            if (i != size - 1)
                linearLayout.addView(createDivider(bitmap));
            ++i;
        }
        return linearLayout;
    }

    // Maps the first three characters of the pay type code to 0, 1 or 2; -1 when unknown.
    static int getPaymentType() {
        // The code is read from AppContext each call, so the result follows any later change to
        // it.
        String payType = AppContext.getPayTypeCode();
        if (payType != null && payType.trim().length() > 0) {
            // Takes the first three characters of the untrimmed code. For example, a code
            // beginning "101" yields 1. A non-blank code shorter than three characters makes
            // substring throw StringIndexOutOfBoundsException.
            String firstNumber = payType.substring(0, 3);
            if (firstNumber.equals("110"))
                return 0;
            if (firstNumber.equals("101"))
                return 1;
            if (firstNumber.equals("111"))
                return 2;
        }
        return -1;
    }

    /**
     * Builds the Alipay option: an optional icon, a title and a subtitle. It is used directly in
     * the page for payment type 1 and nested inside createOtherOptions for type 2.
     */
    private View createAlipayOption() {
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins, padding and a framed background are applied only for type 1. For type 2 the row
        // sits inside createOtherOptions, whose box already has that background and margins.
        if (1 == getPaymentType()) {
            layoutParams.topMargin = ImageLoader.sectionMargin;
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layout.setPadding(10, 0, 10, 0);
            layout.setBackgroundDrawable(this.optionsBackground);
        }
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        // Loaded lazily and cached. A failed load leaves the field null, so the row is built
        // without an icon and the next call tries again.
        if (alipayIcon == null)
            this.alipayIcon = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/icon_chifubao.png");
        if (alipayIcon != null) {
            ImageView icon = new ImageView(AppContext.getContext());
            LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams1.leftMargin = 10;
            layoutParams1.topMargin = 10;
            layoutParams1.bottomMargin = 10;
            icon.setLayoutParams(layoutParams1);
            icon.setScaleType(ScaleType.CENTER_INSIDE);
            icon.setImageBitmap(alipayIcon);
            // Only payment type 2 makes the icon, and the title below, clickable. With type 1 the
            // row is shown without this click listener.
            if (2 == getPaymentType())
                icon.setOnClickListener(this.alipayClickListener);
            layout.addView(icon);
        }
        LinearLayout layout2 = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.gravity = Gravity.CENTER_VERTICAL;
        layoutParams2.leftMargin = 5;
        layout2.setLayoutParams(layoutParams2);
        layout2.setOrientation(LinearLayout.VERTICAL);
        layout2.setPadding(5, 0, 5, 0);
        TextView textView = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.leftMargin = 3;
        layoutParams3.topMargin = 5;
        textView.setLayoutParams(layoutParams3);
        textView.setText("支付宝页面支付");
        textView.setTextColor(-16753749);
        textView.setTextSize(ImageLoader.titleTextSize);
        if (2 == getPaymentType())
            textView.setOnClickListener(this.alipayClickListener);
        layout2.addView(textView);
        TextView textView2 = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams4.leftMargin = 3;
        textView2.setLayoutParams(layoutParams4);
        textView2.setText("支持银行卡支付，无需登录");
        textView2.setTextColor(-9671572);
        textView2.setTextSize(ImageLoader.textSize);
        layout2.addView(textView2);
        layout.addView(layout2);
        return layout;
    }

    /**
     * Builds the "more choices" box shown under the pay button for payment type 2. It holds a
     * heading, a divider and the Alipay option row.
     */
    private View createOtherOptions() {
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams3.topMargin = ImageLoader.sectionMargin;
        layoutParams3.leftMargin = 5;
        layoutParams3.rightMargin = 5;
        layout.setLayoutParams(layoutParams3);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(10, 0, 10, 0);
        layout.setBackgroundDrawable(this.optionsBackground);
        TextView textView = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.leftMargin = 10;
        layoutParams2.topMargin = 5;
        layoutParams2.bottomMargin = 5;
        textView.setLayoutParams(layoutParams2);
        textView.setText("您还可以选择：");
        textView.setTextColor(-9671572);
        textView.setTextSize(ImageLoader.textSize);
        layout.addView(textView);
        Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                "mmiap/image/vertical/infoline.png");
        // If an earlier divider already cached dividerDrawable, that drawable is reused here
        // rather than the bitmap just loaded.
        ImageView imageView = createDivider(bitmap);
        layout.addView(imageView);
        View view = createAlipayOption();
        layout.addView(view);
        return layout;
    }

    /**
     * Builds the simple product list for the non-wide layout. It puts one item per row at the
     * start and at the last two positions, and pairs up the items in between.
     */
    private View createProductList() {
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ImageLoader.sectionMargin;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        layout.setLayoutParams(layoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(5, 0, 5, 0);
        layout.setBackgroundDrawable(this.productListBackground);
        Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                "mmiap/image/vertical/infoline.png");
        HashMap<String, DialogConfig> configsMap = order.getOrderInfo().getItemMap();
        ArrayList<String> configs = order.getOrderInfo().getItemKeys();
        int size = configsMap.size();
        int i = 0;
        View view = null;
        DialogConfig firstConfig = null, config2 = null;
        // Trace for 5 items: item 0 alone, then items 1 and 2 paired with i left at 2, then item 3
        // alone as size - 2, then item 4 alone. The rows are 1, 2, 1 and 1. A single item gives
        // one row and no divider, and an empty map gives an empty box.
        while (i < size) {
            firstConfig = configsMap.get(configs.get(i));
            if (i == 0)
                view = createRow(firstConfig);
            else if (i == size - 1)
                view = createRow(firstConfig);
            else if (i == size - 2)
                view = createRow(firstConfig);
            else {
                ++i;
                config2 = configsMap.get(configs.get(i));
                view = createPairRow(firstConfig, config2);
            }
            layout.addView(view);
            // After a pair, i points to the second item, so the divider check uses the row's last
            // index.
            if (i != size - 1)
                layout.addView(createDivider(bitmap));
            ++i;
        }
        return layout;
    }

    /**
     * Shows the order's phone number beside a label. phoneRowBackground must already have been
     * loaded by show().
     */
    private View createPhoneRow() {
        LinearLayout linearLayout = new LinearLayout(AppContext.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = ImageLoader.sectionMargin;
        layoutParams.leftMargin = 5;
        layoutParams.rightMargin = 5;
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.setBackgroundDrawable(this.phoneRowBackground);
        TextView textView = new TextView(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams2.rightMargin = 3;
        textView.setPadding(10, 10, 10, 10);
        textView.setLayoutParams(layoutParams2);
        textView.setText("手机号码:");
        textView.setTextColor(-8289919);
        textView.setTextSize(ImageLoader.textSize);
        linearLayout.addView(textView);
        TextView phoneNumber = new TextView(AppContext.getContext());
        phoneNumber.setTextSize(ImageLoader.textSize);
        phoneNumber.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        phoneNumber.setText(order.getOrderInfo().getPhoneNumber());
        phoneNumber.setTextColor(Color.BLACK);
        linearLayout.addView(phoneNumber);
        return linearLayout;
    }

    /**
     * Wraps the notice text in a rounded white box. With a blank link it is plain text; otherwise
     * it becomes a tappable anchor.
     */
    private View createNoticeView(String notice, String noticeLink) {
        LinearLayout layout = new LinearLayout(AppContext.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        layout.setOrientation(LinearLayout.VERTICAL);
        layoutParams.leftMargin = 10;
        layoutParams.rightMargin = 10;
        layoutParams.topMargin = 10;
        layoutParams.bottomMargin = 10;
        layout.setLayoutParams(layoutParams);
        layout.setBackgroundDrawable(ShapeFactory.createRoundedDrawable(Color.WHITE, 10, 10));
        layout.setPadding(6, 6, 6, 6);
        TextView textView = new TextView(AppContext.getContext());
        if (noticeLink == null || noticeLink.trim().length() == 0)
            textView.setText(notice);
        else {
            // The href is taken from order.getNoticeLink() rather than the noticeLink argument. At
            // the only call site, in show(), the two are the same value.
            textView.setText(Html.fromHtml(
                    new StringBuilder("<a href=\"").append(order.getNoticeLink()).append("\">")
                            .append(notice).append("</a> ").toString()));
            // LinkMovementMethod makes the anchor respond to taps. Without it the link would
            // render but do nothing.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
        textView.setLineSpacing(1.0F, 1.3F);
        textView.setTextSize(ImageLoader.textSize);
        textView.setTextColor(-8289919);
        layout.addView(textView);
        return layout;
    }

    /**
     * Must run after refreshLink is assigned. show() calls it right after creating the link, in
     * both layouts.
     */
    private void setRefreshListener() {
        this.refreshLink.setOnClickListener(new RefreshClickListener(this));
    }

    /**
     * Copies the password and input flags and the captcha bitmap from the order. The flags take
     * effect only when show() next builds the views; an already visible dialog does not change.
     */
    public final void applyOrderState(AuthManager order) {
        this.order = order;
        this.showPasswordInput = order.needsPassword();
        this.captchaBitmap = order.getCaptchaBitmap();
        this.showCaptchaInput = order.needsInput();
    }

    /**
     * Requires show() to have built the captcha section, because it touches captchaImage,
     * captchaProgress and refreshErrorText. With a bitmap, the image is shown and the spinner and
     * error are hidden. Without one, only the error text is shown.
     */
    public final void updateCaptcha(AuthManager order) {
        this.order = order;
        this.captchaBitmap = this.order.getCaptchaBitmap();
        if (this.order != null && this.order.getCaptchaBitmap() != null) {
            this.captchaImage.setImageBitmap(this.captchaBitmap);
            this.captchaProgress.setVisibility(View.GONE);
            this.refreshErrorText.setVisibility(View.GONE);
            this.captchaImage.setVisibility(View.VISIBLE);
        } else {
            this.captchaProgress.setVisibility(View.GONE);
            this.refreshErrorText.setVisibility(View.VISIBLE);
            this.captchaImage.setVisibility(View.GONE);
        }
    }

    /**
     * Returns an empty string when the captcha section was not built. Callers therefore cannot
     * tell an absent field from an empty answer.
     */
    public final String getCaptchaAnswer() {
        return answerInput == null ? "" : answerInput.getText().toString();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Returns an empty string when no password row was built, as well as when nothing was typed.
     */
    public final String getPassword() {
        return passwordInput == null ? "" : passwordInput.getText().toString();
    }

    /**
     * Returns an empty string when the SMS row was not built or is empty.
     */
    public final String getSmsCode() {
        return smsCodeInput == null ? "" : smsCodeInput.getText().toString();
    }

    /**
     * Loads each background at most once per dialog, then rebuilds the entire content tree on
     * every call. The input fields are replaced each time, so text typed before a repeated show()
     * is not carried over.
     */
    @Override
    public void show() {
        if (this.editBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/editbg.9.png");
            if (bitmap != null) {
                // The chunk stored in a compiled .9.png describes its stretchable areas, which
                // NinePatchDrawable needs. A new empty Rect is passed as the padding.
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.editBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.editFocusBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/editbg_a.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.editFocusBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.infoBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.infoBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        // infobg.9.png is loaded separately for the phone row, password row, product list and
        // options. Each field thus holds its own drawable instance from its own load.
        if (this.phoneRowBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.phoneRowBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.passwordRowBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.passwordRowBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        if (this.productListBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.productListBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        // A plain BitmapDrawable rather than a nine-patch, so the image is scaled as a whole to
        // the scroll view.
        if (this.backgroundDrawable == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/bg.png");
            if (bitmap != null)
                this.backgroundDrawable = new BitmapDrawable(bitmap);
        }
        if (this.optionsBackground == null) {
            Bitmap bitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                    "mmiap/image/vertical/infobg.9.png");
            if (bitmap != null) {
                byte[] chunk = bitmap.getNinePatchChunk();
                NinePatch.isNinePatchChunk(chunk);
                this.optionsBackground = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
            }
        }
        // Selects the layout for this call. The two branches build the same sequence of sections
        // and differ only in the product grid and the captcha arrangement.
        this.scrollLayoutEnabled = ImageLoader.wideLayout;
        if (this.scrollLayoutEnabled) {
            this.contentLayout = new LinearLayout(AppContext.getContext());
            LinearLayout.LayoutParams contentLayoutParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.contentLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentLayout.setLayoutParams(contentLayoutParams);
            // Payment type 1 gets only the compact header. Every other type, including -1, gets
            // the title plus the full header with closeListener.
            if (1 != PurchaseDialog.getPaymentType()) {
                this.contentLayout.addView(createTitleView(AppContext.getContext()));
                this.contentLayout.addView(createHeaderView(AppContext.getContext(), this.closeListener));
            } else
                this.contentLayout.addView(createCompactHeaderView(AppContext.getContext(), this.closeListener));
            // Wide layout uses the grouped grid, which needs at least two items.
            this.productList = createGroupedProductList();
            this.contentLayout.addView(this.productList);
            // The phone row is always present, between the products and the optional password row.
            this.contentLayout.addView(createPhoneRow());
            if (this.showPasswordInput) {
                View passwordRow = createPasswordRow();
                this.contentLayout.addView(passwordRow);
            }

            // The captcha section here is one horizontal strip: a label, the captcha image, a
            // hidden spinner, hidden error text, the refresh link, a second answer label, the
            // answer field and an empty weighted spacer.
            if (this.showCaptchaInput) {
                LinearLayout statusLayout = new LinearLayout(AppContext.getContext());
                LinearLayout.LayoutParams linearLayout2 = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                linearLayout2.topMargin = ImageLoader.sectionMargin;
                linearLayout2.leftMargin = 5;
                linearLayout2.rightMargin = 5;
                statusLayout.setLayoutParams(linearLayout2);
                statusLayout.setOrientation(LinearLayout.HORIZONTAL);
                statusLayout.setPadding(10, 5, 10, 5);
                statusLayout.setBackgroundDrawable(this.infoBackground);
                TextView textView = new TextView(AppContext.getContext());
                textView.setText("请输入答案:");
                LinearLayout.LayoutParams linearLayout3 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                linearLayout3.rightMargin = 10;
                linearLayout3.gravity = Gravity.CENTER_VERTICAL;
                textView.setPadding(10, 5, 0, 5);
                textView.setLayoutParams(linearLayout3);
                textView.setTextColor(-8289919);
                textView.setTextSize(ImageLoader.textSize);
                statusLayout.addView(textView);
                this.captchaImage = new ImageView(AppContext.getContext());
                // captchaImage shares linearLayout3 with the first label, and the second answer
                // label below uses it as well. All three get a right margin of 10 and vertical
                // centering.
                this.captchaImage.setLayoutParams(linearLayout3);
                // Falls back to the placeholder image when the order had no captcha bitmap. If
                // that load also fails, the image view stays empty.
                if (this.captchaBitmap != null)
                    this.captchaImage.setImageBitmap(this.captchaBitmap);
                else {
                    Bitmap bitmap2 = ImageLoader.loadBitmap(AppContext.getContext(),
                            "mmiap/image/vertical/yanzhengma_bg.png");
                    if (bitmap2 != null)
                        this.captchaImage.setImageBitmap(bitmap2);
                }
                statusLayout.addView(this.captchaImage);
                this.captchaProgress = new ProgressBar(AppContext.getContext());
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // 13 is the value of RelativeLayout.CENTER_IN_PARENT.
                params.addRule(13);
                this.captchaProgress.setLayoutParams(params);

                this.captchaProgress.setIndeterminate(true);
                // The spinner and the error text start hidden. updateCaptcha controls which one
                // shows afterwards.
                this.captchaProgress.setVisibility(View.GONE);
                statusLayout.addView(this.captchaProgress);
                this.refreshErrorText = new TextView(AppContext.getContext());
                LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                this.refreshErrorText.setLayoutParams(layoutParams3);
                this.refreshErrorText.setGravity(Gravity.CENTER);
                this.refreshErrorText.setVisibility(View.GONE);
                this.refreshErrorText.setText("刷新失败，请重试");
                this.refreshErrorText.setTextColor(-65536);
                statusLayout.addView(this.refreshErrorText);
                this.refreshLink = new TextView(AppContext.getContext());
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams2.rightMargin = 10;
                layoutParams2.gravity = Gravity.CENTER_VERTICAL;
                this.refreshLink.setLayoutParams(layoutParams2);
                this.refreshLink.setPadding(1, 1, 1, 1);
                this.refreshLink.setText(Html.fromHtml("<u>看不清</u>"));
                this.refreshLink.setTextSize(ImageLoader.textSize);
                this.refreshLink.setTextColor(Color.BLUE);
                // Wires the refresh link to a RefreshClickListener built with this dialog. This
                // must follow the assignment of refreshLink just above.
                setRefreshListener();
                statusLayout.addView(this.refreshLink);
                TextView answerLabel = new TextView(AppContext.getContext());
                answerLabel.setText("请输入答案:");
                LinearLayout.LayoutParams answerLabelParams = new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 1.0F);
                answerLabelParams.leftMargin = 10;
                answerLabelParams.rightMargin = 4;
                answerLabelParams.gravity = Gravity.CENTER_VERTICAL;
                answerLabel.setLayoutParams(linearLayout3);
                answerLabel.setTextColor(-8289919);
                answerLabel.setTextSize(ImageLoader.textSize);
                statusLayout.addView(answerLabel);
                // The answer field and the empty TextView after it both have width 0 and weight
                // 1.0, so they split the width left over in the strip equally.
                this.answerInput = new EditText(AppContext.getContext());
                this.answerInput.setLayoutParams(new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 1.0F));
                this.answerInput.setOnKeyListener(this.keyListener);
                this.answerInput.setOnFocusChangeListener(this.focusListener);
                this.answerInput.setOnTouchListener(this.touchListener);
                this.answerInput.setFocusableInTouchMode(true);
                this.answerInput.setBackgroundDrawable(this.editFocusBackground);
                // Id 0 marks the answer field for the listeners it shares with the password (1)
                // and SMS (2) fields.
                this.answerInput.setId(0);
                this.answerInput.setHint("验证码答案");
                this.answerInput.setInputType(InputType.TYPE_NULL);
                statusLayout.addView(this.answerInput);
                TextView noticeLabel = new TextView(AppContext.getContext());
                noticeLabel.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1.0F));
                statusLayout.addView(noticeLabel);
                LinearLayout spacerLayout = new LinearLayout(AppContext.getContext());
                LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                spacerLayout.setPadding(10, 5, 10, 5);
                spacerLayout.setLayoutParams(layoutParams4);
                this.contentLayout.addView(statusLayout);
            }

            // For payment type 1 the Alipay option is placed inline, above the SMS row and the pay
            // button.
            if (1 == PurchaseDialog.getPaymentType()) {
                View alipayView = createAlipayOption();
                this.contentLayout.addView(alipayView);
            }
            // The SMS code row is built only when the global flag is true.
            Boolean smsCodeEnabled = AppContext.isSmsCodeEnabled();
            if (true == smsCodeEnabled.booleanValue()) {
                View smsView = createSmsRow();
                this.contentLayout.addView(smsView);
            }
            // Reuses the Button created in the constructor for the confirm action, with
            // payClickListener.
            this.contentLayout.addView(createButtonView(this.payButton, this.payClickListener, "确 认 支 付"));
            // For payment type 2 the alternative-payment box comes after the pay button instead of
            // inline.
            if (2 == PurchaseDialog.getPaymentType()) {
                View paymentTypeView = createOtherOptions();
                this.contentLayout.addView(paymentTypeView);
            }
            // A notice is added only when its text is non-null and not all whitespace.
            String noticeText = this.order.getNoticeText();
            if (noticeText != null && noticeText.trim().length() != 0) {
                View noticeView = createNoticeView(noticeText, this.order.getNoticeLink());
                this.contentLayout.addView(noticeView);
            }
            this.contentLayout.addView(createFooterView(AppContext.getContext()));
            this.scrollView = new ScrollView(AppContext.getContext());
            LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            this.scrollView.setLayoutParams(scrollParams);
            // setFillViewport(true) stretches the content to at least the scroll view's height, so
            // short content still covers the whole screen.
            this.scrollView.setFillViewport(true);
            this.scrollView.setBackgroundDrawable(this.backgroundDrawable);
            this.scrollView.addView(this.contentLayout);
            // Replaces any content set by an earlier show() with the freshly built tree.
            setContentView(this.scrollView);
        } else {
            this.contentLayout = new LinearLayout(AppContext.getContext());
            // The local alias refers to the same object as this.contentLayout. Later lines use
            // either name for the same layout.
            LinearLayout contentLayout = this.contentLayout;
            LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.setLayoutParams(layoutParams5);
            if (1 != PurchaseDialog.getPaymentType()) {
                contentLayout.addView(createTitleView(AppContext.getContext()));
                contentLayout.addView(createHeaderView(AppContext.getContext(), this.closeListener));
            } else
                contentLayout.addView(createCompactHeaderView(AppContext.getContext(), this.closeListener));
            // The plain list pairs only middle items, so it also handles a single item.
            this.productList = createProductList();
            contentLayout.addView(this.productList);
            contentLayout.addView(createPhoneRow());
            if (this.showPasswordInput) {
                View passwordRow = createPasswordRow();
                contentLayout.addView(passwordRow);
            }

            // The captcha section here is a framed block of two lines. The first holds the label,
            // captcha image, spinner, error text and refresh link; the second holds the answer
            // label, the answer field and a spacer.
            if (this.showCaptchaInput) {
                LinearLayout linearLayout2 = new LinearLayout(AppContext.getContext());
                LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams6.topMargin = ImageLoader.sectionMargin;
                layoutParams6.leftMargin = 5;
                layoutParams6.rightMargin = 5;
                linearLayout2.setLayoutParams(layoutParams6);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setPadding(10, 5, 10, 5);
                linearLayout2.setBackgroundDrawable(this.infoBackground);
                LinearLayout verifyLayout = new LinearLayout(AppContext.getContext());
                LinearLayout.LayoutParams verifyLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                verifyLayout.setPadding(10, 5, 10, 5);
                verifyLayout.setLayoutParams(verifyLayoutParams);
                TextView verifyLabel = new TextView(AppContext.getContext());
                verifyLabel.setText("验证码:");
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                labelParams.rightMargin = 6;
                labelParams.gravity = Gravity.CENTER_VERTICAL;
                verifyLabel.setLayoutParams(labelParams);
                verifyLabel.setTextColor(-8289919);
                verifyLabel.setTextSize(ImageLoader.textSize);
                verifyLayout.addView(verifyLabel);
                linearLayout2.addView(verifyLayout);
                this.captchaImage = new ImageView(AppContext.getContext());
                // captchaImage shares labelParams with the first label, and the answer label below
                // uses it too. All three get a right margin of 6 and vertical centering.
                this.captchaImage.setLayoutParams(labelParams);
                if (this.captchaBitmap != null)
                    this.captchaImage.setImageBitmap(this.captchaBitmap);
                else {
                    Bitmap captchaBitmap = ImageLoader.loadBitmap(AppContext.getContext(),
                            "mmiap/image/vertical/yanzhengma_bg.png");
                    if (captchaBitmap != null)
                        this.captchaImage.setImageBitmap(captchaBitmap);
                }
                verifyLayout.addView(this.captchaImage);
                // This layout uses the small progress style, unlike the default-style spinner in
                // the wide strip.
                this.captchaProgress = new ProgressBar(AppContext.getContext(), null,
                        android.R.attr.progressBarStyleSmall);
                RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                progressParams.addRule(13);
                this.captchaProgress.setLayoutParams(progressParams);
                this.captchaProgress.setIndeterminate(true);
                this.captchaProgress.setVisibility(View.GONE);
                verifyLayout.addView(this.captchaProgress);
                this.refreshErrorText = new TextView(AppContext.getContext());
                LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                this.refreshErrorText.setLayoutParams(errorParams);
                this.refreshErrorText.setGravity(Gravity.CENTER);
                this.refreshErrorText.setVisibility(View.GONE);
                this.refreshErrorText.setText("刷新失败，请重试");
                this.refreshErrorText.setTextColor(-65536);
                verifyLayout.addView(this.refreshErrorText);
                this.refreshLink = new TextView(AppContext.getContext());
                LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                linkParams.gravity = Gravity.CENTER_VERTICAL;
                this.refreshLink.setLayoutParams(linkParams);
                this.refreshLink.setPadding(1, 1, 1, 1);
                this.refreshLink.setText(Html.fromHtml("<u>看不清</u>"));
                this.refreshLink.setTextSize(ImageLoader.textSize);
                this.refreshLink.setTextColor(Color.BLUE);
                setRefreshListener();
                verifyLayout.addView(this.refreshLink);
                LinearLayout answerLayout = new LinearLayout(AppContext.getContext());
                LinearLayout.LayoutParams answerLayoutParams = new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                answerLayout.setPadding(10, 5, 10, 5);
                answerLayout.setLayoutParams(answerLayoutParams);
                TextView answerLabel = new TextView(AppContext.getContext());
                answerLabel.setText("请输入答案:");
                LinearLayout.LayoutParams answerLabelParams = new LinearLayout.LayoutParams(
                        0, LayoutParams.WRAP_CONTENT, 1.0F);
                answerLabelParams.rightMargin = 6;
                answerLabelParams.gravity = Gravity.CENTER_VERTICAL;
                answerLabel.setLayoutParams(labelParams);
                answerLabel.setTextColor(-8289919);
                answerLabel.setTextSize(ImageLoader.textSize);
                answerLayout.addView(answerLabel);
                this.answerInput = new EditText(AppContext.getContext());
                // As with the password field, densities below 1.0 fix the answer field at 30
                // pixels tall. Its weight of 1.0 still shares the width with the spacer after it.
                if (AppContext.density < 1.0F)
                    this.answerInput.setLayoutParams(new LinearLayout.LayoutParams(
                            0, 30, 1.0F));
                else
                    this.answerInput.setLayoutParams(new LinearLayout.LayoutParams(
                            0, LayoutParams.WRAP_CONTENT, 1.0F));
                this.answerInput.setOnKeyListener(this.keyListener);
                this.answerInput.setOnFocusChangeListener(this.focusListener);
                this.answerInput.setOnTouchListener(this.touchListener);
                this.answerInput.setCursorVisible(true);
                this.answerInput.setFocusableInTouchMode(true);
                this.answerInput.setBackgroundDrawable(this.editFocusBackground);
                this.answerInput.setId(0);
                this.answerInput.setHint("验证码答案");
                this.answerInput.setInputType(InputType.TYPE_NULL);
                answerLayout.addView(this.answerInput);
                TextView noticeLabel = new TextView(AppContext.getContext());
                noticeLabel.setLayoutParams(new LinearLayout.LayoutParams(0,
                        LayoutParams.WRAP_CONTENT, 1.0F));
                answerLayout.addView(noticeLabel);
                linearLayout2.addView(answerLayout);
                contentLayout.addView(linearLayout2);
            }
            if (1 == PurchaseDialog.getPaymentType()) {
                View alipayView = createAlipayOption();
                this.contentLayout.addView(alipayView);
            }
            Boolean smsCodeEnabled = AppContext.isSmsCodeEnabled();
            if (true == smsCodeEnabled.booleanValue()) {
                View smsView = createSmsRow();
                this.contentLayout.addView(smsView);
            }
            this.contentLayout.addView(createButtonView(this.payButton, this.payClickListener, "确 认 支 付"));
            if (2 == PurchaseDialog.getPaymentType()) {
                View paymentTypeView = createOtherOptions();
                this.contentLayout.addView(paymentTypeView);
            }
            String noticeText = this.order.getNoticeText();
            if (noticeText != null && noticeText.trim().length() != 0) {
                View noticeView = createNoticeView(noticeText, this.order.getNoticeLink());
                this.contentLayout.addView(noticeView);
            }
            this.contentLayout.addView(createFooterView(AppContext.getContext()));
            LinearLayout.LayoutParams paramsx = new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            this.scrollView = new ScrollView(AppContext.getContext());
            this.scrollView.setLayoutParams(paramsx);
            this.scrollView.setFillViewport(true);
            this.scrollView.setBackgroundDrawable(this.backgroundDrawable);
            this.scrollView.addView(this.contentLayout);
            setContentView(this.scrollView);
        }
        // Disables cancelling, so the back key does not close the dialog; it closes only through
        // an explicit dismiss().
        setCancelable(false);
        // The dialog is displayed only after the content view has been set.
        super.show();
    }
}
