/*
 * Implements the framework's device-utility interface on Android, so the shared app code reaches
 * HTTP, files, images, intents, permissions and display facts through one object. The network
 * methods use the Apache HTTP client and report failures as error codes on the CommResponse or
 * Response they return, not as exceptions. Downloads write under the app's "others" directory, and
 * a local Download table keeps each file's status so a repeat request can be skipped. Many methods
 * start activities from the app's current activity, and emailContent and saveFile both serialise
 * on one static lock.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.ADDConfirmation;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.ConfigStrings;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ErrorObject;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.FilterRequestLocal;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.FieldValue;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOOpResult;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.Login;

import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ADDUtil implements  IDevUtil{
	
	/**
	 * Shared monitor for emailContent and saveFile, so within this process those two never write
	 * their files at the same time.
	 */
	private static Object lock = new Object();
	
	@Override
	public Object getBitmapResource(String fileResourceName) {
		Object bitmap =null;
		int iResourceId = getResource(fileResourceName);
		if(iResourceId != 0){
			bitmap = BitmapFactory.decodeResource( ADDApp.getTheApp().getActivity().getResources(), iResourceId );
		}
		return bitmap;
	}
	
	/**
	 * This getter and the four after it pass build-time flags from ADDConstants.CustomR straight
	 * through.
	 */
	@Override
	public int getMasterEventId() {
		return ADDConstants.CustomR.id.GetMasterEventID();
	}  

   @Override
	public boolean getAppAnonymousLogin() {
		return ADDConstants.CustomR.id.IsAppAnonymousLogin();
	}

   @Override
public boolean getappAllowRegister() {
	return ADDConstants.CustomR.id.IsappAllowRegister();
}
   
  @Override
public boolean getIsStandaloneEventApp() {
	return ADDConstants.CustomR.id.IsStandaloneEventApp();
}
 @Override
public boolean getSkipMasterApp() {
	return ADDConstants.CustomR.id.SkipMasterApp();
}

