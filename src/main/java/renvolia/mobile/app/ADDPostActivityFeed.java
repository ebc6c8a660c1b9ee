/*
 * Lets the user attach a photo, either taken with the camera or picked from the device, plus some
 * text, and send it as an activity post for an event. onCreate reads the eventId, postText and
 * action extras and may open the camera or picker right away; a missing permission is requested
 * first, and the flow resumes in onRequestPermissionsResult. onActivityResult decodes the picture
 * through getImageFromResult, which chains getImageResized, decodeBitmap and rotate, then shows it
 * and enables Post. Post sends a JPEG of the shown image through CommMgr with this activity as the
 * INotify callback, and Notify either restores the buttons or closes the screen. imgFile is shared
 * between runCamera, the result handling and the rotation lookup, and it outlives recreation
 * through the saved instance state.
 */
package renvolia.mobile.app;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevConfirmation;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.LayoutCell;

import com.aan.aanconf.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class ADDPostActivityFeed extends Activity implements INotify, View.OnClickListener{
	/**
	 * Stays -1 until onCreate reads the "eventId" extra; it is then put into the Cookie sent with
	 * the post.
	 */
	int eventId = -1;
	
	 View imgbtn_Camera, imgbtn_Gallery, imgbtn_Clear, vProgress;
	 Button btn_Post, btn_Cancel;
	 EditText edit_Text;
     ImageView imgview;
	 /**
	  * Only read when Post is pressed; the shown code only ever sets it to null, so the posted
	  * image comes from imgview's drawing cache.
	  */
	 Bitmap bitmap;
    /**
     * Holds the generated name of the image most recently handed to CommMgr.
     */
    String fileName = "";
    String  text;
    /**
     * "capture" or "gallery" (compared ignoring case) chooses what onCreate opens first; any other
     * value opens nothing.
     */
    String earlyAction = "";
     
     /** Request codes for the image operations */
     private static final int PICK_FROM_CAMERA = 1;
     private static final int PICK_FROM_GALLERY = 2;
     private static final int CROP_PIC = 3;
	 
	 /** Device height and width to adjust the image view*/
	 int screenH, screenW;
	 /**
	  * Set to this in onCreate and passed to CommMgr, so the server reply arrives in Notify.
	  */
	 INotify notify;
	 /** The minimum image width that getImageResized() tries to reach */
     public static int minWidthQuality = 400; 
     // Default minimum image width
     private static final int DEFAULT_MIN_WIDTH_QUALITY = 400;

     // Creates a variable to hold the captured image
     File imgFile = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_activity_feed);
		notify=this;

		Bundle b=getIntent().getExtras();
		eventId = b.getInt("eventId");
		text = b.getString("postText");
		earlyAction=b.getString("action");
		initUI();
	
		// A recreated screen (rotation, or the process restored while the camera app is in front)
		// takes back its capture file and opens neither the camera nor the picker again.
		if(savedInstanceState != null) {
			if(savedInstanceState.getString("imgFile") != null)
				imgFile = new File(savedInstanceState.getString("imgFile"));
			return;
		}
		// Only a fresh start gets here, so the early action runs once per screen rather than after
		// every rotation.
		if(earlyAction.equalsIgnoreCase("capture"))
			openCamera();
		else if(earlyAction.equalsIgnoreCase("gallery"))
			openGallery();
			
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Without the saved path, a recreated activity would have a null imgFile when the camera
		// result arrives, and getImageFromResult could not build the camera URI.
		if(imgFile != null)
			outState.putString("imgFile", imgFile.getAbsolutePath());
	}
	 protected void initUI() {

		 imgbtn_Camera=findViewById(R.id.img_btn_camera);
		 imgbtn_Camera.setOnClickListener(this);
		 
		 imgbtn_Gallery=findViewById(R.id.img_btn_gallery);
		 imgbtn_Gallery.setOnClickListener(this);
		 
		 imgbtn_Clear=findViewById(R.id.img_btn_clear);
		 imgbtn_Clear.setOnClickListener(this);
		 
		 btn_Post=findViewById(R.id.btn_feed_send);
		 btn_Post.setOnClickListener(this);
		 
		 btn_Cancel=findViewById(R.id.btn_feed_cancel);
		 btn_Cancel.setOnClickListener(this);
			
		 imgview = findViewById(R.id.feed_imgview);
		 edit_Text = findViewById(R.id.feed_edit_text);
         edit_Text.setText(text);
		 
		vProgress = findViewById(R.id.progressbar_feed_post);
		 
		 DisplayMetrics dm = new DisplayMetrics();
	     getWindowManager().getDefaultDisplay().getMetrics(dm);     
	     screenH =  dm.heightPixels;
	     screenW = dm.widthPixels;
	        
	 }
	 
	 /**
	  * Images narrower than the screen keep the size the layout gives them. Wider ones get a
	  * target width of half the screen in landscape (integer division) or 80% of it in portrait,
	  * and the height is scaled by the same ratio. For example, a 2000x1500 picture on a 1080x1920
	  * portrait screen gives width 864, ratio 0.432 and height 648.
	  */
	 void resizeImageView(int imageWidth, int imageHeight){// reset the image view width and height

		 if(imageWidth < screenW)
			 return;
		 
		 double width=0;
		 
		 if(screenW > screenH)
			 width = screenW/2;
		 else
			 width = 0.8*screenW;
		 
		 double ratio = width/imageWidth; 
		 
		 double tempH = ratio * imageHeight;
		 
		 imgview.getLayoutParams().width = (int)Math.ceil(width);	
		 imgview.getLayoutParams().height = (int) Math.ceil(tempH);
		 
	 }
	 
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.img_btn_camera)
			openCamera();
		else if (v.getId() == R.id.img_btn_gallery)
			openGallery();
		else if(v.getId() == R.id.img_btn_clear){
			// Clear undoes what a successful pick did: it shows the two source buttons again,
			// disables Post, blanks the view and resets the size that resizeImageView may have
			// set.
			imgbtn_Camera.setVisibility(View.VISIBLE);
			imgbtn_Gallery.setVisibility(View.VISIBLE);
			imgbtn_Clear.setVisibility(View.GONE);
			btn_Post.setEnabled(false);
			imgview.setImageResource(R.drawable.white);
			imgview.getLayoutParams().height=LinearLayout.LayoutParams.WRAP_CONTENT;
			imgview.getLayoutParams().width=LinearLayout.LayoutParams.WRAP_CONTENT;
			imgview.invalidate();
		}else if (v.getId() == R.id.btn_feed_cancel){  
			finish();
		} else if  (v.getId() == R.id.btn_feed_send){
			Cookie  cookie;
			try{
				cookie= new Cookie("", null, null, eventId);
				ByteArrayOutputStream bytReturnedBytes = new ByteArrayOutputStream();
			 	// The drawing cache holds the image at imgview's displayed size, not at the
			 	// decoded bitmap's size.
			 	if(bitmap==null)
					 bitmap = getBitmapFromView(imgview);
			 	    // Quality 100 keeps the JPEG as close to the shown pixels as the format
			 	    // allows; the bytes are sent as-is.
			 	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytReturnedBytes);
					byte[] campic = bytReturnedBytes.toByteArray();
				    bitmap = null;

				// A random UUID keeps each uploaded name distinct, e.g. "<uuid>_feedpic", and
				// ".jpg" is passed separately as the extension.
				UUID uniqueKey = UUID.randomUUID();
					String str_uuid = uniqueKey.toString();
									String	imgName =str_uuid+ "_feedpic";  
				fileName=imgName;
				CommMgr.executeForActivityPost(true, cookie, "CU_CREATE_ACTIVITY_POST",notify,
			imgName, ".jpg", campic, edit_Text.getText().toString());


				// Post and Cancel are hidden while the request runs; Notify on error, or the catch
				// below, shows them again.
				vProgress.setVisibility(View.VISIBLE);
				btn_Post.setVisibility(View.GONE);
				btn_Cancel.setVisibility(View.GONE);
				imgbtn_Clear.setEnabled(false);
					
				}catch(Exception e){
					// Reached when the request cannot be started, so the controls are restored for
					// another try.
					vProgress.setVisibility(View.GONE);
					btn_Post.setVisibility(View.VISIBLE);
					btn_Cancel.setVisibility(View.VISIBLE);
					imgbtn_Clear.setEnabled(true);
					e.printStackTrace();
				}
		 }
		
	}
	
	private void openCamera()
    {
		try {
			// When the permission is missing, the request uses code 2, and
			// onRequestPermissionsResult calls runCamera once it is granted.
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA)
					!= PackageManager.PERMISSION_GRANTED) {
				requestPermissions(new String[]{Manifest.permission.CAMERA}, 2);
			} else {
				runCamera();
			}
		} catch (ActivityNotFoundException anfe) {
			anfe.printStackTrace();
		}
    }

	/**
	 * The camera app writes the full-size picture into imgFile through a FileProvider URI whose
	 * authority is the package name, so no image data comes back in the result Intent.
	 */
	private void runCamera(){
		try {
			// Creates a new Intent to open Camera app
			Intent capIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			
			// createImageFile leaves imgFile null when the file cannot be made, and then no capture
			// is started.
			createImageFile();
			if( imgFile != null) {
				capIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,this.getPackageName() ,imgFile));
				startActivityForResult(capIntent, PICK_FROM_CAMERA);

			}
		} catch(Exception ex) {
			Log.e("ERROR", ex.toString());
        }
	}
	
	/**
	 * createTempFile adds a unique suffix to the timestamped prefix inside the app's external
	 * Pictures directory. Errors are swallowed, so imgFile keeps whatever value it had before.
	 */
	private void createImageFile() {
	    // Create an image file name
	    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
	    String imageFileName = "JPEG_" + timeStamp + "_";

	    File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
	     imgFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        }catch (Exception e){

        }

	}

	
	
	private void openGallery() {
		try {
            // The storage permission is checked before the picker opens, under request code 4.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
            } else {
                openFileBrowseToChoose();
            }
        } catch (ActivityNotFoundException anfe) {
           anfe.printStackTrace();
        }
	}

	/**
	 * A chooser wraps ACTION_PICK over external images; the picked item's URI comes back as
	 * data.getData() under PICK_FROM_GALLERY.
	 */
	private void openFileBrowseToChoose() {
		Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		photoPickerIntent.setType("image/*");
		try {
			photoPickerIntent.putExtra("return-data", true);
			startActivityForResult(
					Intent.createChooser(photoPickerIntent, "Complete action using"),
					PICK_FROM_GALLERY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Used only to tell the user why nothing happens when access is denied.
		IDevConfirmation confirm =ADDApp.getTheApp().GetDeviceFactory().GetConfirmation();

		switch (requestCode) {

			case 2: {
				// An empty grantResults, as when the request is interrupted, counts as a denial.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					runCamera();
				} else {
					confirm.showStatus("This app requires permission to" +
							" access the Camera for this function. Please grant access by navigating to" +
							" Settings>App>Permissions.");
				}
				return;
			}
case 4: {
    if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        openFileBrowseToChoose();
    } else {
        confirm.showStatus("This app requires permission to" +
                " access the External storage for this function. " +
                "Please grant access by navigating to" +
                " Settings>App>Permissions.");
    }
        return;
}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Any successful result first switches to the Clear button; if decoding then fails,
		// onClick(imgbtn_Clear) switches back.
		if(resultCode==RESULT_OK){
			imgbtn_Camera.setVisibility(View.GONE);
			imgbtn_Gallery.setVisibility(View.GONE);
			imgbtn_Clear.setVisibility(View.VISIBLE);
		}
		if(requestCode == PICK_FROM_CAMERA && resultCode == RESULT_OK)
		{
			 Bitmap bt = getImageFromResult(this, resultCode, data, true);
			 // A picture that cannot be read is dropped as Clear does.
			 if(bt == null) {
				 onClick(imgbtn_Clear);
				 return;
			 }
			// from camera option
			 resizeImageView(bt.getWidth(), bt.getHeight());
			 imgview.setImageBitmap(bt);
	         imgview.invalidate();
	        		         
	         // Post becomes usable only once an image is on screen.
	         btn_Post.setEnabled(true);
		}
		else if(requestCode == PICK_FROM_GALLERY && resultCode == RESULT_OK)   
		{
			 Bitmap bt = getImageFromResult(this, resultCode, data, false);
			 if(bt == null) {
				 onClick(imgbtn_Clear);
				 return;
			 }
			// from gallery option
			 resizeImageView(bt.getWidth(), bt.getHeight());
			 imgview.setImageBitmap(bt);
	         imgview.invalidate();
	         btn_Post.setEnabled(true);
		}
		
	}
	
	private Bitmap getBitmapFromView(ImageView view) {
	    view.buildDrawingCache();
	    return view.getDrawingCache();
	}
	
	/**
	 * A non-zero error code is treated as failure, and the response's return object is shown as
	 * the message text. On success the screen closes, and the first layout cell's composite of the
	 * active layout is refreshed on the main handler.
	 */
	@Override
	public void Notify(ExecutionContext theEC, Response theResponse) {

		if(theResponse.getError().getErrorCode() != 0){
			Toast.makeText(this, (String)theResponse.getRetObject(), Toast.LENGTH_LONG).show();
			vProgress.setVisibility(View.GONE);
            btn_Post.setVisibility(View.VISIBLE);
            btn_Cancel.setVisibility(View.VISIBLE);
            imgbtn_Clear.setEnabled(true);

		}
		else{
			finish();

			ADDApp.getMainHandler().post(new Runnable() {
				@Override
				public void run() {
					Composite composite = ((LayoutCell)Application.getTheLM().getActiveLayout().getLayoutCells().elementAt(0)).getComposite();
					try {
						composite.Refresh(null);

					} catch (Exception e) {
						RenvoliaException.InnerException(e);
						e.printStackTrace();
					}
				}
			});
		}
	}
	/**
	 * Returns null unless resultCode is RESULT_OK (callers here only call it with RESULT_OK), and
	 * null when the picture cannot be opened or decoded.
	 */
	public Bitmap getImageFromResult(Context context, int resultCode,
                                     Intent imageReturnedIntent, boolean isCameraPic) {
		Log.d(this.getClass().getSimpleName(), "getImageFromResult, resultCode: " + resultCode);
		Bitmap bm = null;

		if (resultCode == RESULT_OK) {
			Uri selectedImage;
			if (isCameraPic) { // the camera wrote the picture to imgFile
				// With EXTRA_OUTPUT set, the camera returns no data URI, so the URI is rebuilt
				// from imgFile; a picked image's URI is in the Intent.
				selectedImage = FileProvider.getUriForFile(this,this.getPackageName() ,imgFile);
			} else {
				selectedImage = imageReturnedIntent.getData();
			}
			Log.d(this.getClass().getSimpleName(), "selectedImage: " + selectedImage);

			// getImageResized samples it down while keeping it minWidthQuality wide.
			bm = getImageResized(context, selectedImage);
			// Rotation is applied after sampling, so the turned copy is made from the smaller
			// bitmap.
			if (bm != null)
				bm = rotate(bm, getRotation(context, selectedImage, isCameraPic));
			
		}

		return bm;
	}

	/**
	 * The descriptor is opened through the ContentResolver, so both the FileProvider URI and
	 * MediaStore URIs can be read. inSampleSize n decodes each side at about 1/n, and the decoder
	 * may round n down to a power of two.
	 */
	private Bitmap decodeBitmap(Context context, Uri theUri, int sampleSize) {
		Bitmap actuallyUsableBitmap = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		AssetFileDescriptor fileDescriptor =null;
		try{
			fileDescriptor =
					context.getContentResolver().openAssetFileDescriptor(theUri, "r");
		} catch (FileNotFoundException fnf){
			fnf.printStackTrace();
		}
		
		if (fileDescriptor == null)
			return null;
		// The descriptor is closed after decoding, whatever the result.
		actuallyUsableBitmap = BitmapFactory.decodeFileDescriptor( fileDescriptor.getFileDescriptor(), null, options);
		try {
			fileDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Content that is not a picture decodes to null.
		if (actuallyUsableBitmap == null)
			return null;

		Log.d(this.getClass().getSimpleName(), options.inSampleSize + " sample method bitmap ... " +
				actuallyUsableBitmap.getWidth() + " " + actuallyUsableBitmap.getHeight());

		return actuallyUsableBitmap;

	}

    /**
     * 
     * This method is responsible for solving the out of memory
     * issue by sampling the image to the least size possible based on
     * minWidthQuality
     * */
    private Bitmap getImageResized(Context context, Uri selectedImage) {
        Bitmap bm = null;
        // Sample sizes go from coarse to fine, stopping at the first decode at least
        // minWidthQuality wide, or after size 1. A 1200 px wide picture comes out about 240 to 300
        // px with 5, which is under 400, so 3 is tried next and gives 400 or more.
        int[] sampleSizes = new int[] { 5, 3, 2, 1 };
        int i = 0;
        do {
            bm = decodeBitmap(context, selectedImage, sampleSizes[i]);
            // A null from any attempt ends the search at once; if even size 1 stays narrow, that
            // last bitmap is returned.
            if (bm == null)
                return null;
            Log.d(this.getClass().getSimpleName(), "resizer: new bitmap width = " + bm.getWidth());
            i++;
        } while (bm.getWidth() < minWidthQuality && i < sampleSizes.length);
        return bm;
    }
    
    /**
     * 
     * This method calculates the rotation degree needed for from the EXIF 
     * Depending if the picture is taken from the camera or selected from the
     * gallery
     * */
    private int getRotation(Context context, Uri imageUri, boolean isCamera) {
		// A camera picture is read through the EXIF data of imgFile; a picked image uses the
		// MediaStore orientation column.
		int rotation;
		if (isCamera) {
			rotation = getRotationFromCamera(context, imageUri);
		} else {
			rotation = getRotationFromGallery(context, imageUri);

		}
		Log.d(this.getClass().getSimpleName(), "Image rotation: " + rotation);
		return rotation;
	}
    
    private int getRotationFromCamera(Context context, Uri imageUri) {
		int rotate = 0;
		try {
			context.getContentResolver().notifyChange(imageUri, null);

			ExifInterface exif = new ExifInterface(
					imgFile.getAbsolutePath());

			// Only the plain 90, 180 and 270 orientations map to an angle; mirrored values, a
			// missing tag or any exception leave 0.
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);

			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_270:
				rotate = 270;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				rotate = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:
				rotate = 90;
				break;
			}

		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return rotate;
	}
    
    /**
     * 
     * This method retrieves the rotation angle of the image picture
     * */
    public int getRotationFromGallery(Context context, Uri imageUri) {
        // The result stays 0 when there is no row, or when the query or column read throws (a
        // missing column gives index -1). The cursor is closed in every case.
        int result = 0;
        String[] columns = { MediaStore.Images.Media.ORIENTATION };
        Cursor cursor = null;
        try {

            cursor = context.getContentResolver().query(imageUri, columns, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {

                int orientationColumnIndex = cursor.getColumnIndex(columns[0]);
                result = cursor.getInt(orientationColumnIndex);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }
    
    /**
     * 
     * This method takes bitmap and degree of rotation
     * and reforms a new bitmap with the new rotation
     * */
    private Bitmap rotate(Bitmap bitmap, int degree) {
		// A 0 degree returns the same instance. Otherwise a new filtered bitmap is made, and its
		// width and height swap for 90 and 270.
		Bitmap result = bitmap;
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);

			result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}

		return result;
	}
	
}
