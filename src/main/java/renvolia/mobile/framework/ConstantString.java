/*
 * Holds the application's fixed texts and names in one place: store and item keys, dialog button
 * labels, action names, image file names, user messages, scan keys and other keys, reached as
 * ConstantString.Group.NAME. The nested groups hold no behaviour. Most fields are static final
 * String literals. The few non-final statics at the top, the bottom and in Misc are ordinary
 * fields that can be reassigned at run time. Misc.PUSH_NOTIF_KEY is the one value built from
 * another class.
 */
package renvolia.mobile.framework;

public class ConstantString {
    /**
     * Public and non-final, as are the other fields down to IMG_CAM_DISABLED, so any code may
     * assign them and every later read sees the new value. The static final literals in the nested
     * classes are different: the compiler copies them into each class that reads them, so changing
     * one of those means rebuilding its users.
     */
    public static String STR_APP_TITLE = "";//application title

    public static String STR_DEFAULT_HDRCLICKURL = "http://www2.acme.example";
    public static String STR_DEFAULT_ADCLICKURL = "";

    /**
     * Holds an Android package name, which identifies an installed app rather than a class, so it
     * has to match that app's package character for character.
     */
    public static String STR_ZXING_PACKAGE = "com.google.zxing.client.android";//Zxing application to scan barcodes

    /**
     * A separator only works if it never appears inside the pieces it joins; any piece containing
     * this character would be split in two by code that splits on it.
     */
    public static String STR_URL_DELIMITER = "\u00b1"; //Used while generating HTML content.
    /**
     * Ends at the url= parameter, so the document address is appended directly; an address
     * containing & or # needs percent-encoding to stay inside that parameter instead of ending it.
     */
    public static String STR_GOOGLE_DOCS_VIEW_URL = "http://docs.google.com/gview?embedded=true&url=";//Used to view docs using Google docs
    /**
     * Only the two characters that open an HTML end tag, so any text containing an end tag such as
     * </b> contains this value.
     */
    public static String STR_HTML_TAG = "</";

    /**
     * Carries its images/ folder inside the value, unlike the bare names in Images; prefixing it
     * with that folder again would give images/images/camdisabled.jpg.
     */
    public static String IMG_CAM_DISABLED = "images/camdisabled.jpg"; //file name - Camera disabled generic image

    /**
     * Names of the stores used in the application 
     */
    public static class StoreKey {
    	/**
    	 * Changing one of these values makes the code address a differently named store; anything
    	 * kept under the old name is not found under the new one.
    	 */
    	public static final String Layout ="layoutstore"; //Layout Store
    	public static final String Image ="imagestore"; //Image Store
    	public static final String Credential ="credentialstore"; //Credential Store
    	public static final String Advt = "advtstore"; //Advertisement Store
    	public static final String FilterResult = "filterresstore";//Lookup result
    	public static final String VersionInfo = "versionstore"; //Version Info
    }
    
    /**
     * Keys of the items kept in a store 
     */
    public static class StoreItemKey {
    	/**
    	 * Each value spells its field name exactly; renaming a field in code leaves the key text,
    	 * and so anything stored under it, unchanged.
    	 */
    	public static final String UserName ="UserName";
    	public static final String Password ="Password";
    	public static final String LoginStatus ="LoginStatus";
    }
    /**
     * Button labels used in confirmation dialogs 
     */
    public static class ConfirmationString {
    	/**
    	 * Equal string literals are interned, so CANCEL here is the same String object as
    	 * Message.CANCEL and PredefAction.STR_ACTION_CANCEL; comparing a label, even with ==,
    	 * cannot tell which constant was used.
    	 */
    	public static final String YES ="Yes";
    	public static final String NO ="No";
    	public static final String CANCEL ="Cancel";
    	public static final String OK ="OK";
    	public static final String CONTINUE ="Continue";
    }
    
