/*
 * Builds the sync settings panel in code as one vertical LinearLayout, and each control acts as
 * soon as it is touched. Nothing is saved on OK, which only closes the dialog. Sync now also
 * closes the dialog. Toggling a check box leaves the dialog open and reports the result in a
 * toast.
 */
package renvolia.mobile.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOOpResult;

/**
 * The session-data sync settings dialog (side menu "REFRESH", IDevApp.getSettingDialog): Sync
 * now, offline mode, and the periodic sync (switched the way the local actions enablesync and
 * disablesync switch it).
 */
public class ADDSettingDialog extends Dialog
{
	public ADDSettingDialog(final Context context)
	{
		super(context);
		setTitle(ConstantString.Message.STR_SETTINGSDLG_TITLE);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		// This is 16 dp in pixels, rounded down by the cast: density 1.5 gives 24 px and density
		// 2.0 gives 32 px.
		int padding = (int)(16 * context.getResources().getDisplayMetrics().density);
		panel.setPadding(padding, padding, padding, padding);

		TextView explanation = new TextView(context);
		explanation.setText(ConstantString.Message.STR_SETTINGS_EXPLANATION);
		panel.addView(explanation);

		Button syncNow = new Button(context);
		syncNow.setText("Sync now");
		syncNow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
				// The dialog closes before the sync starts. The sync uses the current event, or
				// the master event when the current id is 0 or less, so current 0 and master 5
				// give 5.
				int eventId = Application.getCurrentEventId() > 0 ? Application.getCurrentEventId() : Application.getMasterEventId();
				Application.getTheVM().SyncNow(eventId, true);
			}
		});
		panel.addView(syncNow);

		CheckBox offline = new CheckBox(context);
		offline.setText("Work offline");
		// The box is ticked when the app is not working connected. It is set before the listener
		// is attached, so opening the dialog neither switches the mode nor shows a toast.
		offline.setChecked(!Application.WorkConnected());
		offline.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				Application.setWorkConnected(!checked);
				Toast.makeText(context, checked ? ConstantString.Message.STR_WORKING_OFFLINE
						: ConstantString.Message.STR_WORKING_CONNECTED, Toast.LENGTH_SHORT).show();
			}
		});
		panel.addView(offline);

		final int masterEventId = Application.getMasterEventId();
		CheckBox periodic = new CheckBox(context);
		periodic.setText("Periodic sync");
		// The box is ticked only when the master event's MCAutoSync config is "1" and auto sync is
		// enabled. It too is set before its listener, so building the dialog sends no action.
		periodic.setChecked("1".equals(StoreMgr.getGlobalConfig(masterEventId).GetValue("MCAutoSync")) && Application.isAutoSyncEnabled());
		periodic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				try {
					// Each toggle sends enablesync or disablesync for the master event id read
					// when the dialog was built. A DAOOpResult reply shows its message, and any
					// other reply shows nothing.
					CommMgr.executeCL(false, new Cookie("ACTION", masterEventId), null, checked ? "enablesync" : "disablesync",
							null, "DAOOpResult", new INotify() {
								public void Notify(ExecutionContext ec, Response response) {
									if (response.getRetObject() instanceof DAOOpResult)
										Toast.makeText(context, ((DAOOpResult)response.getRetObject()).getMessage(), Toast.LENGTH_SHORT).show();
								}
							}, false, null);
				} catch (Exception e) {
					RenvoliaException.InnerException(e);
				}
			}
		});
		panel.addView(periodic);

		Button close = new Button(context);
		close.setText(ConstantString.ConfirmationString.OK);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		panel.addView(close);

		setContentView(panel);
	}
}
