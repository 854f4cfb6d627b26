package mm.purchasesdk.ui;

/**
 * Which input of the purchase dialog has the focus: its id (0 captcha answer, 1 password, 2 SMS
 * code).
 */
class DialogState
{
  /**
   * The input's view id, from getId().
   */
  final int focusedInput;

  DialogState(int focusedInput)
  {
    this.focusedInput = focusedInput;
  }
}
