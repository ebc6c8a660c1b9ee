/*
 * Declares the device services the framework reaches through one platform object: logging, network
 * and file transfer, browser, mail, map, camera and video launches, permissions, date handling and
 * image decoding. Network calls return the nested CommResponse, and the image loader treats its
 * errorCode of 0 as success. ConnectStatus pairs a connection flag with a message.
 */
package renvolia.mobile.framework;

import java.util.Date;
import java.util.Vector;

public interface IDevUtil {

	public void WriteError(String tag, String msg);

	public void WriteInfo(String tag, String msg);

	public String getUUID();

	public void showSplash();

	public void emailContent(String filename, String content) throws Exception;

	public void launchBrowser(String url);

	public String getDateTimeString(String spattern, Date dVal);

	public CommResponse uploadFile(String url, String content);

	public CommResponse getImageStream(String url);

	public CommResponse getCommunicationStream(String url, String content);

	public Object getImageFromBytes(byte[] data);

	public void loadMap(String address, int eventId);

	public void launchUrlInBrowser(String url);

	public boolean isTablet();

	public void launchPdfInBrowser(String filename);

	public void launchFileInBrowser(String filename);

	public void getOrientedAds(Vector files, String extension);

	public boolean getAppAnonymousLogin();

	public boolean getappAllowRegister();

	public void showCamera(int cameraType, String entityId, String param);

	public void viewSessionRecording(String fileUrl, int conferenceId, int ceCreditId);

	public Response downloadFile(String file, Object[] arguments, int eventId);

	public Response downloadDocument(String file, Cookie cookie, int eventId);

	public int CompareDates(Date date1, Date date2);

	public boolean getIsStandaloneEventApp();

	public boolean getSkipMasterApp();

	public void openPdf(String pdfFile, int eventId) throws Exception;

	public void saveFile(String path, String filename, String content) throws Exception;

	public String getMIMETypeOfaFile(String fileNamePath);

	public void launchEmailClient(String recipient, String subject,
			String contents);

	public int getMasterEventId() ;

	public String[] stringToWords(String string);

	public int getImageMode();
	
	public Object getBitmap(byte[] data);

	public boolean hasPermission(int reqCode);

	/**
	 * Returns nothing, so any outcome can reach the caller only through done.
	 */
	public void requestPermission(int reqCode, ICallBack done);

	public Object getBitmapResource(String resource);

	public boolean SDCardMounted();

	public void launchVideoPlayer(String videoName);

	public void openPdfFile(String pdfPath);

	public Object decodeByteArray(byte[] data);

	void launchZendeskChat();

	public boolean checkCalendarPermission();

	public String prepareImageUrl(String url);

	public Date parseDate(String date);

	public String safeFileNameForKey(final String key);

		/**
		 * Result of a network call. ImageRequest.getWebData treats errorCode 0 as success, caches
		 * byteContent, and passes errorCode and errorMessage on in its own Response.
		 */
		class CommResponse {
	        public byte[] byteContent;
	        public int errorCode;
	        public String errorMessage;
	        public String content;
	        public String contentType;
	    	/**
	    	 * Rotation in degrees that ImageRequest applies with Matrix.postRotate when it
	    	 * re-encodes a downloaded image for a given size; 0 leaves the image unrotated.
	    	 */
	    	public float changeOrientation;
	    }
	    
	    /**
	     * Connection flag with a message. The constructor sets the flag through setConnected, and
	     * msg has package access with no accessor.
	     */
	    class ConnectStatus
		{
			 String msg;
			 private boolean isConnected;
			 
			 public  ConnectStatus(boolean c, String m)
			 {
				 setConnected(c);
				 msg = m;
			 }
			 
			 public void setConnected(boolean c)
			 {
				 isConnected = c;
			 }
			 
			 public boolean isConnected()
			 {
				 return isConnected;
			 }
		}
	
}