@Override
	public CommResponse getCommunicationStream(String url,String content ) {
	CommResponse response = new CommResponse();
	InputStream instream  = null;
		try {
			// A new client is made for each call, so no connection or cookie state carries over
			// between requests.
			HttpClient httpclient = new DefaultHttpClient();  
	        HttpPost httppost = new HttpPost(url);
	        httppost.setEntity(new StringEntity(content,"UTF-8"));
	        httppost.setHeader("User-Agent","bravuramobile");
	        httppost.setHeader("Content-Type", "application/json");
	        httppost.addHeader("Accept-Encoding", "gzip");
	        
	        HttpResponse httpresponse = httpclient.execute(httppost);
            // Reading starts on the raw entity stream, which is swapped below for a gzip-decoding
            // wrapper only when the server reports that it compressed the body.
            instream = httpresponse.getEntity().getContent();
           //Check if the response is compressed
            Header contentEncoding = httpresponse.getFirstHeader("Content-Encoding");
            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                instream = new GZIPInputStream(instream);
            }
            int responseCode = httpresponse.getStatusLine().getStatusCode();
            if(HttpStatus.SC_OK == responseCode){
            	// contentType is filled only on success; error responses leave it unset.
            	response.contentType = httpresponse.getFirstHeader("content-type").getValue();
            	if(httpresponse.getEntity()!=null){
            		byte[] buff = new byte[256];
       		    	ByteArrayOutputStream buffB = new ByteArrayOutputStream();
       		    	int count = 0;
       		    	while (true)
       		    		{
       		    			count = instream.read(buff);
       		    			if (-1 != count)
       		    			{
       		    				// The chunks' bytes are kept and decoded as UTF-8 once at the
       		    				// end, so a multi-byte character split across two chunks stays whole.
       		    				buffB.write(buff,0,count);
       		    			}
       		    			else
       		    				break;
       		    		}
       		    	response.content = new String(buffB.toByteArray(),"UTF-8");
           	}
           }else{
        	   response.errorCode = renvolia.mobile.framework.Error.ERROR_HTTPERROR;
        	   response.errorMessage = Integer.toString(responseCode);
        	   response.content = "";
           }
		}catch(IOException e){
			response.errorCode = renvolia.mobile.framework.Error.ERROR_GENERAL;
			response.errorMessage =  "Unable to connect to the server. Please try again when there is network coverage.";
			response.content =  "Unable to connect to the server. Please try again when there is network coverage.";
		}finally{
			try {
				if (instream != null)instream.close();
			} catch (IOException e) {
			}
		}
		
		return response;
	}
	
	@Override
	public CommResponse uploadFile(String url, String content) {
		CommResponse response = new CommResponse();
		InputStream instream  = null;
			try {
				HttpClient httpclient = new DefaultHttpClient();  
		        HttpPost httppost = new HttpPost(url);
		        httppost.setEntity(new StringEntity(content,"UTF-8"));
		        httppost.setHeader("User-Agent","bravuramobile");
		        httppost.setHeader("Content-Type", "application/json");
		        httppost.addHeader("Accept-Encoding", "gzip");
		        
		        HttpResponse httpresponse = httpclient.execute(httppost);
	            instream = httpresponse.getEntity().getContent();
	           //Check if the response is compressed
	            Header contentEncoding = httpresponse.getFirstHeader("Content-Encoding");
	            if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) {
	                instream = new GZIPInputStream(instream);
	            }
	            int responseCode = httpresponse.getStatusLine().getStatusCode();
	            if(HttpStatus.SC_OK == responseCode){
	            	response.contentType = httpresponse.getFirstHeader("content-type").getValue();
	            	if(httpresponse.getEntity()!=null){
	            		byte[] buff = new byte[256];
	       		    	ByteArrayOutputStream buffB = new ByteArrayOutputStream();
	       		    	int count = 0;
	       		    	while (true)
	       		    		{
	       		    			count = instream.read(buff);
	       		    			if (-1 != count)
	       		    			{
	       		    				buffB.write(buff,0,count);
	       		    			}
	       		    			else
	       		    				break;
	       		    		}
	       		    	response.content = new String(buffB.toByteArray(),"UTF-8");
	           	}
	           }else{
	        	   response.errorCode = renvolia.mobile.framework.Error.ERROR_HTTPERROR;
	        	   response.errorMessage = Integer.toString(responseCode);
	        	   response.content = "";
	           }
			}catch(IOException e){
				response.errorCode = renvolia.mobile.framework.Error.ERROR_GENERAL;
				response.errorMessage =  "Unable to connect to the server. Please try again when there is network coverage.";
				response.content =  "Unable to connect to the server. Please try again when there is network coverage.";
			}finally{
				try {
					if (instream != null)instream.close();
				} catch (IOException e) {
				}
			}
			
			return response;
	}

	@Override
	public CommResponse getImageStream(String url) {
		InputStream in = null;
		CommResponse response = new CommResponse();
		int errorCode = 0;
		String errorMessage = null;
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			
		    HttpResponse getResponse = client.execute(getRequest);
		    final int statusCode = getResponse.getStatusLine().getStatusCode();

		    if (statusCode != HttpStatus.SC_OK) {
		    		errorCode = renvolia.mobile.framework.Error.ERROR_HTTPERROR;
		    		errorMessage = Integer.toString(statusCode);
		             throw new IOException("HTTP response code: " + statusCode);
		    }
		    HttpEntity getResponseEntity = getResponse.getEntity();
		    in = getResponseEntity.getContent();
		    response.contentType = getResponse.getFirstHeader("content-type").getValue();
		    
		    BufferedInputStream is = new BufferedInputStream(in);
		    ByteArrayOutputStream byteStream = new ByteArrayOutputStream(100);
		    // Reads one byte at a time from the buffered wrapper, so the network stream is still
		    // read in larger chunks.
		    for (int b; (b = is.read()) != -1;) {
		    	 byteStream.write(b);
		    }
		    byte[] ret = byteStream.toByteArray();
		    response.changeOrientation = getRotation(ret);
		    if( ret == null){
		    	errorCode = renvolia.mobile.framework.Error.ERROR_NOIMAGEBYTECODES;
				errorMessage = "Could not get the bytecodes for the image.";
		    }
		    response.byteContent = ret;
		} catch (Exception e) {
			errorCode = renvolia.mobile.framework.Error.ERROR_GENERAL;
			errorMessage = e.toString();
		}finally {
		    try {
		        if (in != null) {
		            in.close();
		        }
		    } catch (IOException e) {}
		}
		response.errorCode = errorCode;
		response.errorMessage = errorMessage;
		return response;
	}
	
	/**
	 * Maps the EXIF orientation tag to 90, 180 or 270. Normal, mirrored or missing values, and any
	 * failure to read the tag, all give 0.
	 */
	private float getRotation(byte[] bytes){
		float rotationDegree = 0; // default
		InputStream is = new ByteArrayInputStream(bytes);
		try{		
			ExifInterface exif = new ExifInterface(is);			
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);			
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					rotationDegree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					rotationDegree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					rotationDegree = 270;
					break;
			}
		}
		catch (Exception e){
			e.printStackTrace();
		} finally{
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		return rotationDegree;
	}
	@Override
	public String[] stringToWords(String line) {
		// An empty line gives an empty array, and two spaces in a row give an empty word between
		// them.
		return TextUtils.split(line, " ");
		
	}
	
	/**
	 * Turns a file name into a drawable resource id by dropping the text from the last dot, e.g.
	 * "logo.png" looks up drawable "logo". An unknown name gives 0.
	 */
	public static int  getResource(String filename){
	 	 int lastIndexDot = filename.lastIndexOf('.');
	 	 String fileId = filename;
	 	 if(lastIndexDot != -1){
	 		 fileId = filename.substring(0,lastIndexDot);
	 	 }
		 int id = ADDApp.getTheApp().getResources().getIdentifier( fileId,  "drawable",
		                      ADDApp.getTheApp().getPackageName());
		  
		 if(id > 0) return id;
		 else return 0;
		
	}
	   
	/**
	 * Logs only in test builds, and skips a null message; WriteError below follows the same rule
	 * at error level.
	 */
	@Override
	public void WriteInfo(String logTag, String logMessage) {
			if( ADDConstants.CustomR.string.test_Build()){
				if(logMessage != null) Log.i(logTag, logMessage);
			}
	}

	@Override
	 public void WriteError(String logTag, String logMessage) {
		if( ADDConstants.CustomR.string.test_Build()){
			if(logMessage != null) Log.e(logTag, logMessage);
		}
	}

	@Override
	public void showCamera(int cameraId, String title, String tempImageName) {
		Intent intentCamera = new Intent(ADDApp.getTheApp(), ADDCameraViewActivity.class);
		
		intentCamera.putExtra("cameraId", cameraId);
		intentCamera.putExtra("title", title);
		intentCamera.putExtra("path", tempImageName);
		ADDApp.getTheApp().getActivity().startActivity(intentCamera);
	}

	@Override
	public void showSplash() {
		ADDScreenActivity.showProgress("Loading...");
		String adminUploadedSplash[] = hasAdminUploadedSplash();
		
		// hasAdminUploadedSplash leaves every slot null when no usable record was found, so null
		// and empty both mean there is no splash.
		if(adminUploadedSplash[0] == null || adminUploadedSplash[1] == null || 
				adminUploadedSplash[0].equals("") || adminUploadedSplash[1].equals(""))
		  {
			int eventId = Application.getCurrentEventId();
			try {
				Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null,eventId);				
			} 
			catch (RenvoliaException e)
			{
			   RenvoliaException.InnerException(e);
				e.printStackTrace();
			}
			
			return;
		  }
		 
		// The progress shown here is stopped inside the image callback below.
		ADDScreenActivity.showProgress("Loading...");
	
		final int orientation = this.getImageMode();
		
		final String splashImg;
		// getImageMode returns 1 only for portrait, so square (3) and landscape (2) screens both
		// use the landscape image.
		if(orientation == 1) // portrait
			splashImg = adminUploadedSplash[0];
		else
			splashImg = adminUploadedSplash[1];

		Cookie cookie = new Cookie("GET_IMAGE", Application.getCurrentEventId());
		ImageMgr.getImage(cookie, splashImg, new INotify() {			
			@Override
			public void Notify(ExecutionContext context, Response response) {
				boolean canStartSplash = true;
				ErrorObject errorObj = response == null ? null : response.getError();
				byte[] imageBytes = null;
				ADDScreenActivity.stopProgress();
				// Only a response without an error has its bytes read; otherwise the home layout
				// is loaded below.
				if(errorObj != null && errorObj.getErrorCode() == 0){
					imageBytes = (byte[])response.getRetObject();
				}
				// An empty byte array counts the same as no image.
				if(imageBytes == null || imageBytes.length == 0)
					canStartSplash = false;
				if(canStartSplash){
					Intent intentSplash = new Intent(ADDApp.getTheApp(), ADDSplashScreen.class);
					intentSplash.putExtra("splash", splashImg);
					// Slot 2 holds the background colour and slot 3 the embed URL, as filled by
					// hasAdminUploadedSplash.
					intentSplash.putExtra("splashBG", adminUploadedSplash[2]);
					intentSplash.putExtra("orientation", orientation);
					intentSplash.putExtra("selectedEventId", Application.getCurrentEventId());
					intentSplash.putExtra("splashEmbedURL", adminUploadedSplash[3]);//Embed URL
					ADDApp.getTheApp().getActivity().startActivity(intentSplash);
				}else{
					int eventId = Application.getCurrentEventId();
					try {
					
						Application.getTheLM().Load(Application.getHomeLayoutId(eventId), null,eventId);
					} 
					catch (RenvoliaException e)
					{
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Runs a local filter for the current event with one null argument and reads splash fields
	 * from the first record's property list. Positions 6 to 9 are taken as the portrait URL,
	 * landscape URL, background colour and embed URL. The returned array of four stays all null
	 * unless both image URLs are non-empty, and any exception is swallowed, which also leaves it
	 * all null.
	 */
	public String[] hasAdminUploadedSplash() {
		String selectedEventSplashLandscapeImgUrl = "";
		String selectedEventSplashPortraitImgUrl = "";
		String selectedEventSplashBgColor = "";
		String selectedEventSplashEmbedUrl = "";
		Vector args = new Vector();
		String splashDetails[] =new String[4];
		try{
			args.addElement(null);
			
			int filterId = 12004687;
			DAOInstanceData retInstance = FilterRequestLocal.RunFilter( filterId, args, Application.getCurrentEventId() );
			if(retInstance.RecordList.size() >= 1 || retInstance.RecordList!=null){
				DAOInstanceData instanceData = (DAOInstanceData)retInstance.RecordList.elementAt(0);
				if(instanceData.DataList.size() >= 9){
					selectedEventSplashPortraitImgUrl = ((DAOPropertyData)instanceData.DataList.elementAt(6)).Value;
					selectedEventSplashLandscapeImgUrl = ((DAOPropertyData)instanceData.DataList.elementAt(7)).Value;
					selectedEventSplashBgColor = ((DAOPropertyData)instanceData.DataList.elementAt(8)).Value;
					selectedEventSplashEmbedUrl = ((DAOPropertyData)instanceData.DataList.elementAt(9)).Value;
					if(selectedEventSplashLandscapeImgUrl != null && selectedEventSplashPortraitImgUrl != null && 
							!selectedEventSplashLandscapeImgUrl.equals("") && !selectedEventSplashPortraitImgUrl.equals("")){
						splashDetails[0] = selectedEventSplashPortraitImgUrl;
						splashDetails[1] = selectedEventSplashLandscapeImgUrl;
						if(splashDetails[0] != null && !splashDetails[0].equals("")){
							splashDetails[2] = selectedEventSplashBgColor;
						}else{
							splashDetails[2] = "#FFFFFF";
						}
						splashDetails[3] = selectedEventSplashEmbedUrl;
					}
					
				}
			}
		}catch(Exception e){
			
		}
		
		return splashDetails;
	}

	@Override
	public String getDateTimeString(String formatStr,Date dateTime){
		SimpleDateFormat formatter = new SimpleDateFormat(formatStr);
	    return formatter.format(dateTime);
	}
	  /**
	   * Enlarges a bitmap to fit 60% of the screen, keeping its aspect ratio. The source is
	   * returned unchanged if it is already larger than that box in either direction, and any
	   * failure returns null. Example: on a 1080x1920 portrait screen the box is 648x1152, so a
	   * 200x200 code scales by 3.24 to 648x648.
	   */
	  public static Bitmap ScaleQRCode(Bitmap source_img)
	  {
		  try
		  {
		
		  int fixedWidth = 60;// 60% of screen width
		  int fixedHeight = 60;// 60% of screen height
		  Bitmap scaledBitmap = null;
		  DisplayMetrics dm = new DisplayMetrics();
		  ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		  int width = dm.widthPixels;
		  int height = dm.heightPixels;
		  
		  boolean isHorizontal = width > height ? true : false;
		  width = (fixedWidth*width)/100;
		  height = ((fixedHeight*height)/100);
		  if(width < source_img.getWidth() ||  height < source_img.getHeight())
			  return source_img;
		  float widthPerc = (float) width;
		  widthPerc = widthPerc/(float)source_img.getWidth();
		  float imgHeight = source_img.getHeight()*widthPerc;
		  float imgWidth = (float) width;
		  float heightPerc;
		  // On a landscape screen the height bound decides instead: a 1920x1080 screen gives a
		  // 1152x648 box, and a 200x200 image scales by 648/200 to 648x648.
		  if(isHorizontal){
			  heightPerc = (float)height/(float)source_img.getHeight();
			  imgHeight = (float)height;
			  imgWidth = heightPerc * (float)source_img.getWidth();
		  }
		  scaledBitmap = Bitmap.createBitmap( (int)imgWidth, (int)imgHeight, Bitmap.Config.ARGB_8888 );
		  float ratioX = (imgWidth / (float)source_img.getWidth());
		  float ratioY = (imgHeight / (float)source_img.getHeight());
		  
		 
	     
	      // The canvas matrix scales from the origin, so drawing the source at 0,0 fills the new
	      // bitmap; the filter flag smooths the enlarged pixels.
	      Matrix matrix = new Matrix();
	      matrix.setScale(ratioX, ratioY, 0, 0);
	      
	 
	      Canvas canvas = new Canvas(scaledBitmap);
	      canvas.setMatrix(matrix);
	      canvas.drawBitmap(source_img, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
	 
	  
	      return scaledBitmap;
		  }catch(Exception e){
			  
		  }
		  return null;
	  }
	 
	 /**
	  * Stretches the bitmap to the given size in dp, converted to pixels through the device info,
	  * without keeping its aspect ratio. A zero width or height, or any failure, returns null. The
	  * first reads of the source size are replaced at once by the converted targets.
	  */
	 public static Bitmap Scale(Bitmap source_img, int fixedWidth, int fixedHeight){
		  if((fixedWidth == 0 )|| (fixedHeight == 0)){
			  return null;
		  }
		  else{
			  try{
				  int width = source_img.getWidth();
				  int height = source_img.getHeight();
				  width = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(fixedWidth));
				  height = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(fixedHeight));
				  Matrix matx = new Matrix();
				  matx.postScale((((float)width)/source_img.getWidth()),(((float)height)/source_img.getHeight()));
				  Bitmap scaledBitmap = Bitmap.createBitmap(source_img, 0, 0, source_img.getWidth(), source_img.getHeight(), matx, true);
				  return scaledBitmap;
			  }catch(Exception e){
				  
			  }
		  }
		  return null;
	  }
	  /**
	   * Scales both axes by one factor so the width becomes fixedWidth dp in pixels. For example,
	   * if 100 dp is 200 px and the source is 400x300, the factor is 0.5 and the result is
	   * 200x150. Zero or any failure gives null.
	   */
	  public static Bitmap ScaleByWidth(Bitmap source_img, int fixedWidth){
		  if(fixedWidth == 0){
			  return null;
		  }
		  else{
			try{
				  int width = source_img.getWidth();
				  width = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(fixedWidth));
				  float scale = (float) width;
				  scale = scale/(float)source_img.getWidth();
				  Matrix matx = new Matrix();
				  matx.postScale(scale,scale);
				  Bitmap scaledBitmap = Bitmap.createBitmap(source_img, 0, 0, source_img.getWidth(), source_img.getHeight(), matx, true);
				  return scaledBitmap;
			  }catch(Exception e){
				  
			  }
		  }
		return null;
	  }
	  /**
	   * Height counterpart of ScaleByWidth: one factor on both axes makes the height fixedheight
	   * dp in pixels. Zero or any failure gives null.
	   */
	  public static Bitmap ScaleByHeight(Bitmap source_img, int fixedheight){
		  if(fixedheight == 0){
			  return null;
		  }
		  else{
			  try{
				  int height = source_img.getHeight();
				  height = (((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(fixedheight));
				  float scale = (float) height;
				  scale = scale/(float)source_img.getHeight();
				  Matrix matx = new Matrix();
				  matx.postScale(scale,scale);
				  Bitmap scaledBitmap = Bitmap.createBitmap(source_img, 0, 0, source_img.getWidth(), source_img.getHeight(), matx, true);
				  return scaledBitmap;
			  }catch(Exception e){
				  
			  }
		  }
			
		  return null;
	  
	  }


	@Override
	public Response downloadDocument(String source, Cookie cookie, int eventId) {
		 String errorMsg = "";
	        String fullPath = "";
	        int responseCode = -1;
	        InputStream in = null;
	        String contentUri  = (String)cookie.getExtra("contentUri");
	        String fileDirectory = "";
	        String localFileName = (String)cookie.getExtra("localFileName");
	        OutputStream output = null;
	        Response result = null;
	        
	        try{
	        	if(contentUri == null){//check url of the file sent..
	        		// The 0 set here is replaced by -1 in the catch, so these early failures also
	        		// end with -1.
	        		responseCode = 0;
	        		throw new Exception("Invalid URL");
	        	}
	        	if(!isSDCardMounted()){//check sd card availability.
	        		responseCode = 0;
	        		throw new Exception("SDCard could not be found.");
	        	}
	        	fileDirectory = ADDConstants.Path.getPathForOthers(null);
	        	
	        	File dir = new File (fileDirectory);
		         if (!dir.exists()){
		             dir.mkdirs();
		         }
		         fullPath = new File(dir, localFileName).getPath();
		         // Canonical paths are compared, so a name such as "../x" that would land outside
		         // dir throws before any network call.
		         checkInsideDirectory(dir, fullPath);
	                
	                //create connection with the destination url.
	                HttpClient client = new DefaultHttpClient();  	    	        
	    	        HttpGet request = new HttpGet(contentUri);
	    	        
	    	        HttpResponse httpresponse = client.execute(request);
	    	        responseCode = httpresponse.getStatusLine().getStatusCode();
	    	        if(HttpStatus.SC_OK == responseCode){
		                HttpEntity entity = httpresponse.getEntity();
	    	        	in = entity.getContent();
		                output = null;
		                ByteArrayOutputStream os = new ByteArrayOutputStream();
		                byte[] buffer = new byte[1024];
		                int len;
		                while ((len = in.read(buffer)) != -1) {
		                    os.write(buffer, 0, len);
		                }
		                byte[] bytes = os.toByteArray();
		                String contenttype = entity.getContentType().getValue();
		                if(contenttype.equals("application/pdf") || contenttype.equals("application/jpg")|| contenttype.equals("application/jpeg")
		                  ||contenttype.equals("application/png") ||contenttype.equals("image/jpg") || contenttype.equals("image/jpeg") ||
		                  contenttype.equals("image/png") ||contenttype.equals("image/svg+xml") ){//check if the entity is an accepted document type
			                // The file is created only after the whole body has been read and its
			                // type accepted, so a rejected download leaves no file behind.
			                output = new FileOutputStream(new File(fullPath));
		                	output.write(bytes);
		                	responseCode = 0;
		                	
		                }else{ // dont write; throw exception
		                	// The empty message means an unaccepted type reaches the caller with
		                	// empty error text.
		                	throw new Exception("");
		                }
	    	        }else{
		        		errorMsg = "HTTP error occured";
		        		throw new IOException("HTTP response code: " + responseCode);
		        	 }
	        	}catch (Exception e){
	        		errorMsg = e.getMessage();
	        		responseCode = -1;
	        		RenvoliaException.InnerException(e);
		    	}finally {
		             try {
		                 if (in != null) {
		                     in.close();
		                 }
		                 if(output != null){
		                	 output.close();
		                 }		                                 	        
		                 result = writeResponse(responseCode, errorMsg, responseCode, eventId);
		             } catch (IOException e) {
		                 result = null;
		                 RenvoliaException.InnerException(e);
		             }
		         }
		    
		       
	    // Only a success attaches the code 0 as the return object.
	    if(responseCode == 0){
	         result.setRetObject(responseCode);//set result object / return code
	    }
	    return result;
	}

	
	@Override
	public Response downloadFile(String source,Object[] arguments, int eventId) {
		 String errorMsg = "";
	        String fullPath = "";
	        int responseCode = 0;
	        InputStream in = null;
	        String contentUri  = (String)arguments[0];
	        String fileDirectory = "";
	        OutputStream output = null;
	        Response result = null;
	        
	        try{
	        	if(contentUri == null){//check url of the file sent..
	        		responseCode = -1;
	        		throw new Exception("Invalid URL");
	        	}
	        	String url_location = Application.getTheConfig().getUrl() + "/downloadfile.aspx?fN="+contentUri;
	        	String fullUrlLoc = url_location + "&token="+Application.getUserToken(eventId);
    			if(!isSDCardMounted()){//check sd card availability.
	        		responseCode = -1;
	        		throw new Exception("SDCard could not be found.");
	        	}
	        	
	        	String localFileName = contentUri.replaceAll("/", "_") + ".pdf";
	        	fileDirectory = ADDConstants.Path.PATH_FOR_OTHER_FILES;
	        	File dir = new File (fileDirectory);
		         if (!dir.exists()){
		             dir.mkdirs();
		         }
		         fullPath = dir+"/"+localFileName;
	             File download_location = new File(fullPath);  
	             String localPath = download_location.getPath();
	             // When this returns false no request is made and the outer finally builds a
	             // Response with code 0 and an empty message, the values set at the top.
	             if(shouldDownloadFile(contentUri,download_location,eventId)){		                
		                //create connection with the destination url.
            	    	
	            	  try{
		            	  	// Writing status 1 before the request makes shouldDownloadFile refuse
		            	  	// a second download of the same file in the meantime; the active
		            	  	// layout is refreshed right after.
		            	  	updateFileDownloadStatus(contentUri,localPath,"1",eventId);
							Application.getTheLM().setRefreshLayout(true);
							Application.getTheLM().refreshLayout(null);
							DefaultHttpClient httpClient = new DefaultHttpClient();
							HttpGet request = new HttpGet(fullUrlLoc);
		           	        HttpResponse httpresponse = httpClient.execute(request);
			        	    responseCode = httpresponse.getStatusLine().getStatusCode();
							if(HttpStatus.SC_OK == responseCode){
	                	                HttpEntity entity = httpresponse.getEntity();
						                in = entity.getContent();
						                output = null;
						                errorMsg = "";
						               
					                ByteArrayOutputStream os = new ByteArrayOutputStream();
					                byte[] buffer = new byte[1024];
					                int len;
					                while ((len = in.read(buffer)) != -1) {
					                    os.write(buffer, 0, len);
					                }
					                byte[] bytes = os.toByteArray();
					                String contenttype = entity.getContentType().getValue();
					                // Only application/pdf is saved; any other body is read as
					                // text to detect a rejected login.
					                if(contenttype.equals("application/pdf")){//check if the entity is valid pdf
					                	output = new FileOutputStream(download_location);
					                	responseCode = 0;
					                	output.write(bytes);
					                	updateFileDownloadStatus(contentUri,download_location.getPath(),"2",eventId);
					                }else{
						                String str = new String(bytes);
						                // For these two exact messages the user is invalidated and
						                // a back navigation is queued on the app, and the text is
						                // then thrown as the error message.
						                if(str.equals("Sorry, unrecognized username or password.") || str.equals("Invalid user.")){
						                	Login.invalidateUser(eventId);
						                    Application.getTheApp().Enqueue(new Runnable(){
												@Override
												public void run() {
													Application.getTheApp().SimulateBack();
												}
											});
						                }				                
						           	  throw new Exception(str);
						            }
								}else{
					        		errorMsg = "HTTP error occured";
					        		throw new IOException("HTTP response code: " + responseCode);
					        	 }

						}catch (Exception e){
		            	  		// This catch resets the row to 0 with the intended path; the outer
		            	  		// catch does the same with an empty path for failures before the
		            	  		// request.
		            	  		updateFileDownloadStatus(contentUri,download_location.getPath(),"0",eventId);
		            	  		errorMsg = e.getMessage();
		            	  		responseCode = -1;
		            	  		RenvoliaException.InnerException(e);
					    	}finally {
					             try {
					                 if (in != null) {
					                     in.close();
					                 }
					                 if(output != null){
					                	 output.close();
					                 }		                                 	        
					                 // This Response is built again by the outer finally with the
					                 // same code and message, and the outer one is what the method
					                 // returns.
					                 result = writeResponse(responseCode, errorMsg, responseCode, eventId);
					             } catch (IOException e) {
					                 result = null;
					                 RenvoliaException.InnerException(e);
					             }
					         }
	             }

	        	}catch (Exception e){
	        		updateFileDownloadStatus(contentUri,"","0",eventId);
	        		errorMsg = e.getMessage();
	        		responseCode = -1;
	        		RenvoliaException.InnerException(e);
		    	}finally {
		             try {
		                 if (in != null) {
		                     in.close();
		                 }
		                 if(output != null){
		                	 output.close();
		                 }		                                 	        
		                 result = writeResponse(responseCode, errorMsg, responseCode, eventId);
		             } catch (IOException e) {
		                 result = null;
		                 RenvoliaException.InnerException(e);
		             }
		         }
	    return result;
	}

	/**
	 * Wraps responseCode both in an ErrorObject with empty text and in a DAOOpResult that carries
	 * errorMsg.
	 */
	public Response writeResponse(int responseCode, String errorMsg, int retCode, int eventId) {
		Response result;
		 ErrorObject obj = new ErrorObject(responseCode,"");
         DAOOpResult opResult = new DAOOpResult();
         opResult.Error = responseCode;
         opResult.setMessage(errorMsg,eventId);
         result = new Response(obj, opResult);
		return result;
	}
	/**
	 * Reads the cStatus of the first Download row for cUri. Status 1 means a download is under
	 * way, and status 2 with the file present means it is done; both return false. Status 2 with
	 * the file gone resets the row to 0 and allows the download. No row, any other status, or a
	 * failed lookup all return true.
	 */
	public boolean shouldDownloadFile(String cUri,File download_location,int eventId)
   {
   	try{
           DAOInstanceData	existingDownloads = Application.getTheApp().GetDeviceFactory().GetStore(eventId).getRowsForRawSQL(
   					"select cStatus from download where cUri = ? ", new String[]{cUri} );
           if(existingDownloads.RecordList != null && existingDownloads.RecordList.size()!=0){
           	DAOInstanceData instance = (DAOInstanceData)existingDownloads.RecordList.elementAt( 0 );
   	        DAOPropertyData prop = (DAOPropertyData)instance.DataList.elementAt( 0 );
   	        if(prop.Value.equalsIgnoreCase("1")){
   	         return false;
	        } else if(prop.Value.equalsIgnoreCase("2")){
       	    	if(download_location.exists()){
	                 return false;
       	    	} else {
       	    		updateFileDownloadStatus(cUri,download_location.getPath(),"0",eventId);
       	    	}
	        }
           }
   	    return true;
   	}catch(Exception e){
   		RenvoliaException.InnerException(e);
   	}
   	
   	return true;
   }
   
   /**
    * With a cUri it upserts the row (cUri, local path, status) through INSERT OR REPLACE. With a
    * null cUri it moves every row in status 1 to the given status at once. Errors are reported
    * through RenvoliaException and not rethrown.
    */
   public static void updateFileDownloadStatus(String cUri,String localPath,String cStatus,int eventId) {
       try {
           Vector params = new Vector();
           String sqlStr = "";
           if(cUri == null){
           	sqlStr = "update Download set cStatus = ? where cStatus = 1";
               params.add( cStatus );
           }else{
           	params.add( cUri );
               params.add(localPath);
               params.add( cStatus );
               sqlStr = "INSERT OR REPLACE INTO Download (cUri, cLocalPath, cStatus) VALUES (?, ?, ?)";
           }
           StoreMgr.getDevStore(eventId).execRawSql(sqlStr, params, null);
       }
       catch ( Exception exc ) {
       	RenvoliaException.InnerException(exc);
       }

   }
   @Override
	public boolean SDCardMounted() {
		return isSDCardMounted();
   }
	/**
	 * True only when external storage reports MEDIA_MOUNTED; a read-only mount has its own state
	 * and counts as not mounted.
	 */
	public static boolean  isSDCardMounted(){
		boolean result = false;
		 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		 {
			 result = true;
		 }
		 return result;
	}
	
	@Override
	public void openPdfFile(String filePath) {
		try {
			Uri path;
			if(filePath.startsWith("http://") || filePath.startsWith("https://")){
				path = Uri.parse(filePath);
			}else{
				path = Uri.fromFile(new File(filePath));
			}
			Intent intent;
			// From API level R (30) onward, PDFs are shown in the in-app viewer. Earlier versions
			// hand an external viewer the http(s) URL as it is, or a FileProvider URI for a local
			// file.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				intent = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
				intent.putExtra("fileUrlKey", path.toString());
				intent.putExtra("ReadFromStorage", true);
			} else {
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.setDataAndType("file".equals(path.getScheme()) ? FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.aan.aanconf", new File(filePath)) : path, "application/pdf");
				final IDevContainer container = Application.getTheLM().getActiveLayout()
						.getContainer();

				// When no installed app can take the intent, a confirmation dialog is shown on the
				// UI thread instead. The container captured above is the one whose dialog 6 the
				// callback ends.
				if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent)) {
					ADDApp.getTheApp(). getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Application.getTheApp().GetDeviceFactory().GetConfirmation()
									.show("There is no application available that allows you to view a PDF file. Please install one.", 6, new ICallBack() {
										public void Call(CallContext callContext, Object _result) {
											container.endDialog(6);
										}
									}, container);
						}
					});
					return;
				}
			}
			ADDApp.getTheApp().getActivity().startActivity(intent);
		}catch (ActivityNotFoundException e) {
			RenvoliaException.InnerException(e);
		}catch(Exception e){
			RenvoliaException.InnerException(e);
		}
	}
	
	@Override
	public void openPdf(String uri, int eventId) throws Exception {
		File file = new File(uri);
		try {
			if(!file.exists()){
				DAOInstanceData localObj = StoreMgr.getDevStore(eventId).
						getRowsForRawSQL("select cLocalPath from Download where cUri = ?", new String[]{uri});
			    DAOInstanceData instance = (DAOInstanceData)localObj.RecordList.elementAt( 0 );
				DAOPropertyData prop = (DAOPropertyData)instance.DataList.elementAt( 0 );
				String localPath = prop.Value;
				file = new File(localPath);
			}
			if(file.exists()){
				Uri path = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.aan.aanconf", file);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
				final IDevContainer container = Application.getTheLM().getActiveLayout()
			                .getContainer();

				if (!isIntentAvailable(ADDApp.getTheApp().getActivity(), intent)) {
					
					ADDApp.getTheApp(). getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Application.getTheApp().GetDeviceFactory().GetConfirmation()
									.show("No Application Available to View PDF", 6, new ICallBack() {
										public void Call(CallContext callContext, Object _result) {
											container.endDialog(6);
										}
									}, container);
						}
					});
			       
			    }else{
			    	ADDApp.getTheApp().getActivity().startActivity(intent);
			    }
			}else{
				updateFileDownloadStatus(uri,file.getPath(),"0",eventId);
			}
		}catch (ActivityNotFoundException e) {
			RenvoliaException.InnerException(e);

		}catch(Exception e){
			RenvoliaException.InnerException(e);
		}
	}
	/**
	 * Only activities with the default category count, which matches how startActivity resolves an
	 * implicit intent; an empty list means no app can open it.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		
		 PackageManager packageManager = context.getPackageManager();
		 
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
		 	PackageManager.MATCH_DEFAULT_ONLY);
		 
		 return list.size() > 0;
		}
	

	@Override
	public String prepareImageUrl(String urlString) {
		if(!urlString.startsWith("http://") && !urlString.startsWith("https://")){
			String server_urlStr = ConfigStrings.STR_URL;
			server_urlStr = server_urlStr.toLowerCase();
			if(urlString.startsWith("./")){
				urlString = server_urlStr + urlString.substring(1);
			}else if(urlString.startsWith("../")){
				server_urlStr = server_urlStr.substring(0,server_urlStr.lastIndexOf("/"));
				urlString = urlString.replace("../","/");
				urlString = server_urlStr+urlString;
			}else{
				urlString = server_urlStr+"/"+urlString;
			}
		}
		return urlString;
	}
	
	@Override
	public void launchBrowser(String url) {
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			if(url.startsWith("./")){//starts with ./ concat to the server url
				url = ConfigStrings.STR_URL + url.substring(1);
			}else{
				url = ConfigStrings.STR_URL+"/" + url;
			}
		}
		Intent i = null;
		// Only the suffix decides the viewer, so a PDF link that ends in a query string goes to
		// the HTML viewer.
		if(url.toLowerCase().endsWith(".pdf")){
			i = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
			i.putExtra("fileUrlKey", url);
		}
		else {
			i = new Intent(ADDApp.getTheApp().getActivity(), ADDHTMLFileViewActivity.class);
			i.putExtra("fileUrlKey", url);	// file load from URL
		}
		ADDApp.getTheApp().getActivity().startActivity(i);
	}
	@Override
	public void launchUrlInBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		ADDApp.getTheApp().getActivity().startActivity(i);		
	}
	@Override
	public void launchFileInBrowser(String fileUrl) {
		
		String mimeType = getMIMETypeOfaFile(fileUrl);
		Uri uri = Uri.parse(fileUrl);
		
		if(!fileUrl.startsWith("http://") && !fileUrl.startsWith("https://")){
			File file = new File(fileUrl);
			uri = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.aan.aanconf", file);
		}
		
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setDataAndType(uri, mimeType);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		ADDApp.getTheApp().getActivity().startActivity(intent);
		
	}
	
	@Override
	public void launchPdfInBrowser(String url) {
		if(!url.startsWith("http://") && !url.startsWith("https://")){
			if(url.startsWith("./")){//starts with ./ concat to the server url
				url = ConfigStrings.STR_URL + url.substring(1);
			}else{
				url = ConfigStrings.STR_URL+"/" + url;
			}
		}
		Intent i = null;
		if(url.toLowerCase().endsWith(".pdf")){
			i = new Intent(ADDApp.getTheApp().getActivity(), ADDFileViewActivity.class);
			i.putExtra("fileUrlKey", url);
		}else {
			i = new Intent(ADDApp.getTheApp().getActivity(), ADDHTMLFileViewActivity.class);
			i.putExtra("fileUrlKey", url);	// file load from URL
		}
		ADDApp.getTheApp().getActivity().startActivity(i);
	}
	@Override
	public String getMIMETypeOfaFile(String fileUrl) {
		String fileExt = fileUrl.substring(fileUrl.lastIndexOf("."));
		String extension = MimeTypeMap.getFileExtensionFromUrl(fileExt);
		MimeTypeMap mime = MimeTypeMap.getSingleton();
        String mimeType = mime.getMimeTypeFromExtension(extension);
		return mimeType;
	}
	// 1 = portrait, 2 = landscape, 3 = square, 0 = unknown
	private static int getImageModeStatic(){
		int retVal = 1;
		try{
			Display display = ADDApp.getTheApp( ).getActivity().getWindowManager().getDefaultDisplay();
			if(display.getWidth() == display.getHeight())
				retVal = 3;
			else if(display.getWidth() < display.getHeight())
				retVal = 1;
			else 
				retVal = 2;
		}catch(Exception e){
				e.printStackTrace();
				// Any failure, such as no current activity, reports 0.
				retVal = 0;
		}
		return retVal;
	}
	@Override
	public int getImageMode(){
		Display display = ADDApp.getTheApp( ).getActivity().getWindowManager().getDefaultDisplay();
		if(display.getWidth() == display.getHeight())
			return 3;
		else if(display.getWidth() < display.getHeight())
			return 1;
		else 
			return 2;
		
	}
	@Override
	public boolean isTablet() {
		boolean retVal = false;
		try {
			DisplayMetrics dm = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
			float screenWidth  = dm.widthPixels / dm.xdpi;
			float screenHeight = dm.heightPixels / dm.ydpi;
			double size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));
			if (size >= 6) 
				retVal = true;
		} catch(Throwable t) {

		}
		return retVal;
		}
	@Override
	public void launchEmailClient(String email, String subject, String content) {
		Intent emailClient = new Intent(android.content.Intent.ACTION_SEND);

		emailClient.setType("plain/text");
		if(email != null && email.length()>0)
			emailClient.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { email});

		if(subject == null || subject.length()==0)
			subject = "Email: Subject"; 
		emailClient.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		emailClient.putExtra(android.content.Intent.EXTRA_TEXT, content);
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(emailClient, ""));
	}
	@Override
	public void launchVideoPlayer(String url) {
		Intent videoPlayer = new Intent(android.content.Intent.ACTION_VIEW);
		videoPlayer.setDataAndType(Uri.parse(url), "video/*");
		ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(videoPlayer, ""));
	}

	@Override
	public Date parseDate(String dateStr) {
		
		String dateFormatS = new String(dateStr);
		String extension = " HH:mm";
		// Only lowercase "am" and "pm" are removed, and only for the shape check; the string that
		// is parsed still carries its marker for the "a" field.
		if(dateFormatS.toLowerCase().contains("am") || dateFormatS.toLowerCase().contains("pm")){
			dateFormatS = dateFormatS.replace("am", "").replace("pm", "").trim();
			extension = " hh:mm a" ;
		}
		
		String formatStr = "";
		
		if(dateFormatS.contains("-")){
			String token[] = dateFormatS.split("-");
			int dateToCheck = 0;
			try{
				dateToCheck = Integer.parseInt(token[0].trim());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			// Year first when the first token is above 1000; a first token that is not a number
			// counts as 0 and picks day first.
			if(dateToCheck > 1000){
				formatStr = "yyyy-MM-dd"+extension;
			}else{
				formatStr = "dd-MM-yyyy"+ extension;
			}
		}else if(dateFormatS.contains("/")){
			String token[] = dateFormatS.split("/");
			int dateToCheck = 0;
			try{
				dateToCheck = Integer.parseInt(token[0].trim());
			}catch(NumberFormatException e){
				e.printStackTrace();
			}
			if(dateToCheck > 1000){
				formatStr = "yyyy/MM/dd"+extension;
			}else{
				formatStr = "dd/MM/yyyy"+ extension;
			}
		}else{
			// Strings with neither '-' nor '/' are read in the long form, e.g. "Thu, Mar 04, 2021,
			// 10:30 AM".
			formatStr = "EEE, MMM dd, yyyy, hh:mm a";
		}

		SimpleDateFormat inputformat = new SimpleDateFormat(formatStr);
		try {
			inputformat.setTimeZone(TimeZone.getTimeZone("GMT"));
			return inputformat.parse(dateStr);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Asks the activity manager to restart the package, ignoring any failure, then kills this
	 * process, so nothing after the call runs.
	 */
	public static void EndApp(){
		try{
			ActivityManager am = (ActivityManager) ADDApp.getTheApp().getActivity().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
			am.restartPackage(ADDApp.getTheApp().getPackageName());
		}catch(Exception e ){
			e.printStackTrace();
		}
		
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	/**
	 * Registers a receiver that, on any of the four removal or unmount media actions, shows a
	 * toast and ends the app through EndApp on the app's queue. The caller keeps the returned
	 * receiver so it can be unregistered later.
	 */
	public static BroadcastReceiver regSDCardStateChangeLstnrRemoved(Activity activity) {
		BroadcastReceiver mSDCardStateChangeLstnr;
		mSDCardStateChangeLstnr = new BroadcastReceiver() {


			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if(action.equalsIgnoreCase(Intent.ACTION_MEDIA_REMOVED) || action.equalsIgnoreCase(Intent.ACTION_MEDIA_UNMOUNTED) || 
				   action.equalsIgnoreCase(Intent.ACTION_MEDIA_BAD_REMOVAL) || action.equalsIgnoreCase(Intent.ACTION_MEDIA_EJECT)	){
					ADDConfirmation.showToast("Could not open Database. Please check if SDCard is present. Exiting application...");
					ADDApp.getTheApp().EnqueueAndWait(new Runnable( ) {
						@Override
						public void run() {
							EndApp();
						}
					});
				}
			}
			
		};

		// Creating and setting intent Filter To Detect either the SD CARD is removed or unmounted
		IntentFilter scdStateFilter = new IntentFilter();
		scdStateFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		scdStateFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		scdStateFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		scdStateFilter.addAction(Intent.ACTION_MEDIA_EJECT);

		// Media broadcasts carry the mount point as a file Uri, and a filter without a data scheme
		// does not match intents that carry data.
		scdStateFilter.addDataScheme("file");
		try {
			activity.registerReceiver(mSDCardStateChangeLstnr, new IntentFilter(scdStateFilter));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return mSDCardStateChangeLstnr;
	}
	public static BroadcastReceiver regSDCardStateChangeLstnrAdded(Activity activity) {
		BroadcastReceiver mSDCardStateChangeLstnr;
		mSDCardStateChangeLstnr = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
			}
		};

		// Registers for MEDIA_MOUNTED on file Uris and returns the receiver for later
		// unregistering; a registration failure is reported and the receiver is still returned.
		IntentFilter scdStateFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		scdStateFilter.addDataScheme("file");
		try {
			activity.registerReceiver(mSDCardStateChangeLstnr, new IntentFilter(scdStateFilter));
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
		return mSDCardStateChangeLstnr;
	}

	/**
	 * A null receiver is ignored, and errors such as unregistering a receiver that was never
	 * registered are reported instead of thrown.
	 */
	public static void unRegisterSDCardStateChangeListener(Activity activity,BroadcastReceiver broadcastR) {
		if(broadcastR == null) return;
		try {
			activity.unregisterReceiver(broadcastR);
		} catch (Exception e) {
			RenvoliaException.InnerException(e);
		}
	}

	@Override
	public Object getImageFromBytes(byte[] image) {
		return BitmapFactory.decodeByteArray(image, 0, image.length); 
	}

	@Override
	public void emailContent(String p, String msg) throws Exception
	{
		try 
		{
			synchronized (lock) 
			{
				FileOutputStream fos = ADDApp.getTheApp().getActivity().openFileOutput("attachment.html", Context.MODE_PRIVATE);
				fos.write(msg.getBytes());
				fos.close();

				Uri uri = FileProvider.getUriForFile(ADDApp.getTheApp().getActivity(), "com.aan.aanconf", ADDApp.getTheApp().getActivity().getFileStreamPath("attachment.html"));

				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/html");
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, msg);
				emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(emailIntent, "Email:"));
			}
		} catch (Exception e) 
		{
			throw e;
		}
	}

	@Override
	public void saveFile(String fileName, String displayName, String content) throws  Exception {
			try {
				synchronized (lock) {
					Activity context = ADDApp.getTheApp().getActivity();
					File storageDir = new File(ADDConstants.Path.getPathForOthers(null));
					if (!storageDir.exists())
						storageDir.mkdirs();
					
					String path = storageDir + "/" + displayName;
					checkInsideDirectory(storageDir, path);

					FileOutputStream fos = new FileOutputStream(path);
					fos.write(content.getBytes());
					fos.close();
				}
			} catch (Exception e) {
					throw e;
			}
	}
	/**
	 * Returns the text after the last '/', or the whole string when there is none, since
	 * lastIndexOf gives -1 and substring(0) follows.
	 */
	public static String getFileName(String fileName){
		return fileName.substring(fileName.lastIndexOf('/') + 1); 
	}

	/**
	 * Resolves both paths canonically, so ".." and symbolic links are followed, then requires the
	 * target to start with the directory plus a separator. The added separator stops
	 * "/data/others2/x" from passing for "/data/others", and a path equal to the directory itself
	 * fails too.
	 */
	private static void checkInsideDirectory(File dir, String path) throws IOException {
		String basePath = dir.getCanonicalFile().getPath();
		if (!basePath.endsWith(File.separator))
			basePath = basePath + File.separator;
		String targetPath = new File(path).getCanonicalFile().getPath();
		if (!targetPath.startsWith(basePath))
			throw new IOException("Invalid file name");
	}
	
	@Override
	public String safeFileNameForKey(String key) {
		String toReplace = "|";
		String[] specialCharacters = { "|", "!","*" ,"\\", "?", "<", ">", ";", ":","+", "[","]",  "/", "\"","\'","(",")" };
		String copy = key;
		for (int j = 0; j < specialCharacters.length; j++) {
			toReplace = specialCharacters[j];
			copy = Utilities.replace(copy, toReplace, "%");
		}
		return copy;
	}

	@Override
	public String getUUID() {
		return UUID.randomUUID().toString();
	}
	
	@Override
	public Object decodeByteArray(byte[] imageData) {
		return BitmapFactory.decodeByteArray(imageData,0,imageData.length);
	}

	@Override
	public int CompareDates(Date lhs, Date rhs){
		if (lhs.equals(rhs)){
			return 0;
		}
		else if (lhs.after(rhs)){
			return 1;
		}
		else{
			return -1;
		}
	}
	@Override
	public Object getBitmap(byte[] content) {
		return BitmapFactory.decodeByteArray(content, 0, content.length);	
	}	
	@Override
	public void getOrientedAds(Vector ads,String imageUrlStr) {
		try{
			if(getImageMode() == 1 && ads.elementAt(0)==null)
				ads.set(0, BitmapFactory.decodeResource( ADDApp.getTheApp().getActivity().getResources(), getResource(imageUrlStr) ));
			else if(getImageMode() == 2 && ads.elementAt(1)==null)
				ads.set(1, BitmapFactory.decodeResource( ADDApp.getTheApp().getActivity().getResources(), getResource(imageUrlStr) ));
		}catch(Exception e){
			Trace.WriteInfo("ADDUtil.getOrientedAds-", e.getMessage());
			RenvoliaException.InnerException(e);
		}
	}
	 @Override
	 public void loadMap(String url, int eventId){
		     String []argsSplit = Utilities.split(url, StoreMgr.getGlobalConfig(eventId).GeturlDelimiter());

			if(argsSplit != null && argsSplit.length >0){
				double latitude = 0, longitude = 0;
				String title = "";
				String source = null;
				String dest = null;
				String address = null;
				for(int i=0; i<argsSplit.length; i++){
					String split[] = Utilities.split(argsSplit[i], "=");
					// Only an item that splits into exactly two parts is used; any other item is
					// skipped.
					if(split!= null && split.length == 2){
						String key = split[0];
						String value = split[1];
						if(key.equals("ll")){
							String splitGps []= Utilities.split(value, ",");
							// Parsing runs outside the try, so a non-numeric "ll" part throws out
							// of the method.
							latitude = Double.parseDouble(splitGps[0].trim());
							longitude = Double.parseDouble(splitGps[1].trim());
						}
						if(key.equals("q")){
							title = value;
						}else if(key.equals("src")){
							source = value;
						}else if(key.equals("dst")){
							dest = value;
						}else if(key.equals("add")){
							address = value;
						}
					}
				}
				try{
					GooglePlayServicesUtil.isGooglePlayServicesAvailable(ADDApp.getTheApp().getActivity().getBaseContext());
					try{
						startActivityForMap(title,latitude,longitude);
					}catch(ActivityNotFoundException e2){
						startActivityForUrl(title,latitude,longitude);
						e2.printStackTrace();
					}
				}catch(Throwable e){
					try{
						startActivityForMap(title,latitude,longitude);
					}catch(ActivityNotFoundException e2){
						startActivityForUrl(title,latitude,longitude);
						e2.printStackTrace();
					}
					e.printStackTrace();
				}
			}
						
		}
	 /**
	  * Opens the in-app map activity, passing coordinates, title, action, source, destination and
	  * address as extras.
	  */
	 public void startActivityForGPS(String title,double latitude,double longitude,String url,String destination_url,String address,String action){
		 Intent in = new Intent(ADDApp.getTheApp(),MapActivity.class);
		 in.putExtra("LAT",latitude);
		 in.putExtra("LNT",longitude);
		 in.putExtra("TITLE",title);
		 in.putExtra("ACTION",action);
		 in.putExtra("SOURCE",url);
		 in.putExtra("DEST",destination_url);
		 in.putExtra("ADD",address);
		 ADDApp.getTheApp().getActivity().startActivity(in);
	}
	 /**
	  * Formats with the English locale so decimals use a dot. For example, 12.5, 77.25 and title
	  * "Hall A" give "geo:12.500000,77.250000?z=18&t=m&q=Hall+A". The intent targets the maps
	  * app's activity by explicit class name, so if that app is absent startActivity throws
	  * ActivityNotFoundException, which loadMap catches.
	  */
	 public void startActivityForMap(String title,double latitude,double longitude){
		 String encodedTitle="";
			try {
				encodedTitle = URLEncoder.encode(title,"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			int zoom = 18;
			String uri = String.format(Locale.ENGLISH, "geo:%f,%f?z=%d&t=m&q=%s",
					latitude, longitude, zoom,encodedTitle);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
		    ADDApp.getTheApp().getActivity().startActivity(intent);
	}
	 /**
	  * Web fallback that passes the same coordinates, encoded title and zoom 18 as query
	  * parameters, for any app that views http URLs.
	  */
	 public void startActivityForUrl(String title,double latitude,double longitude){
		 String encodedTitle="";
			try {
				encodedTitle = URLEncoder.encode(title,"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			
			int zoom = 18;
			String uri = String.format(Locale.ENGLISH, "http://maps.google.com/?ll=%f,%f&q=%s&t=m&z=%d",
			latitude, longitude,encodedTitle, zoom);
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
			ADDApp.getTheApp().getActivity().startActivity(intent);
	 }

	 /**
	  * Chooses an action icon's border colour from its file-name suffix. Add, check, plus and
	  * add-contact icons use THEME_COLOR1, the wait icon uses yellow, and every other name, the
	  * remove and cancel set included, keeps ACTION_BORDER_COLOR. A null name also keeps the
	  * default.
	  */
	 public static int borderColorForActionIcon(int eventId, String iconName){
			Constants.GetThemeColors colors = StoreMgr.getConferenceMgr( eventId ).GetThemeColors();
		    int mColor = colors.getColor("ACTION_BORDER_COLOR");
		    if(iconName != null){
				if( iconName.endsWith( "ic_addtodo.png" ) ||  iconName.endsWith( "ic_check.png" ) ||
					iconName.endsWith( "ic_plus.png" ) ||iconName.endsWith( "ic_addcontact.png" ))
					mColor = colors.getColor("THEME_COLOR1");
				else if(iconName.endsWith("ic_wait.png"))
					mColor = Color.YELLOW;
				else if( iconName.endsWith( "ic_removetodo.png" ) || iconName.endsWith( "ic_cancel.png" ) || 
						iconName.endsWith( "ic_cross.png" ) ||iconName.endsWith( "ic_removecontact.png" ))
					mColor =colors.getColor("ACTION_BORDER_COLOR");
		    }
		 return mColor;   
		}

	 /**
	  * Add-style icons are tinted THEME_COLOR1; remove-style and all other icons keep
	  * TABLE_DEFAULT_ACTION_ICON_TINT.
	  */
	 public static int tintColorForTableActionIcon(int eventId,String iconName){
		Constants.GetThemeColors colors = StoreMgr.getConferenceMgr( eventId ).GetThemeColors();
		int iconTint = colors.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
		if(iconName != null){			
			if( iconName.endsWith( "ic_addtodo.png" ) ||  iconName.endsWith( "ic_check.png" ) ||
					iconName.endsWith( "ic_plus.png" ) ||iconName.endsWith( "ic_addcontact.png" ))
					iconTint = colors.getColor("THEME_COLOR1");
			else if( iconName.endsWith( "ic_removetodo.png" ) || iconName.endsWith( "ic_cancel.png" ) || 
						iconName.endsWith( "ic_cross.png" ) ||iconName.endsWith( "ic_removecontact.png" ))
						iconTint = colors.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
		}
		return iconTint;
	}

	 /**
	  * Mirrors the tint choice: remove-style icons are filled with THEME_COLOR1, while add-style
	  * and other icons use TABLE_DEFAULT_ACTION_ICON_TINT.
	  */
	 public static int fillColorForTableActionIcon(int eventId, String iconName){
		Constants.GetThemeColors colors = StoreMgr.getConferenceMgr( eventId ).GetThemeColors();
		int iconColor = colors.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
		if(iconName != null){			
			if( iconName.endsWith( "ic_addtodo.png" ) ||  iconName.endsWith( "ic_check.png" ) ||
					iconName.endsWith( "ic_plus.png" ) ||iconName.endsWith( "ic_addcontact.png" ))
					iconColor = colors.getColor("TABLE_DEFAULT_ACTION_ICON_TINT");
			else if( iconName.endsWith( "ic_removetodo.png" ) || iconName.endsWith( "ic_cancel.png" ) || 
					iconName.endsWith( "ic_cross.png" ) ||iconName.endsWith( "ic_removecontact.png" ))
					iconColor =colors.getColor("THEME_COLOR1");
		}
		 return iconColor;
	}


	 /**
	  * Draws a disc of fillColor at the radius converted from dp to pixels, then a smaller disc of
	  * strokeColor on top, its radius reduced by the stroke width. The fill therefore shows only
	  * as a ring of that width around a strokeColor centre. At 2 px per dp, radius 20 and stroke 2
	  * give an 80x80 bitmap with an outer radius of 40 px and an inner one of 36 px.
	  */
	 public static  Drawable getCircle(Activity activity, int fillColor, int strokeColor, int radius, int strokeWidth) {
		
		 Paint paint = new Paint();
		 Paint innerPaint = new Paint();
		 int convertedRadius = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(radius);
		 radius = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(radius);
		 strokeWidth = ((ADDInfo)Application.getTheApp().getDeviceInfo()).getPxlFromDpi(strokeWidth);
		 int innerRadius = radius - strokeWidth;
	    Bitmap img = Bitmap.createBitmap(convertedRadius*2, convertedRadius*2, Bitmap.Config.ARGB_8888);
	    Canvas c = new Canvas(img);
	    paint.reset();
	    paint.setAlpha(255);
	    paint.setStrokeWidth(1.0f);
	    paint.setAntiAlias(true);
	    paint.setColor(fillColor);
	    c.drawCircle(convertedRadius, convertedRadius, radius, paint);
	    paint.setAntiAlias(false);
	    
	    innerPaint.reset();
	    innerPaint.setAlpha(255);
	    innerPaint.setStrokeWidth(1.0f);
	    innerPaint.setAntiAlias(true);
	    innerPaint.setColor(strokeColor);	    
	    c.drawCircle(convertedRadius, convertedRadius, innerRadius, innerPaint);
	    innerPaint.setAntiAlias(false);
	    Drawable d = new BitmapDrawable(activity.getResources(), img);
	    return d;
	
}
/**
 * Evaluates a flat chain of comparisons joined by && or ||, strictly left to right with no
 * precedence: "a=1||b=2&&c=3" is read as (a=1 || b=2) && c=3. The operators are collected in
 * order, the text is split on them, and each part goes to evalSubExp.
 */
public static boolean evalExpression(String expression, FieldValue[] inputParameters)
{
    //Check if the expression has only one part
    boolean isSingleExp = true;
    String regex = "(([\\|]{2}|[\\&]{2}))";
    Pattern pattern = Pattern.compile(regex);
    Matcher matcher = pattern.matcher(expression);
    List<String> tokens = new ArrayList<String>(); 
    if( matcher.find())
    {
        do
        {
            tokens.add(expression.substring(matcher.start(), matcher.end()));
        } while (matcher.find());
        isSingleExp = false;
    }

    if (isSingleExp)
        return evalSubExp(expression, inputParameters);
    else
    {
        // split drops trailing empty strings, so a trailing operator as in "a=1&&" leaves one part
        // and the result comes from "a=1" alone.
        String[] parts = matcher.replaceAll("\n").split("\n");
        boolean res = false;
        boolean currExpValue = false;
        for (int i = 0; i < parts.length; i++)
        {
            currExpValue = evalSubExp(parts[i], inputParameters);
            if( i!= 0)
            {
                //Use the token between this part and the prev part
                //Note that the tokens will be one less than the parts b/c there is no token between the first expression
                //And there are no parts left after the last token
                String boolOp = tokens.get(i - 1);
                // A false running result under && stays false whatever this part is; a later ||
                // can still make it true, so the loop goes on to the next part.
                if (boolOp.equals("&&") && !res)//First part is false when checking AND, so it does not matter what the second part was
                {
                    res = false;
                    continue;
                }
                else if (boolOp.equals("&&"))
                {
                    if (res && currExpValue)
                        res = true;
                    else
                        res = false;
                }
                else if (boolOp.equals("||"))
                {
                    if (res || currExpValue)
                        res = true;
                    else
                        res = false;
                }
                else
                    res = false;
            }
            else
                res = currExpValue;
        }
        return res;
    }

}

/**
 * Tests one "name=value" or "name!=value" term. The left side is matched case-insensitively
 * against the parameters' Ids, and the last match wins; a one-character left side is used as a
 * literal instead. The right side must match exactly, case included. With Id "role" valued "1",
 * "role=1" is true and "role!=1" false, while "x=x" is true because "x" stands for itself.
 */
static boolean evalSubExp(String expression, FieldValue[] inputParameters)
{
	if( expression == null ) return true;
    //Assumption: expressions don't have inner parentheses (or brackets);
    //Assumption: operands can be one of the following includes  <strings> ,  <0> or <1>, <literalString> and <x> 
    
    int nEqIndex = expression.indexOf("=");
    // A term with no '=' or with '=' first is not a comparison and counts as true.
    if( nEqIndex <= 0 ) return true;
    String lhs = expression.substring(0, nEqIndex);
    boolean isEq = true;
    int nNeqIndex = expression.indexOf("!=");
    // Any "!=" in the term makes it a not-equal test, and the cut below then takes one character
    // off lhs, which expects the '!' right before the first '='.
    if(nNeqIndex > 0){
    	isEq = false;
    }
    lhs = expression.substring(0, nEqIndex-(isEq?0:1));
    String rhs = expression.substring(nEqIndex + 1);
    String lhsValue = null;
    for (int i = 0; i < inputParameters.length; i++ ){
       	if( lhs.equalsIgnoreCase(inputParameters[i].Id))
       		lhsValue = inputParameters[i].Value;
     }
    if( lhs.length() == 1)
    	lhsValue = lhs;
    // Handling string comparison
    String test = lhsValue==null?"":lhsValue;
    boolean isLhsEquRhs = false;
	    if( test.equals(rhs) )
	    {
	    	isLhsEquRhs = true;
	    }
	    return (isEq?isLhsEquRhs:(!isLhsEquRhs));
}

	@Override
	public boolean checkCalendarPermission() {
		return checkPermission(Manifest.permission.READ_CALENDAR) && checkPermission(Manifest.permission.WRITE_CALENDAR);
	}
	
	/**
	 * The current screen is cast to ADDScreenActivity, so another kind of screen makes this throw
	 * ClassCastException.
	 */
	public static boolean checkPermission(String permission) {
		return ADDPermissionHelper.HasPermission(((ADDScreenActivity)ADDApp.getTheApp().getCurrentScreen()), permission);
	}

	@Override
	public boolean hasPermission(int permissionId) {
		String permission = getPermissionString(permissionId);
		//You can directly check for permission status from a ADDScreenActivity or from the calling activity,
		// get the runtime permission status by calling the static from runtime PermissionHelper class
		return ADDPermissionHelper.HasPermission((Activity) Application.getTheApp().getCurrentScreen(), permission);
	}

	@Override
	public void requestPermission(int permissionId, ICallBack callback) {
		String permission = getPermissionString(permissionId);
		if(Application.getTheApp().getCurrentScreen() instanceof ADDScreenActivity){
			ADDScreenActivity activity = ((ADDScreenActivity)Application.getTheApp().getCurrentScreen());
			activity.setPermissionCallBack(callback);
			ADDPermissionHelper.RequestPermission(activity,permission, permissionId);
		}
	}

	@Override
	public void launchZendeskChat() {
		try{
			StringBuilder sb = new StringBuilder();
			sb.append("/zendeskchat.html?");
			String appName= ADDApp.getTheApp().getActivity().getPackageName();
			appName = appName.replace("com.bravuratech.", "");
		sb.append("device=" + "android")
				.append("&").append("app=").append(appName);

			String loadUrl = ConfigStrings.STR_URL + sb.toString();
			ADDApp.retainLoginActivity = true;
			launchBrowser(loadUrl);

		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void viewSessionRecording(String fileUrl, int conferenceID, int ceCreditID) {
		Intent intent = new Intent(ADDApp.getTheApp().getActivity(), ADDViewVideoActivity.class);
		intent.putExtra("fileUrlKey", fileUrl);
		intent.putExtra("conferenceID", conferenceID);
		intent.putExtra("ceCreditID", Integer.toString(ceCreditID));
		ADDApp.getTheApp().getActivity().startActivity(intent);
	}

	/**
	 * Maps the framework's permission ids: 2 to CAMERA and 3 to READ_PHONE_STATE; any other id
	 * returns null.
	 */
	String getPermissionString(int permissionId) {
		String permissionString = null;

		switch (permissionId) {
			case 2:
				permissionString = Manifest.permission.CAMERA;
				break;
			case 3:
				permissionString = Manifest.permission.READ_PHONE_STATE;
				break;
		}

		return permissionString;

	}



	
}