    /**
     * Pre-Defined Actions 
     *
     */
public class PredefAction{
	    	/**
	    	 * Action Constants
	    	 */
			public static final String STR_ACTION_LOGIN="Sign In";
			/**
			 * PredefAction, Images and Message are inner rather than static nested classes, yet
			 * their fields are compile-time constants, so
			 * ConstantString.PredefAction.STR_ACTION_SAVE can be read without any ConstantString
			 * instance.
			 */
			public static final String STR_ACTION_CHANGEPWD="Change Password";
			public static final String STR_ACTION_RESETPWD="Reset Password";
			public static final String STR_ACTION_EMAILMEMYPASSWORD="Email Me My Password";
			public static final String STR_ACTION_OPEN="Open";
			public static final String STR_ACTION_SAVE="Save";
			public static final String STR_ACTION_NEW="New";
			public static final String STR_ACTION_CANCEL="Cancel";
			public static final String STR_ACTION_DELETE="Delete";
			public static final String STR_ACTION_ZENDESKCHAT="Renvolia Support";
			public static final String STR_ACTION_SINGLESIGNONAPS = "Log In using AAN credentials";
			public static final String STR_ACTION_CLEARSINGLESIGNONAPS = "Clear AAN credentials";
}
	
/**
 * Being an inner class, Images relies on its fields staying compile-time constants; a computed
 * static field like Misc.PUSH_NOTIF_KEY is legal on every Java level only in a static nested class
 * such as Misc.
 */
public class Images{	
	public static final String MESSAGE="message.png";
	public static final String PROGRAM="program.png"; 
	public static final String ANNOUNCEMENTS="announcements.png";
	public static final String ANNOUNCEMENTS1="announcements1.jpg";
	public static final String AGENDA="agenda.png"; 
	public static final String SCHEDULE="schedule.png"; 
	public static final String MYSTUFFS="mystuffs.png"; 
	public static final String SEARCH="search.png";
	/**
	 * Same file as SEARCH, so giving one of the two constants a different image means giving it a
	 * different file name.
	 */
	public static final String SEARCH_ICON="search.png";
	public static final String NOTIFY_IMAGE = "notification.png";
	public static final String PROFILE = "profile.png";
	public static final String EXHIBITORS="exhibitors.png";
	public static final String EXHIBITS="exhibits.png";
	
	public static final String INFO="info.png";
	public static final String ATTENDEES="attendees.png";
	public static final String MAP="map.png";
	
	public static final String LEADS="leads.png";
	/**
	 * Unlike the other entries this value has no file extension, so it is not a file name in the
	 * same form as its neighbours.
	 */
	public static final String PULLTOREFRESH="ic_pulltorefresh_arrow";
	public static final String WHITE="white.png";
	public static final String MENU1="menu1.png";
	public static final String MENU1_1="menu1_1.png";
	public static final String MENU1_2="menu1_2.png";
	public static final String MENU1_3="menu1_3.png";
	public static final String MENU1_4="menu1_4.png";
	public static final String MENU2="menu2.png";
	public static final String MENU3="menu3.png";
	public static final String MENU4="menu4.png";
	public static final String MENU5="menu5.png";
	public static final String MENU6="menu6.png";
	public static final String MENU6_1="menu6_1.png";
	public static final String MENU6_2="menu6_2.png";
	public static final String MENU6_3="menu6_3.png";
	public static final String MENU6_4="menu6_4.png";
	public static final String APPT = "appointments.png";
	public static final String SURVEY = "survey.png";
	public static final String POLL = "poll.png";
	public static final String POLLS = "polls.png";
	public static final String ADVANCED_SEARCH = "searchdark.png";
	
	public static final String APPTFORME = "apptsforme.png";
	public static final String APPTBYME = "apptsbyme.png";

	public static final String menuitem_background_unselected = "list_selector_background_disabled.png";
	public static final String welcome_image = "welcome_image.png";
	public static final String BULLET = "bullet.png";
	/**
	 * The extension is uppercase, as in APP_ICON_TRANSPARENT; where file lookup is case-sensitive,
	 * the stored file must be named with the same case.
	 */
	public static final String APP_ICON = "app_icon.PNG";
	public static final String APP_ICON_TRANSPARENT = "app_icon_transparent.PNG";
	public static final String HEADER_IMAGE = "header.png";
	public static final String RENVOLIA_SPLASH = "splash.png";
	
	public static final String RENVOLIA_USER = "user1.jpg";
	
