/*
 * Shows a full-screen splash image for an event, built in code rather than from a layout. onCreate
 * reads the image path, background colour, orientation (1 or 2), event id and an optional link URL
 * from the extras. setSplashScreen then loads the image from disk, scales it with scaleToDisplay
 * and places a Continue button according to the orientation. Continue calls closeSplash, which
 * loads the current event's home layout and finishes, and then logs an audit action through
 * CommMgr. When a link is given, tapping the image opens it in a browser and logs a different
 * audit action.
 */
package renvolia.mobile.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ImageRequest;

public class ADDSplashScreen extends AppCompatActivity {


    String splashBG;
    int selectedEventId;
    String splashEmbeddedURL;
    int orientation;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // permitAll turns off StrictMode's thread checks, so disk or other blocking work done here
        // on the UI thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        Bundle b =getIntent().getExtras();
        String url =b .getString("splash");
        splashBG =b.getString("splashBG");
         // A missing "orientation" extra counts as 1; only 1 and 2 get a layout.
         orientation = b.getInt("orientation", 1);
         selectedEventId = b.getInt("selectedEventId");
         splashEmbeddedURL= b.getString("splashEmbedURL");
        setSplashScreen(url);
    }
    private void setSplashScreen(String url){
        LinearLayout mainView= new LinearLayout(this);
        LinearLayout splashView=new LinearLayout(this);
        LinearLayout buttonView=new LinearLayout(this);
            ImageView imageView = new ImageView(this);
            splashView.setOrientation(LinearLayout.VERTICAL);
            buttonView.setOrientation(LinearLayout.HORIZONTAL);
        // The "splash" extra is used as the path of the image file on disk.
        byte[] imgData = ImageRequest.readFileFromDisc(url);
        // The image bytes must exist and decode, or scaleToDisplay gets a null bitmap.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
        BitmapDrawable d = new BitmapDrawable(getResources(), scaleToDisplay(bitmap));

        // The progress indicator of ADDScreenActivity is stopped before the splash replaces it.
        ADDScreenActivity.stopProgress();
         // splashBG must be a colour string that Color.parseColor accepts, such as "#RRGGBB", or
         // parseColor throws.
         mainView.setBackgroundColor(Color.parseColor(splashBG));
       LinearLayout.LayoutParams mainParams= new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
            mainParams.gravity = Gravity.CENTER;
        LinearLayout.LayoutParams buttonLayoutParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT,1.0f);
        LinearLayout.LayoutParams buttonParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainView.addView(splashView);
        LinearLayout.LayoutParams params=null;
        // Orientation 1 paints the scaled image as splashView's background, with the button row
        // inside it at the bottom right. Orientation 2 puts the unscaled bitmap in an ImageView,
        // with the button column beside it.
        if (orientation ==1 ) {
             params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mainView.setOrientation(LinearLayout.HORIZONTAL);
            splashView.setBackground(d);
            splashView.addView(buttonView);
            params.gravity = Gravity.CENTER;
            buttonLayoutParam.gravity = Gravity.RIGHT;
            buttonParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        }else if (orientation == 2) {
            params= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

            mainView.setOrientation(LinearLayout.HORIZONTAL);
            imageView.setImageBitmap(bitmap);
            buttonParam.width=250;
            // The -250 right margin matches the 250 px button width, pulling the button back over
            // the image's right edge.
            params.rightMargin=-250;
            splashView.addView(imageView);
            mainView.addView(buttonView);
            params.gravity = Gravity.CENTER;
            buttonLayoutParam.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            buttonParam.gravity = Gravity.CENTER_VERTICAL;
        }
        if (params != null)
            splashView.setLayoutParams(params);
      mainView.setLayoutParams(mainParams);
        buttonView.setLayoutParams(buttonLayoutParam);
        Button button = new Button(this);
        button.setText("Continue");
        button.setTextColor(Color.parseColor("#FFFFFF"));
        // Alpha 50 out of 255 gives a translucent dark backdrop behind the white text.
        button.setBackgroundColor(Color.argb(50, 00, 00, 00));
        button.setLayoutParams(buttonParam);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fade is only touch feedback; closeSplash finishes the activity before the
                // audit call is made.
                Animation animation = new AlphaAnimation(1.0f, 0.8f);
                view.startAnimation(animation);
                closeSplash();
                //logging
                try {
                    String ACTION_TYPE_ID = String.valueOf(13000622);
                    String ACTION_ID = "0";
                    String OBJECT_TYPE_ID = String.valueOf(23002);
                    // The audit arguments are the action type, action id, image path, object type
                    // and selected event id, in that order.
                    Object[] args = {ACTION_TYPE_ID, ACTION_ID, url, OBJECT_TYPE_ID, String.valueOf(selectedEventId)};
                    CommMgr.executeCL(true, new Cookie("ACTION", selectedEventId), null, "auditAction", null, null, null, false, args);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        buttonView.addView(button);
        // The image becomes clickable only for a non-empty URL; the browser is started from the
        // app's current activity.
        if (splashEmbeddedURL != null && !splashEmbeddedURL.equals("")) {
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(splashEmbeddedURL));

                        ADDApp.getTheApp().getActivity().startActivity(browserIntent);

                        String ACTION_TYPE_ID = String.valueOf(13000645);
                        String ACTION_ID = "0";
                        String OBJECT_TYPE_ID = String.valueOf(23002);

                        Object[] args = {ACTION_TYPE_ID, ACTION_ID, url, OBJECT_TYPE_ID, String.valueOf(selectedEventId)};
                        CommMgr.executeCL(true, new Cookie("ACTION", selectedEventId), null, "auditAction", null, null, null, false, args);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                }
            });
        }

        setContentView(mainView);
    }
    /**
     * Orientation 1 fits the display width and keeps the aspect ratio: a 1000x2000 image on a 1080
     * wide display gives ratio 0.5 and height 2160. Orientation 2 fits the display height, so a
     * 2000x1000 image on a 1080 high display becomes 2160x1080. Any other value returns null. The
     * display measured is that of the app's current activity.
     */
    private Bitmap scaleToDisplay(Bitmap bitmap) {
        Bitmap bm=null;
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();
        if (orientation ==1 ) {
             int finalWidth = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getWidth();
            float ratio = (float) width / (float) height;
            int finalHeight = Math.round(finalWidth / ratio);
            bm = Bitmap.createScaledBitmap(bitmap, finalWidth, finalHeight, false);
        }else if (orientation == 2) {
            int displayHeight = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getHeight();
            float ratio = (float)height/ (float)width;
            int finalWidth = Math.round((float) displayHeight/ratio);
            bm = Bitmap.createScaledBitmap(bitmap, finalWidth, displayHeight, false);
        }


        return  bm;
    }
    private void closeSplash(){
        // The home layout is chosen by Application's current event id, not by selectedEventId.
        int newEventId = Application.getCurrentEventId();

            try {
                int homeLayoutId = Application.getHomeLayoutId(newEventId);
                Application.getTheLM().Load(homeLayoutId, null, newEventId);
            }catch(RenvoliaException be){
                RenvoliaException.InnerException(be);
                be.printStackTrace();
            }

        // The splash closes even when loading the home layout throws.
        finish();

    }
}
