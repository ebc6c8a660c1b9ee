package renvolia.mobile.framework.ui;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOADTGroupProperty;
import renvolia.mobile.framework.serialization.DAOAuthResult;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOLoginSchemeMapping;
import renvolia.mobile.framework.serialization.DAOPropertyData;

import java.util.Vector;

/**
 * Change-password form. It adds new and retype fields, and Save and Cancel actions, to a login
 * group.
 */
public class PasswordView extends FormView implements INotify
{
	/**
	 * Id of login property
	 * Index of field to render which contains login id property
	 */
	int loginPropId, loginIdPropIndex;
	
	/**
	 * Index of field to render which contains old password property
	 */
	int passwordPropIndex;
	
	/**
	 * Index of field to render which contains new password property
	 */	
	int newPasswordPropIndex;

	/**
	 * Index of field to render which contains re-type new password property
	 */
	int renewPasswordPropIndex;
	
	/**
	 * Constructor
	 */
	public PasswordView(Layout asLayout, LayoutCell cell, DAOADTComposite asComposite) 
	{
		super(asLayout, cell, asComposite);
	}

	/**
	 * Default Constructor
	 * 
	 */
	public PasswordView() {
		super();
	}

	/**
	 * @see renvolia.mobile.framework.ui.Composite#Clone(renvolia.mobile.framework.ui.Layout, renvolia.mobile.framework.ui.LayoutCell)
	 */
	public Composite Clone(Layout asLayout, LayoutCell asLayoutCell)
	{
		PasswordView dupComposite = new PasswordView();
		
		dupComposite._daoADTComposite = _daoADTComposite;
		dupComposite._layout = asLayout;
		dupComposite._layoutCell = asLayoutCell;

		return dupComposite;
	}
	
	/**
	 * @see renvolia.mobile.framework.ui.FormView#Render(java.util.Vector)
	 */
	public void Render(java.util.Vector contexts)
	{
		_group = (DAOADTGroup)_daoADTComposite.Meta;

		//This is password change view, hence discard all actions for this composite
		_daoADTComposite.Composite.CompositeActions = null;		
		
		// The field array must be extended before the form renders its fields.
		EditGroupProperties();
		super.Render(contexts);
		
		// -2: save, -3: cancel
		_devComposite.addAction("Save", null, -2);
		_devComposite.addAction("Cancel", null, -3);
		_devComposite.redrawActions();
		
		String userName = StoreMgr.CredentialStore.GetUser(StoreMgr.getDevStore(_layout.getEventId()));
		
		// The login field is prefilled from the stored credential. When that is null or empty, the
		// login manager's value is used.
		if(null == userName || "".equals(userName)) {
			userName = Application.getTheLM().getData(loginPropId);
		}
		
		_devComposite.setValue(Integer.toString(loginPropId), userName);
	}
	
	/**
	 * This method would duplicate password entry field to be able to confirm password again during change
	 */
	public void EditGroupProperties() {
		// Two extra slots are reserved for the new and retype password copies.
		int propCount = _group.Fields.length;
		DAOADTGroupProperty[] newFields = new DAOADTGroupProperty[propCount + 2];		
		
		int passwordPropId = -1;
		int propIter = -1;
		DAOADTGroupProperty passPropObj = null;
		
		//Get Id & Index of login and password properties (usage 1: login, 2: password)
		for(int index=0; index < _group.LoginSchemeMapping.length; ++index)
		{
			DAOLoginSchemeMapping pojoScheme = _group.LoginSchemeMapping[index];
			// When several mappings have the same usage, the last one wins.
			if(pojoScheme.PropUsageType == 1)
			{
				this.loginPropId = pojoScheme.PropertyId;
			}
			if(pojoScheme.PropUsageType == 2){
				passwordPropId = pojoScheme.PropertyId;
			}
		}

		//If Duplicate fields exist, render only one entry for that field
		boolean exists = true;

		//copy properties to new array and store password prop
		if(_group.Fields != null && _group.Fields.length > 0){
			for(propIter = 0; propIter < _group.Fields.length; ++propIter) {
				if(_group.Fields[propIter].Id == this.loginPropId)
				{
					newFields[propIter] = _group.Fields[propIter];
					// The login field is forced mandatory and read-only.
					newFields[propIter].Mandatory = true;
					newFields[propIter].Editable = false;	
					this.loginIdPropIndex = propIter;
				}
				else if(_group.Fields[propIter].Id == passwordPropId)
				{
					// The password field is held back and placed again below with its "Old" name.
					passPropObj = _group.Fields[propIter];
					this.passwordPropIndex = propIter;
				}
				else if(_group.Fields[propIter].Id == -1)
				{
					exists = false;
					this.newPasswordPropIndex = propIter;
				}
				else if(_group.Fields[propIter].Id == -2)
				{
					exists = false;
					this.renewPasswordPropIndex = propIter;
				}				
				else
					newFields[propIter] = _group.Fields[propIter];
			}
		}
		
		//Duplicate password prop fields and copy it
		if(passPropObj != null && exists)
		{
			// Ids -1 and -2 mark the copies, so a repeat call finds them and skips duplication.
			DAOADTGroupProperty newPassProp = passPropObj.Clone();
			newPassProp.Mandatory = true;
			
			//Set unique Ids
			newPassProp.Id = -1;
			newPassProp.SetName("New " + newPassProp.NameInEvent(_layout.getEventId()));
			
			DAOADTGroupProperty retypePassProp = passPropObj.Clone();
			retypePassProp.Mandatory = true;
			
			retypePassProp.Id = -2;
			retypePassProp.SetName("Retype new " + retypePassProp.NameInEvent(_layout.getEventId()));
			
			passPropObj.SetName("Old " + passPropObj.NameInEvent(_layout.getEventId()));
			
			newFields[passwordPropIndex] = passPropObj;
			newFields[propCount] = newPassProp;
			newFields[propCount + 1] = retypePassProp;
			
			//Update group fields
			_group.Fields = newFields;
			
			//Indicate index of field to render which contains property having id -1 (extra password property) 
			this.newPasswordPropIndex = propCount;
			this.renewPasswordPropIndex = propCount + 1;
		}
		
	}
	