	public static final String RENVOLIA_LOGO = "bravuralogo.png";
	public static final String GENERAL = "general.png";
	public static final String TWITTER = "twitter.png";
	public static final String MYMEETING = "mymeeting.png";
	public static final String RESSHOWCASE = "resshowcase.png";
	public static final String MESSAGES = "messages.jpg";

	// APPOINTMENT SCREENS
	public static final String MSCAN = "mscan.png";
	public static final String REJECTEDAPPTS = "rejectedappts.png";
	public static final String CANCELLEDAPPTS = "cancelledappts.png";
	public static final String SCHEDULEDAPPTS = "scheduledappts.png";
	public static final String SCAN = "scan.png";
	
	public static final String DEFAULT_AD = "sponsor.png"	;
	public static final String DEFAULT_AD2 = "samplesponsor2.png"	;
	
	public static final String SYNC_IMAGE = "update.png"	;
	public static final String SYNC_IN_PROGRESS = "syncing.png";
	public static final String HOME_IMAGE = "addhome.png"	;
	public static final String SIDE_MENU_DARK_IMAGE = "sidemenudark.png"	;
	public static final String SYNC_DARK_IMAGE = "updatedark.png";
	public static final String HOME_DARK_IMAGE = "addhomedark.png";

}

/**
 * Messages shown to the user 
 */
public class Message{
	//Generic Message Constants
	public static final String REQUIRED = "Required";
	public static final String PROPERTYERROR = "Following Field(s) are invalid.";
	public static final String INVALIDDATA ="Data is not valid.";
	public static final String CANCEL ="Cancel";
	public static final String DISCARDCHANGES ="Discard";
	public static final String UPDATING_CONTENT = "Updating application content.";
	public static final String DOWNLOADING_CONTENT = "Downloading and updating session data, please do not close out of the app. This may take a few moments.";
	public static final String SYNC_CONFIRMATION = "You have chosen to synchronize your device with the latest information on the server. This may take several moments, do you want to continue?";
	public static final String SYNC_REQUIRED = "Please click on refresh icon to synchronize your device.";
	/**
	 * Ends with a space so an appended location reads naturally, e.g. FILE_DOWNLOADED +
	 * "Download/a.pdf" gives "File Downloaded to Download/a.pdf".
	 */
	public static final String FILE_DOWNLOADED = "File Downloaded to ";
	public static final String NO_CONNECTION = "Unable to connect to the server. Please try again when there is network coverage.";
	public static final String SDCARD_NEEDED_FOR_DB = "Could not open Database. Please check if SDCard is present. Exiting application...";
	public static final String SDCARD_TRY_AGAIN  = "Please insert the SDCard and try again.";
	//Constants based on transactions.
	public static final String ADDTODOTOSCHEDULE="Item added to your <STRID_OBJ_TODO_NAME>.";
	public static final String REMOVETODOFROMSCHEDULE="Item removed from your <STRID_OBJ_TODO_NAME>.";
	public static final String ADDTOSCHEDULE="Event added to your schedule.";
	public static final String REMOVEFROMSCHEDULE="Event removed from your schedule.";
	public static final String ADDATTENDEETOSCHEDULE="Attendee added to My Contacts.";
	public static final String REMOVEATTENDEEFROMSCHEDULE="Attendee removed from My Contacts.";
	/**
	 * Holds two tokens, <STRID_OBJ_EXHIBITOR_NAME> and <STRID_OBJ_TODO_NAME>, each left in the
	 * text for the caller to replace.
	 */
	public static final String ADDEXHIBITORTOSCHEDULE="<STRID_OBJ_EXHIBITOR_NAME> added to your <STRID_OBJ_TODO_NAME>.";
	public static final String REMOVEEXHIBITORFROMSCHEDULE="<STRID_OBJ_EXHIBITOR_NAME> removed from your <STRID_OBJ_TODO_NAME>.";
	/**
	 * Same text as SAVENOTES, so the user cannot tell from the message which of the two saves it
	 * reports.
	 */
	public static final String SAVEMYSCHEDULENOTES="Saved Successfully.";
	public static final String SAVENOTES="Saved Successfully.";
	/**
	 * Ends with a colon and no space: appending "x" gives "Now your URL is :x".
	 */
	public static final String URLSETSUCCESSFUL = "Now your URL is :";
	public static final String STR_AUTOSYNCENABLED  =   "Periodic sync enabled.";
	public static final String STR_AUTOSYNCDISABLED  =   "Periodic sync disabled.";
	/**
	 * The embedded \n puts the explanation on a second line wherever newlines are rendered.
	 */
	public static final String IDCOLUMNMISSING = "Unable to perform this action.\nYou have not selected any row OR the selected row does not have an ID associated with it.";
	public static final String RESETSUCCESSFUL = "Reset Successful.";
	public static final String INVALIDUSER = "Invalid user.";
	public static final String INVALIDLOGINDETAILS = "Sorry, unrecognized username or password.";
	public static final String SAVEDISCARDCHANGES = "Changes made.";
	public static final String CREATEBEFOREACTION = "Please create the instance before performing this action.";
	public static final String SAVEBEFOREACTION = "Please click save before performing this action.";
	public static final String SAVEBRIDGEAPPOINTMENTNOTES="Saved Successfully";
	public static final String INVALIDLEADID="Please enter a valid Registration ID.";
	public static final String INVALIDLOOKUP="Please enter a valid name.";
	//Layout Messages (STR_*)
	public static final String STR_INSTANCE_SAVED  =   "Saved successfully.";//Saved Successfully message
	public static final String STR_INSTANCE_CREATED  =   "Item created successfully.";//Created Successfully message

