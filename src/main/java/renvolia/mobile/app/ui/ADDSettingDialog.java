package renvolia.mobile.app.ui;

import android.app.Dialog;
import android.content.Context;

/**
 * The session-data sync settings dialog (side menu "REFRESH", IDevApp.getSettingDialog).
 */
public class ADDSettingDialog extends Dialog
{
	public ADDSettingDialog(Context context)
	{
		super(context);
		// TODO(impl)
	}
}