	/**
	 * Handles the server response for the change password call
	 * @param context
	 * @param response
	 */	
	public void Notify(ExecutionContext context, Response response)
	{
		Cookie cookie = (Cookie)context.getCookie();
		// Only the change-password response is handled.
		if (cookie.getMethod().equals("EZREADER_CHANGE_PASSWORD"))
			HandleCallback(response, cookie);
	}

	public void notifyAction(String actionId) 
	{
		// The action id must be numeric. -2 validates and submits, and -3 passes to the base
		// class.
		int iActionId = Integer.parseInt(actionId);
		if(iActionId == -2)
		{
			DAOInstanceData instanceData = getInstanceData(true);
			instanceData.InstanceId = this.getDataSourceId();
			
			if (validateMandatoryFields() == false) {
			}
			else
			{
				if(ValidateData(instanceData) == true){
					ChangePassword(instanceData);
				}
			}
		}
		
		if(iActionId == -3)
		{
			super.notifyAction(actionId);
		}
	}	
	
	/**
	 * Method used to Change Password
	 * @param instanceData
	 */
	public void ChangePassword(DAOInstanceData instanceData)
	{
		/**
		 * Now make the call to server
		 */
		Cookie cookie = new Cookie("EZREADER_CHANGE_PASSWORD", null, instanceData, _layout.getEventId());

		try
		{
			// The instance data also travels in the cookie, so HandleCallback can read the new
			// password from it.
			CommMgr.execute(true, cookie, "EZREADER_CHANGE_PASSWORD", this, new Object[]{instanceData, "app"});
		}
		catch (Exception e)
		{
			RenvoliaException.InnerException(e);
			e.printStackTrace();
			Confirmation.showStatus("Failed to change password.");
		}		
	}

	/**
	 * Method used to do callback
	 * @param response
	 * @param cookie
	 */
	public void HandleCallback(Response response, Cookie cookie)
	{
		// Both the transport error code and the auth result code must be 0. Only then is the
		// stored password updated and the layout told.
		if (response.getError().getErrorCode() == 0)
		{
			DAOAuthResult pojoOut = (DAOAuthResult)response.getRetObject();
			if (pojoOut.ErrorCode == 0)
			{
				Confirmation.showStatus("Password changed successfully.");
				// The credential store is updated only after the server accepts the change.
				StoreMgr.CredentialStore.UpdatePassword(((DAOPropertyData)((DAOInstanceData)cookie.getContext2()).DataList.elementAt(this.newPasswordPropIndex)).Value, StoreMgr.getDevStore(this._layout.getEventId()));
				
				//send data update
				_layout.Notify(3, this._layoutCell._daoLSCell.Ordinal, null, "", "", "");
			}
			else
			{
				Confirmation.showStatus(pojoOut.ErrorMsg);
			}
		}
		else
		{
			Confirmation.showStatus("Failed to change password.");
		}
	}

	/**
	 * @see renvolia.mobile.framework.ui.FormView#ValidateData(renvolia.mobile.framework.serialization.DAOInstanceData)
	 */
	public boolean ValidateData(DAOInstanceData instData)
	{
		String errMsg = null, oldPass = null, newPass = null, retypePass = null;
		
		// Assumes DataList follows the rendered field order that the stored indexes refer to.
		oldPass = ((DAOPropertyData)instData.DataList.elementAt(this.passwordPropIndex)).Value;
		newPass = ((DAOPropertyData)instData.DataList.elementAt(this.newPasswordPropIndex)).Value;
		retypePass = ((DAOPropertyData)instData.DataList.elementAt(this.renewPasswordPropIndex)).Value;
		
		// The equality test runs first, so when all three values match the message is the
		// "different" one.
		if(newPass.equals(oldPass)){
			errMsg = "New password should be different from old password.";
		}
		else if(!retypePass.equals(newPass)){
			errMsg = "Passwords do not match.";
		}
		
		if(errMsg != null && errMsg != "")
		{
			Confirmation.showStatus(errMsg);
			return false;
		}
		else{
			return true;
		}
	}
}