	public static final String STR_UPLOADED  =   "Uploaded.";//Uploaded message
	public static final String STR_SAVED  =   "Saved.";//Saved message

	public static final String STR_GENERALERROR   =   "An error occured.";//Generic error message display
	public static final String STR_INVALID_QRCODE   =   "Unable to retrieve information. Please check the code you are scanning.";
	public static final String STR_BARCODE_SCAN_ERROR   =   "Error encountered during the scan. Please check the code you are scanning or install the Barcode Scanner Application or use the Lookup Exhibitor function.";
	public static final String STR_FILESAVED  =   "File saved in Acme folder.";//Message displayed while saving the file to the SDCard.
	public static final String STR_IMAGE_LOAD_FAILED  =   "Could not get the bytecodes for the image.";//Message displayed when the image loading fails.
	public static final String LAYOUT_LOAD_FAILED  =   "Could not load the screen.";//Message displayed when the layout loading fails.
	public static final String STR_INSTANCEDATAINVALID   =   "Invalid instance data.";//Instance Data is invalid.
	public static final String STR_WAIT   =   "please wait...";//Please wait message displayed while loading the records from the server
	public static final String STR_SETTINGS_EXPLANATION   =   "Select Sync now to update to the most current session data.";//Message displayed in Settings screen.
	/**
	 * Names a menu path in its wording; nothing ties that wording to the menu, so a renamed menu
	 * item has to be updated here by hand.
	 */
	public static final String STR_SYNC_CONFIRMATION_AT_LAUNCH   =   "Syncing your session data provides you with the most updated meeting content. You can sync now or later by going to My Profile Settings in the top right menu. Due to data volume, we recommend being connected to Wi-Fi.";//Confirmation message before starting the sync and download process
	public static final String STR_MAPS_EXPLANATION   =   "Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.";//Message displayed in Maps screen. Explaining about the Direction and Location options
	public static final String STR_REQUIRED_FIELDS   =   "Following fields are required:";//Prefix for required properties in a layout
	public static final String STR_ERROR_INVALIDMASTER   =   "Invalid master layout.";//Error message when there is no children defined for a Master Layout
	public static final String STR_THANK_FOR_FEEDBACK     =   "Thank you for your feedback.";
	public static final String STR_FEEDBACK_ERROR     =   "Your feedback couldn't be submitted now. Please try again later.";
	public static final String STR_CHOOSE_RESPONSE     =   "Please select a response before you proceed.";
	/**
	 * The 500 is wording only: nothing in this class links it to a length check, so changing the
	 * limit and changing this text are separate edits.
	 */
	public static final String STR_COMMENT_LENGTH_ERROR     =   "Comment should not exceed 500 character.";
	public static final String STR_LIVEPOLL_VOTED     =   "You have already responded to this question. Thank you for your vote!";

