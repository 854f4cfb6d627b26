/*
 * Plain holder of a dialog's title, subtitle, colours and one value.
 */
package mm.purchasesdk.ui;

public class DialogConfig
{
	public int shadowColor = -16777216;
	public String subtitle;
	public int textColor = -8289919;
	public String title;
	public String mValue;
}
