package renvolia.mobile.app.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.drawerlayout.widget.DrawerLayout;

import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;

/**
 * A panel of views. A composite's panel has a root field manager (a LinearLayout) holding the
 * field manager (a LinearLayout) that add() fills; the container's main panel also has the
 * header, body, action strip and the drawer.
 */
public class ADDPanel
{
	/**
	 * Filled by createManagers, which every constructor calls before reading it.
	 */
	public Constants.GetThemeColors themeColors;
	public ADDComposite _compToRedraw;

	protected ADDContainer _container;
	protected ViewGroup _rootFieldManager;
	protected ViewGroup _fieldManager;

	// main panel only
	private LinearLayout _header;
	private RelativeLayout _body;
	private ScrollView _scroll;
	private LinearLayout _actionFM;
	private LinearLayout _adsManager;
	private ImageView _bgImage;
	private boolean _manuallyScrolled;

	/** The panel of a composite of the given type. */
	public ADDPanel(ADDContainer container, int compositeType)
	{
		_container = container;
		createManagers(activity(), LinearLayout.VERTICAL);
	}

	/** A panel of the given kind (3 = ads). */
	public ADDPanel(int kind, ADDContainer container)
	{
		_container = container;
		createManagers(activity(), LinearLayout.VERTICAL);
	}

	/** The action panel (bgColor, 0, 0, 2). */
	public ADDPanel(int bgColor, int arg1, int arg2, int kind, ADDContainer container)
	{
		_container = container;
		createManagers(activity(), LinearLayout.VERTICAL);
		// Set on the root, so the colour spans the field manager and everything in it.
		_rootFieldManager.setBackgroundColor(bgColor);
	}

	/**
	 * The container's main panel: the header line, the body (a RelativeLayout whose ScrollView
	 * holds the root field manager: the top action strip over the field manager the composites'
	 * panels go to) and the ads line.
	 */
	ADDPanel(ADDContainer container)
	{
		_container = container;
		Activity activity = activity();
		// Must come first: it loads themeColors, used below, and makes the root field manager that
		// the scroll view wraps.
		createManagers(activity, LinearLayout.VERTICAL);

		_header = new LinearLayout(activity);
		_header.setOrientation(LinearLayout.HORIZONTAL);
		_header.setGravity(Gravity.CENTER_VERTICAL);
		_header.setBackgroundColor(themeColors.getColor("LYTHDR_BGCOLOR"));

		_actionFM = new LinearLayout(activity);
		_actionFM.setOrientation(LinearLayout.VERTICAL);
		// Index 0 puts the action strip above the field manager, so removeAll, which clears only
		// the field manager, leaves the strip in place.
		_rootFieldManager.addView(_actionFM, 0, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		_scroll = new ScrollView(activity);
		// Stretches short content to the viewport height.
		_scroll.setFillViewport(true);
		_scroll.addView(_rootFieldManager);
		_scroll.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event)
			{
				// Any touch marks the body as scrolled by the user, which stops scrollfmToTop
				// until setManuallyScrolled(false). Returning false lets the ScrollView still
				// handle the touch.
				_manuallyScrolled = true;
				return false;
			}
		});

		_body = new RelativeLayout(activity);
		_body.setBackgroundColor(themeColors.getColor("APP_BG_COLOR"));
		_body.addView(_scroll, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		_adsManager = new LinearLayout(activity);
		_adsManager.setOrientation(LinearLayout.VERTICAL);
	}

	private Activity activity()
	{
		// Needs _container, so every constructor assigns it first.
		return _container.screen.getScreenActivity();
	}

	private void createManagers(Activity activity, int orientation)
	{
		// Colours come from the current event's conference manager.
		themeColors = StoreMgr.getConferenceMgr(_container.getLayout().getEventId()).GetThemeColors();

		LinearLayout root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		LinearLayout fm = new LinearLayout(activity);
		fm.setOrientation(orientation);
		root.addView(fm, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		_rootFieldManager = root;
		_fieldManager = fm;
	}

	public ViewGroup getFieldManager()
	{
		return _fieldManager;
	}

	public ViewGroup getRootFieldManager()
	{
		return _rootFieldManager;
	}

	public void add(View view)
	{
		// Adds to the inner field manager, not the root, so the main panel's action strip stays
		// first.
		_fieldManager.addView(view);
	}

	public void remove(View view)
	{
		_fieldManager.removeView(view);
	}

	public void removeView(View view)
	{
		_fieldManager.removeView(view);
	}

	public void removeAll()
	{
		_fieldManager.removeAllViews();
	}

	/** Main panel: the top action strip (a LinearLayout). */
	public View getActionFM()
	{
		return _actionFM;
	}

	/** Main panel: the header. */
	public View getLytHeaderManger()
	{
		return _header;
	}

	/** Main panel: the body (a RelativeLayout). */
	public View getLytBodyManager()
	{
		return _body;
	}

	/** Main panel: the line the ads panels go to. */
	LinearLayout getAdsManager()
	{
		return _adsManager;
	}

	/**
	 * Main panel: a dashboard background image (a drawable name or an image URL) at the given
	 * alpha, behind the body's content.
	 */
	public void addDashBoardBGImage(String image, float alpha)
	{
		if (_bgImage == null)
		{
			_bgImage = new ImageView(activity());
			_bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Index 0 puts the image beneath the scroll view added earlier. It is created once;
			// later calls change only the alpha and the image.
			_body.addView(_bgImage, 0, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
		_bgImage.setAlpha(alpha);

		int resource = ADDUtil.getResource(image);
		// A positive id means the name matched a drawable. Otherwise the string is fetched through
		// ImageMgr.
		if (resource > 0)
		{
			_bgImage.setImageResource(resource);
			return;
		}
		ImageMgr.getImage(new Cookie("GET_IMAGE", "", _bgImage, _container.getLayout().getEventId()), image,
				new INotify() {
			public void Notify(ExecutionContext ec, Response response)
			{
				// A failed fetch or a non-byte result leaves the current image in place.
				if (response.getError().getErrorCode() != 0 || !(response.getRetObject() instanceof byte[]))
					return;
				byte[] data = (byte[])response.getRetObject();
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// decodeByteArray gives null for data it cannot decode, and then nothing changes.
				if (bitmap != null)
					((ImageView)((Cookie)ec.getCookie()).getContext2()).setImageBitmap(bitmap);
			}
		});
	}

	/** Main panel: the drawer; its child 1 is the right-hand ScrollView. */
	public DrawerLayout getDrawer()
	{
		return _container.screen.getDrawerLayout();
	}

	/** Main panel: true while a sync runs. */
	public boolean getSyncProgress()
	{
		// With no VM this reports no sync.
		return Application.getTheVM() != null && Application.getTheVM().isSyncInProgress();
	}

	public void setManuallyScrolled(boolean manuallyScrolled)
	{
		_manuallyScrolled = manuallyScrolled;
	}

	/** Main panel: scrolls the body back to its top unless the user has scrolled it. */
	public void scrollfmToTop()
	{
		// _scroll is made only by the main panel's constructor, so this does nothing on other
		// panels.
		if (_scroll == null || _manuallyScrolled)
			return;
		// Posted so it runs after the work already queued on the view, such as pending layout.
		_scroll.post(new Runnable() {
			public void run()
			{
				_scroll.scrollTo(0, 0);
			}
		});
	}
}