	/**
	 * Ends without a space or question mark, so the caller supplies both, e.g. STR_CONFIRMATION +
	 * " Delete?" gives "Are you sure you want to Delete?".
	 */
	public static final String STR_CONFIRMATION     =     "Are you sure you want to";   
	public static final String STR_STOP_INSEQUENCE    =     "You cannot complete this stop until all previous stops are completed.";
	public static final String STR_ERROR_STOPCHECK    =     "Stop record check failed.";
	public static final String STR_ERROR_AGENDACHECK    =     "Agenda record check failed.";
	public static final String STR_ERROR_LEADATTENDEECHECK    =     "Attendee record check failed.";
	public static final String STR_ERROR_EXHIBITORBOOTHCHECK    =     "Exhibitor record check failed.";
	public static final String STR_ERROR_LEADCREATION =     "Lead creation failed.";
	public static final String STR_ERROR_LEADCHECK =     "Lead record check failed.";
	/**
	 * Same text as STR_ERROR_LEADATTENDEECHECK, so the shown message does not reveal whether the
	 * stop check or the lead check failed.
	 */
	public static final String STR_ERROR_STOPATTENDEECHECK    =     "Attendee record check failed.";
	public static final String STR_ERROR_STOPCREATION    =     "Stop scan failed.";
	public static final String STR_NORECORDSFOUND    =   "No exhibitor found.";//NO Records found in the database.
	public static final String STR_WORKING_OFFLINE =     "You are now working offline."; 
	public static final String STR_WORKING_CONNECTED    =     "You are now working connected.";
	public static final String INVALIDSTOPID   =     "Invalid stop.";
	public static final String INVALIDBOOTHNUMBER   =     "Please enter a valid Booth number.";
	public static final String MESSAGE_ARCHIVE_MSG   =     "Message is archived.";
	public static final String MESSAGE_CAMERA_PERMISSION_DESCRIPTION =     "This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.";
	/**
	 * A single literal: its contact address, the TIP and the menu path all sit in this text, so
	 * renamed menu labels leave it as written.
	 */
	public static final String MESSAGE_LEAD_NO_PENDING_LICENCE   =     "Sorry! We could not set you up as a leads user, most likely the maximum number of LEADS licenses purchased for your booth have all been used. Please contact your exhibitor/booth's primary contact to change or re-assign leads users or to purchase additional licenses. If you think you still have licenses or have any additional questions, email us at support@acme.example and provide the event name, booth number and a phone number where we can reach you. TIP: Tap on the menu on the top right, Select Sync App Data, Sync Now, OK and see if that resolves the issue before you contact us.";
	public static final String MESSAGE_ERROR_LEAD_INVALID_NAME   =     "Please enter a valid Name.";
	public static final String MESSAGE_ERROR_LEAD_INVALID_ATTENDEE   =     "Invalid Attendee.";
	/**
	 * The \n\n leaves a blank line before the last sentence when newlines are rendered.
	 */
	public static final String MESSAGE_FAILED_TO_DOWNLOAD_DB   =     "There was an error getting the latest data due to network connectivity. We recommend you re-load the app again. If problem persists, please contact support@acme.example.\n\nYou can continue to use the app without the latest data.";
	public static final String MESSAGE_DEVICE_NOT_AUTHORIZED_FOR_PURCHASE =     "Your device is not authorized to make purchases.";
	public static final String MESSAGE_THANKYOU_FOR_PURCHASE   =     "Thank you for your purchase. You may now select 'View the Dogs' to view your pet.";
	public static final String MESSAGE_PRESENTER_ADDED_TO_SCHEDULE   =     "Presenter added to your schedule.";
	public static final String MESSAGE_PRESENTER_REMOVED_FROM_SCHEDULE   =     "Presenter removed from your schedule.";
	public static final String MESSAGE_PRESENTER_ADDED_TO_FAV   =     "Presenter added to your favorites.";
	public static final String MESSAGE_PRESENTER_REMOVED_FROM_FAV   =     "Presenter removed from your favorites.";
	public static final String MESSAGE_PRESENTER_FAV_NOTES_SAVED   =     "Notes saved successfully.";
	public static final String MESSAGE_CAL_SYNC_ENABLED   =    "Calendar sync enabled.";
	public static final String MESSAGE_CAL_SYNC_DISABLED   =    "Calendar sync disabled.";
	/**
	 * A String.format pattern with seven %s slots. With arguments a to g it yields abcde---Do not
	 * modify anything below---f***g***. Fewer than seven arguments throw
	 * MissingFormatArgumentException.
	 */
	public static final String CALENDAR_OBJECTINFO   =    "%s%s%s%s%s---Do not modify anything below---%s***%s***";
	public static final String EMPTY_EMAIL_FIELD   =    "Please provide email address";
	public static final String MESSAGE_SAVE_ATTENDEE_TRACKS   =    "Saved successfully. Please navigate to Suggested Sessions.";
	public static final String SHOW_SESSIONS_OF_SAME_TRACK   =    "Would like to see more sessions similar to this?";
	public static final String MESSAGE_FLOORPLAN_DOWNLOAD   =    "The map is being downloaded for first time use, please try again after a few moments. Thank you.";
	public static final String STR_CHANGE_PASSWORD_SUCCESS   =    "Password changed successfully.";
	public static final String STR_CHANGE_PASSWORD_FAILED   =    "Failed to change password.";
	public static final String LOGOUT_CANNOT_LOGOUT   =    "Some data in your device is not synced to the server. Please try again later.";
	public static final String LOGOUT_CONFIRMATION   =    "You will now be logged out. Select continue to Log Out.";
	/**
	 * Same text as MESSAGE_CAMERA_PERMISSION_DESCRIPTION; the two are separate constants, so
	 * editing one leaves the other as it is.
	 */
	public static final String MESSAGE_CAMERA_PERMISSION_NOT_GRANTED =     "This app requires permission to access the Camera for this function. Please grant access by navigating to Settings>App>Permissions.";
	public static final String MESSAGE_BEFORE_STORAGE_PERMISSION =     "This app installs on your device\u2019s storage to install. It will therefore prompt you for access to storage. Please allow access. We do not access other files on your storage, such as photos and media.";
	public static final String MESSAGE_APP_LAUNCH_PERMISSION_NOT_GRANTED =     "This permission is required for the app to function. Please restart the app and select Allow to use the app.";
	public static final String MESSAGE_EXTERNAL_STORAGE_PERMISSION_NOT_GRANTED =     "This app requires permission to access the External storage for this function. Please grant access by navigating to Settings>App>Permissions.";
	public static final String MESSAGE_READ_PHONE_STATE_PERMISSION_NOT_GRANTED =     "This app requires permission to access the Phone for this function. Please grant access by navigating to Settings>App>Permissions.";
	
	public static final String STR_MAPSDLG_TITLE = "Map Options";
	public static final String STR_SETTINGSDLG_TITLE = "Session Data Sync";
	/**
	 * Starts with a newline so it can be appended to another message and land on its own line.
	 */
	public static final String STR_RELAUNCH_APPLICATION = "\nPlease open the application again.";
	public static final String STR_NO_INFO = "No information available.";
	public static final String STR_MESSAGECOMPOSED = "Email composed.";
	public static final String STR_NOMESSAGECOMPOSED = "No data to send.";
	public static final String STR_CONFIRM_DISCARD = "This action will ignore all the changes made. Do you want to continue?";
	public static final String STR_UNIQUEPROPERTYFAILURE =     "Unique field.";
	
	/**
	 * Contains HTML (a <br/> and a mailto link), so it reads as intended only in a view that
	 * renders HTML; as plain text the tags show literally.
	 */
	public static final String STR_LEADS_LOGIN_HINT =     "Login using the email address designated as a leads user. To use the Leads feature, your booth should have Leads purchased using the Exhibitor Service Portal and your email address should be configured as a Leads User.<br/>Questions? Contact us at <a href=\"mailto:support@acme.example\">support@acme.example</a>.";
	
	public static final String STR_OFFLINE_MODE     =   "Please disable offline mode and try again.";
	/**
	 * Short texts, one per kind of validation failure; none names the field, so a caller that
	 * reports a field adds its name itself.
	 */
	public static final String STR_FORMATPROPERTYFAILURE     =   "Format failure.";
	public static final String STR_MANDATORYPROPERTYFAILURE   =   "Mandatory field.";
	public static final String STR_PROPERTYSIZEFAILURE   =   "Exceeds the length.";
	public static final String STR_OUTOFENUMPROPERTYFAILURE   =   "Invalid selection.";
	public static final String STR_OUTOFRANGEPROPERTYFAILURE   =   "Out of range.";
	public static final String STR_PATTERNPROPERTYFAILURE   =   "Pattern failure.";
	
	public static final String STR_SAVE_FAILED   =   "Save failed.";
	public static final String STR_LOAD_DATA_FAILED = "Failed to load data.";
	
	public static final String STR_LOADING = "Loading...";
	public static final String STR_NO_MORE_DATA = "No more data.";
	public static final String STR_LOGIN_FAILED     =   "Login failed.";
	public static final String STR_MORE = "Show more...";
	public static final String STR_PASSWORDMISMATCHFAILURE   =   "Passwords do not match.";
	public static final String STR_NEWPASSWORDVALUEFAILURE   =   "New password should be different from old password.";
	public static final String STR_SESSION_TICKETED_MSG    =     "Attendee does not have a valid ticket for this session.";
	public static final String STR_UNABLE_TO_CHECKIN_MSG    =     "Attendees are not allowed to check in for concurrent sessions.";
	public static final String STR_NODATA   =   "No data to save.";
	public static final String STR_NO_ROW_SELECTED   =   "Please select at least one record.";
	public static final String STR_ERROR_NO_INTERNET    =     "Please check your internet connection and try again.";
}

public static class CameraCode{
	public static final String SCANMODE = "SCAN_MODE";
	public static final String SCANRESULT = "SCAN_RESULT";
	public static final String SCANRESULTFORMAT = "SCAN_RESULT_FORMAT";
	public static final String QRCODE = "QR_CODE";
	public static final String QRCODEMODE = "QR_CODE_MODE";
	/**
	 * Ends with a colon; taking the text after this marker leaves the value, e.g. EMAIL:value
	 * gives value.
	 */
	public static final String EMAILDELIM = "EMAIL:";
	/**
	 * Ends just before the value of the l query parameter, so the text after this marker is that
	 * value, e.g. x/ResolveExhibitor.aspx?l=42 gives 42.
	 */
	public static final String EXHIBITORDELIM = "ResolveExhibitor.aspx?l=";
}
public static class Misc {
	public static final String TO_BE_DOWNLOADED = "To be downloaded";
	/**
	 * Built by concatenation and fixed once Misc is initialised: an STR_URL of abc gives
	 * abc_PNKey, and a later change to ConfigStrings.STR_URL does not alter it.
	 */
	public static final String PUSH_NOTIF_KEY = ConfigStrings.STR_URL + "_PNKey";
	/**
	 * The # marks are part of the value, so text matched against it has to contain #Presenter
	 * Name# with both marks.
	 */
	public static String AUTHOR_SURVEY_KEY = "#Presenter Name#";
	/**
	 * From here on the Misc fields are non-final, so unlike PUSH_NOTIF_KEY any code can reassign
	 * them.
	 */
	public static String Reset_PN_COUNT = "ResetPNCount";
	public static String PN_EVS = "evsdict";
	public static String PN_REGID = "PNRegId";
	public static String APS_SSO_CONFIGURATION = "APS_SSO_CONFIG";
	public static String SELECTED_PN = "SELECTED_PN";
	public static String ACTIVITY_WALL_NOTIFICATION = "AWN";
	
}	

/**
 * These outer-class fields are non-final and read at run time; they sit outside the nested groups
 * and are reached as ConstantString.OAUTH_CALLBACK_URL and so on.
 */
public static String OAUTH_INTENT_PARAM_LOGOUT = "LOGOUT";
public static String OAUTH_CALLBACK_ACTION = "com.aan.aanconf.HANDLE_AUTHORIZATION_RESPONSE";
public static String OAUTH_CALLBACK_URL = "com.aan.aanconf://auth";

/**
 * Same value as OAUTH_CALLBACK_URL, so a login callback and a logout callback cannot be told apart
 * by address alone.
 */
public static String OAUTH_CALLBACK_URL_LOGOUT = "com.aan.aanconf://auth";
}
