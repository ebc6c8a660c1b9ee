/*
 * Builds and drives the Android views for one framework Composite: input and read-only controls
 * chosen by numeric property type, date navigation headers above list composites, top and bottom
 * action areas, rating rows and a filter popup. Property values live in _fieldData, a vector of
 * per-record Hashtables of FieldData. getValue and setValue either use the live control or the
 * stored string, and millisecond dates are turned into text in the event's formats. The
 * constructor creates _panel, setComposite must follow to load the theme colours nearly every
 * builder uses, and Render then attaches the panel to its container. Header views, rating rows and
 * the filter popup are kept in fields so later calls such as MoveViewToCenter, showRating and
 * reDrawFilterOptions can update them, which makes the building call a precondition for each.
 */
package renvolia.mobile.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.CompoundButtonCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDConstants;
import renvolia.mobile.app.ADDMainScreen;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.ADDViewVideoActivity;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.app.ui.component.FilterConditionListAdapter;
import renvolia.mobile.framework.ActionItem;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.RenvoliaException;
import renvolia.mobile.framework.CallContext;
import renvolia.mobile.framework.CommMgr;
import renvolia.mobile.framework.ConstantString;
import renvolia.mobile.framework.Constants;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.DocumentManager;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.IDevUtil;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Trace;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.common.EnumOption;
import renvolia.mobile.framework.common.FilterCondition;
import renvolia.mobile.framework.common.IntRange;
import renvolia.mobile.framework.composite.IDevComposite;
import renvolia.mobile.framework.serialization.DAOADTGroup;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.FilterConditionListDelegate;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutCell;
import renvolia.mobile.framework.ui.Menu;
import renvolia.mobile.framework.ui.TableView;

import com.aan.aanconf.R;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.ase.widget.NumberPicker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public abstract class ADDComposite implements IDevComposite, FilterConditionListDelegate {

    /**
     * Created by createActionPanel and nested inside _panel. The bottom-action methods and
     * hideAction dereference it without a check, so they need createActionPanel first;
     * removeAction instead returns early while it is still null.
     */
    ADDPanel _actionPanel;
    /**
     * Framework model behind these views, set by setComposite after construction. Nearly every
     * method reads settings, the event id or the layout from it, so those methods must not run
     * before setComposite.
     */
    Composite _composite;
    protected IDevContainer _container;
    /**
     * Composite type code from the constructor. 18 selects the ads panel in createPanel and
     * Render, and UseScrollView rejects 14 and 1, which keeps Render and ReDrawComposites from
     * wrapping such panels in a height-limited ScrollView.
     */
    int _type;
    /**
     * One click handler shared by bottom action buttons, top action items and the profile edit
     * icon. It dispatches on the clicked view's tag and otherwise notifies the composite with the
     * view id, so each view it serves needs both a tag and an id.
     */
    ButtonClickHandler _bch = new ButtonClickHandler();
    /**
     * One Hashtable per record, keyed by property id, each value a FieldData; a form uses only
     * record 0. It must already hold its records before getValue, setValue, addField or
     * autoOpenProperty run, since they index it directly.
     */
    Vector _fieldData;
    /**
     * Refreshed from the FormInMaterialDesign setting on every createControlInternal call and read
     * again by getValueFromControl, which then searches for the inner TextInputEditText; a control
     * built under the other setting would be cast to the wrong view type.
     */
    boolean _materialDesign = false;
    /**
     * The three listeners below are single instances shared by every control of their kind, and
     * each of them ends by calling setDirty(true).
     */
    TxtChngedHandler textChangeListener = new TxtChngedHandler();
    ddlSelectionListener dropdownListener = new ddlSelectionListener();
    checkboxSelectListener checkboxListener = new checkboxSelectListener();
    Activity _activity;
    /**
     * Top actions collected by addActionTop and drawn only when redrawActions lays them out.
     * removeAction with location 1 edits this list, and the change becomes visible after the next
     * redraw.
     */
    List<ActionItem> actionsAtTop = new ArrayList<ActionItem>();
    QuickAction _quickActionWindow = null;
    /**
     * Label in the flat header row. The next and previous handlers and SetScrollHdrText write to
     * it without a null check, so they depend on AddHorScrollViews having created it.
     */
    TextView _scrollHeaderText = null;
    /**
     * Optional label that receives the picked date's display text when a date is tapped in the
     * RecyclerView header; while it is null that update is skipped.
     */
    TextView _txtSelectedDate = null;
    /**
     * Created by AddHorScrollHeader only when the composite has time zone text. Whether it is null
     * decides where the floor plan icon and its label are anchored in that row.
     */
    TextView _timeZone = null;
    /**
     * Set when AddHorScrollHeader adds the filter icon; the floor plan icon is then placed to the
     * left of this label.
     */
    TextView filterLabel = null;
    /**
     * Popup opened by showFilterOptions. filterConditionListSelectedConditionValues dismisses it
     * and clears this reference after a pick in single-condition, non-advanced mode.
     */
    PopupWindow _filterPopupWindow = null;
    protected LinearLayout _propContainer;

    public Constants.GetThemeColors _themeColors;
    /**
     * Marks user edits: the text, dropdown and checkbox listeners set it through setDirty(true),
     * and the constructor starts it at false once the panel exists.
     */
    protected boolean dirty;
    /**
     * Main panel that holds every view this composite builds; createPanel makes it from the
     * constructor, so it exists before setComposite runs.
     */
    protected ADDPanel _panel;
    /**
     * Track colour parsed by setTrackColor. -1 means none, and setValueToControl recolours the
     * track tag background only when it differs from -1.
     */
    int _trackColor = -1;
    /**
     * Snap-scrolling date strip built by AddHorScrollViews; MoveViewToCenter and
     * reDrawHorizontalScrollHeader use it directly and so require that strip to exist.
     */
    CustomHorizontalScrollView hsView = null;
    /**
     * Pixel width of one date cell in the strip, half the shorter screen side, set by
     * AddHorScrollViews. The scroll-stop listener divides the scroll position by it to find the
     * nearest cell.
     */
    int displayWidth = 0;
    /**
     * Outer layout of the date strip. It is kept across calls so a rebuild empties and refills the
     * same view, whose fixed id lets the duplicate-add check in AddHorScrollViews recognise it.
     */
    RelativeLayout rlvp = null;
    /**
     * Container for the AddHorScrollHeader row, kept across calls and emptied on rebuild so its id
     * stays stable for the duplicate-add check.
     */
    LinearLayout tvScrollHdrPanel = null;
    RatingBar ratingBar;
    RatingBar overallRatingBar;
    TextView avgRatingText;
    /**
     * Instance id of the rated item, set by showRating before isRatingEnabled binds it. The rating
     * listener and GTMActionTracking read it later, so it stays 0 until showRating has run.
     */
    int sessionId;
    VideoView videoView;
    /**
     * Rating rows built by renderRatingView and made visible by showRating. showRating
     * dereferences them, so renderRatingView must have run for the same rating kind first.
     */
    LinearLayout ratingView = null;
    LinearLayout videoViewer = null;
    LinearLayout overallRating = null;
    /**
     * Chooses between UPDATE and INSERT in updateSessionRating. It is set when showRating finds
     * the user's row or after the user first rates, and this class never sets it back to false.
     */
    Boolean ratingExists = false;

    /**
     * Needs an ADDContainer, because the activity is taken from its screen and createPanel casts
     * to it. Theme colours are not loaded yet, so setComposite must follow before any view that
     * uses them is built.
     */
    public ADDComposite(IDevContainer container, int type) {
        _container = container;
        _type = type;
        _activity = ((ADDContainer) container).screen.getScreenActivity();
        createPanel(container, type);
        dirty = false;
    }

    public Drawable getDrawable(String source) {
        String fileName = Utilities.replace(source, "/", "_");

        String imagePath;
        try {
            imagePath = ADDConstants.Path.getPathForOthers(null) + Utilities.replace(fileName, ":", "_");
        } catch (RenvoliaException e) {
            RenvoliaException.InnerException(e);
            // If the others directory cannot be resolved, the bare file name is used, so both the
            // lookup and the download target become a relative path.
            imagePath = fileName;
        }
        Drawable d = getDrawableFromLocalPath(imagePath);
        if (d == null) {
            // The stored path is recorded against the original source so the cached copy can be
            // found by URL, as myWebViewClient does through get_ImagePath.
            String storedPath = StoreMgr.getDevStore(_composite.GetLayout().getEventId()).storeImage(source, imagePath);
            ADDApp.getTheApp().getImagePath().put(source, storedPath);
            d = getDrawableFromLocalPath(imagePath);
        }
        if (d != null) {
            // Drawables read from streams start with empty bounds and draw nothing inside
            // Html-rendered text; intrinsic size keeps the image at its natural pixel size.
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }

        return d;
    }

    /**
     * Returns null when the file does not exist or reading throws. Drawable.createFromStream also
     * returns null for data it cannot decode, so callers must handle null in every case.
     */
    Drawable getDrawableFromLocalPath(String imagePath) {
        File localfile = new File(imagePath);

        if (!localfile.exists()) {
            return null;
        }
        InputStream fis = null;
        Drawable d = null;
        try {
            fis = new FileInputStream(localfile);
            d = Drawable.createFromStream(fis, "src");
            fis.close();
        } catch (IOException e) {
            RenvoliaException.InnerException(e);
        }
        return d;
    }

    /**
     * Opens the URL and returns its content as a stream on the calling thread, and the caller must
     * close it. A malformed address throws MalformedURLException and connection failures throw
     * IOException.
     */
    public InputStream imageFetch(String url) throws MalformedURLException, IOException {
        URL imageUrl;
        InputStream is = null;
        imageUrl = new URL(url);

        is = (InputStream) imageUrl.getContent();

        return is;

    }

    /**
     * Picks the time picker that matches the device clock setting: 24-hour devices get
     * TimeWidgetData24Hrs and all others the 12-hour one. If reading the setting or building the
     * picker throws, a 12-hour picker is built instead, and the format is logged afterwards.
     */
    void initTimeWidgetData(Activity act, Button bttn, ADDComposite comp) {
        int hourFormat = 12;
        try {
            if (DateFormat.is24HourFormat(act))
                hourFormat = 24;
            else
                hourFormat = 12;

            if (hourFormat == 12)
                new TimeWidgetData12Hrs(act, bttn, comp);
            else if (hourFormat == 24)
                new TimeWidgetData24Hrs(act, bttn, comp);
        } catch (Exception e) {
            e.printStackTrace();
            new TimeWidgetData12Hrs(act, bttn, comp);
        }
        Trace.WriteInfo("TimeWidgetData", "Time format: " + hourFormat);

    }

    public boolean getCDBoolValue(String propName, boolean defaultValue) {
        return _composite.getCDValue(propName, defaultValue);
    }

    public ButtonClickHandler getActionClickHandler() {
        return _bch;
    }

    @Override
    public void addHeader(String icon, String title) {
        _composite.getCDValue("ShowHeader", true);
    }

    /**
     * Adds up a fixed pixel offset over all cells of the layout: 40 for every composite of type 9
     * and 50 for every type-4 Menu whose style is 1. Two type-9 cells and one such menu give 130.
     * The numbers are raw pixels and are not converted from dp.
     */
    int getMenuSearchOffset() {
        Vector lyt_cells = this._composite.GetLayout().getLayoutCells();
        int searchCellOffset = 0;
        for (int i = 0; i < lyt_cells.size(); i++) {
            LayoutCell lytcell = (LayoutCell) lyt_cells.elementAt(i);
            Composite cmpsite = lytcell.getComposite();

            if (cmpsite.getCompositeType() == 9) {
                searchCellOffset = searchCellOffset + 40;
            } else if (cmpsite.getCompositeType() == 4 && ((Menu) cmpsite).getMenuStyle() == 1) {
                searchCellOffset = searchCellOffset + 50;
            }
        }
        return searchCellOffset;
    }

    /**
     * Reapplies the height ratio from the composite definition after Render: the height becomes
     * that fraction of the window height minus 120dp. With a 1920px window, 120dp equal to 360px
     * and ratio 0.5, the wrapper becomes 780px. Nothing changes when the ratio is 0 or the type is
     * 14 or 1.
     */
    public void ReDrawComposites() {
        ADDContainer container = (ADDContainer) _composite.get_container();

        String height = _composite.getDAOADTComposite().Composite.Height;

        float composite_height_Ratio = 0.00f;
        if (height != null) {
            // A non-numeric Height throws NumberFormatException here; unlike Render, no decimal
            // point is required before parsing.
            composite_height_Ratio = new Float(height).floatValue();
        }
        if (composite_height_Ratio != 0 && UseScrollView(_type)) {
            int activity_height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);
            int windowHeight = _activity.getWindowManager().getDefaultDisplay().getHeight();
            // The parent resized below is the ScrollView that Render adds, and ScrollView is a
            // FrameLayout, so this path relies on Render having taken its ScrollView branch.
            int composite_height = (int) ((windowHeight - activity_height) * composite_height_Ratio);

            ((FrameLayout) _panel.getRootFieldManager().getParent()).getLayoutParams().height = composite_height;

        }

    }

    /**
     * Returns the current activity's display size as [width, height] in pixels. Display.getSize is
     * tried first; a NoSuchMethodError from platform versions without it falls back to the
     * separate getWidth and getHeight calls.
     */
    public int[] getDeviceDimensions() {

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int device_height_and_width[] = new int[2];

        int device_height;
        int device_width;

        Point size = new Point();
        try {
            ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getSize(size);
            device_width = size.x;
            device_height = size.y;
        } catch (NoSuchMethodError e) {
            device_height = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getHeight();
            device_width = ADDApp.getTheApp().getActivity().getWindowManager().getDefaultDisplay().getWidth();
        }
        device_height_and_width[0] = device_width;
        device_height_and_width[1] = device_height;
        return device_height_and_width;
    }

    /**
     * Re-centres the selected date after the strip's widths may have changed. Cell width is half
     * the shorter side and both spacers are (width - cell) / 2. On a 1080x1920 portrait screen the
     * cell is 540 and each spacer 270, so index 3 scrolls to 1620 and that cell spans 270 to 810,
     * centred on 540. Runs only when both header settings are on and AddHorScrollViews built rlvp.
     */
    public void reDrawHorizontalScrollHeader(){
        boolean showHeaderScrolled = _composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = _composite.getCDValue("UseScrollViewHeader", true);

        if (useScrollViewHeader) {
            if (useScrollViewHeader && showHeaderScrolled) {
                // Looks the spacers up by the ids AddHorScrollViews assigned; this throws if rlvp
                // is null or lacks those children.
                LinearLayout scrollLayout = (LinearLayout) rlvp.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsView()).findViewById(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());
                TextView startSpacer = (TextView) scrollLayout.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
                TextView endSpacer = (TextView) scrollLayout.findViewById(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());

                int[] arrayForWidthHeight = getDeviceDimensions();
                int device_width = arrayForWidthHeight[0];
                int device_height = arrayForWidthHeight[1];

                int displayWidth = 0;
                if (device_width > device_height) {
                    // landscape: base the item width on the device height
                    displayWidth = device_height * 1 / 2;
                } else {
                    // portrait: base the item width on the device width
                    displayWidth = device_width * 1 / 2;
                }

                int selectedIndex = ((TableView) _composite).getSelectedDateIndex();
                // Scroll x for index n is n times the cell width, because the leading spacer
                // already puts cell 0 in the centre at scroll 0.
                int offSetX = displayWidth * selectedIndex;
                int offsetWidth = (device_width - displayWidth) / 2;
                // Both spacers take the same width so the first and the last date can reach the
                // centre.
                startSpacer.setWidth(offsetWidth);
                endSpacer.setWidth(offsetWidth);

                startSpacer.invalidate();
                endSpacer.invalidate();
                hsView.invalidate();
                // the view needs time to refresh after the width change, so scroll with a delay
                hsView.postDelayed(new Runnable() {
                    public void run() {
                        hsView.scrollTo(offSetX, 0);
                    }
                }, 1000);
            }
        }
    }

    /**
     * Builds the header above a TableView: an optional horizontal RecyclerView of dates, then a
     * row with time zone text and advisor, filter and floor plan icons. The same tvScrollHdrPanel
     * is emptied and refilled on each call, and it is added to _panel only when the panel is empty
     * or its first child has a different id.
     */
    @Override
    public void AddHorScrollHeader() {
        boolean showFloorPlan = ((TableView) _composite).showFloorPlan();
        boolean showTempAdvisor = ((TableView) this._composite).ShowAdvisor();
        boolean showConditions;
        showConditions = ((TableView) _composite).showConditions();
        boolean showHeaderScrolled = _composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = _composite.getCDValue("UseScrollViewHeader", true);
        boolean showAdvSearch = ((TableView) _composite).showAdvancedSearch();

        // The scrolled date header counts as shown only when UseScrollViewHeader is also on; with
        // that setting off, this method never builds the RecyclerView.
        showHeaderScrolled = (!useScrollViewHeader) ? useScrollViewHeader : showHeaderScrolled;

        // Returns without touching the panel when there is nothing to show. Conditions count only
        // when advanced search is off, so a composite whose only feature is conditions with
        // advanced search enabled gets no header.
        if (!showFloorPlan && !showHeaderScrolled && (!showConditions || showAdvSearch) && !showTempAdvisor)
            return;

        LinearLayout.LayoutParams scrollViewHeaderLayoutParams;
        // Reuse keeps the same view and id across calls, which the duplicate-add check at the end
        // relies on.
        if (tvScrollHdrPanel == null) {
            tvScrollHdrPanel = new LinearLayout(this._activity);
            tvScrollHdrPanel.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
        } else {
            tvScrollHdrPanel.removeAllViews();
        }

        if (showHeaderScrolled) {
            scrollViewHeaderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            scrollViewHeaderLayoutParams.gravity = Gravity.CENTER;
            tvScrollHdrPanel.setLayoutParams(scrollViewHeaderLayoutParams);
            tvScrollHdrPanel.setOrientation(LinearLayout.VERTICAL);

            tvScrollHdrPanel.setBackgroundColor(this._themeColors.getColor("LYTHDR_BGCOLOR"));

            RelativeLayout headerPanel = new RelativeLayout(this._activity);
            RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            headerPanel.setLayoutParams(headerLayoutParams);
            RecyclerView mRecyclerView = new RecyclerView(this._activity);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(this._activity, LinearLayoutManager.HORIZONTAL,
                    false);
            mRecyclerView.setLayoutManager(mLayoutManager);
            RelativeLayout.LayoutParams recyclerLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            recyclerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            mRecyclerView.setLayoutParams(recyclerLayoutParams);
            headerPanel.addView(mRecyclerView, recyclerLayoutParams);

            Vector dates = ((TableView) _composite).getscrollHeaderVector();
            int selectedIndex = ((TableView) _composite).getSelectedDateIndex();

            if (dates != null && dates.size() > 0) {
                // Expects the selected index to lie inside the dates vector; an index outside it
                // throws from elementAt.
                TableView.ScrollHeader selectedHeader = (TableView.ScrollHeader) dates.elementAt(selectedIndex);
                String displayDate = selectedHeader.displayDate;

                // A global setting equal to 1 makes the adapter format days in the device time
                // zone; any other value formats them in UTC.
                boolean useDeviceTimeZone = (StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId())
                        .GetMCUseDeviceTZ() == 1);

                DateRecyclerViewAdapter adapter = new DateRecyclerViewAdapter(_activity, dates, selectedIndex,
                        useDeviceTimeZone);
                // On a tap, the TableView is told the new index, moved back to row 0 and
                // refreshed, then the adapter moves its highlight. Unlike MoveViewToCenter, the
                // refresh happens whatever shouldDoPrevNextOfDate returns.
                adapter.setClickListener(new ViewHolderClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        ((TableView) _composite).shouldDoPrevNextOfDate(position);

                        ((TableView) _composite).setSelection(0);
                        ((TableView) _composite).Refresh(null);

                        adapter.setSelectedIndex(position);

                        if (_txtSelectedDate != null) {
                            _txtSelectedDate.setText(((TableView.ScrollHeader) dates.elementAt(position)).displayDate);
                        }
                    }
                });
                mRecyclerView.setAdapter(adapter);
                tvScrollHdrPanel.addView(headerPanel);

                // Brings the selected date into view once the adapter is attached.
                mRecyclerView.smoothScrollToPosition(((TableView) _composite).getSelectedDateIndex());
            }
        }

        // Row height 30dp with 15dp side padding; the 3px vertical padding below is not scaled for
        // density.
        int rowHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
        int shiftPixels = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(15);

        RelativeLayout headerRow = new RelativeLayout(this._activity);
        headerRow.setBackgroundColor(_themeColors.getColor("APP_BG_COLOR"));
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowParams.height = rowHeight;

        headerRow.setPadding(shiftPixels, 3, shiftPixels, 3);

        headerRow.setLayoutParams(rowParams);

        String timeZoneText = _composite.getTzHeaderText();

        // The time zone label fills the row from the left edge, and the icons added later are
        // placed over it by their own alignment rules.
        if (timeZoneText != null && timeZoneText.length() > 0) {
            _timeZone = new TextView(_activity);
            _timeZone.setTextColor(_themeColors.getColor("THEME_GRAY"));
            _timeZone.setText(timeZoneText);
            _timeZone.setGravity(Gravity.CENTER_VERTICAL);

            _timeZone.setId(ADDConstants.CustomR.id.ScrollViewHeader.showTimeZone());
            RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            myParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            headerRow.addView(_timeZone, myParams);
        }
        // Advisor label sits at the left edge with its icon to the right of it; the icon's
        // TrackAdvisor tag routes taps in ViewClickHandler to showAdvisor.
        if (showTempAdvisor) {
            ImageView imgAdvisor = new ImageView(_activity);
            imgAdvisor.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams adv_params;
            TextView advisorLabel = new TextView(_activity);
            advisorLabel.setText("Advisor");
            advisorLabel.setTextColor(_themeColors.getColor("THEME_GRAY"));
            advisorLabel.setGravity(Gravity.CENTER_VERTICAL);
            adv_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            adv_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            advisorLabel.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlanLabel());
            imgAdvisor.setImageDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("advisor")));
            imgAdvisor.setColorFilter(_themeColors.getColor("THEME_GRAY"));
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            params1.addRule(RelativeLayout.RIGHT_OF, advisorLabel.getId());

            imgAdvisor.setLayoutParams(params1);
            imgAdvisor.setTag("TrackAdvisor");
            imgAdvisor.setOnClickListener(new ViewClickHandler());
            headerRow.addView(imgAdvisor, params1);
            headerRow.addView(advisorLabel, adv_params);
        }

        // Filter icon is pinned to the right edge with its label to its left; the VPfilter tag
        // makes ViewClickHandler open the filter popup.
        if (showConditions && !showAdvSearch) {
            ImageView filterImageView = new ImageView(_activity);
            filterImageView.setAdjustViewBounds(true);
            filterLabel = new TextView(_activity);
            filterLabel.setText("Filter");
            filterLabel.setTextColor(_themeColors.getColor("THEME_GRAY"));
            filterLabel.setGravity(Gravity.CENTER_VERTICAL);

            filterImageView.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilter());

            RelativeLayout.LayoutParams myParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            myParams.addRule(RelativeLayout.LEFT_OF, filterImageView.getId());
            filterImageView.setImageDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("filter.png")));
            filterImageView.setColorFilter(_themeColors.getColor("THEME_GRAY"));

            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

            filterImageView.setLayoutParams(params1);
            filterImageView.setTag("VPfilter");
            filterLabel.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilterLabel());
            filterImageView.setOnClickListener(new ViewClickHandler());
            headerRow.addView(filterImageView, params1);
            headerRow.addView(filterLabel, myParams);

        }

        if (showFloorPlan) {
            ImageView imgFloorPlan = new ImageView(_activity);
            imgFloorPlan.setAdjustViewBounds(true);
            RelativeLayout.LayoutParams fp_params;
            TextView imgFloorPlanLabel = new TextView(_activity);
            imgFloorPlanLabel.setText("Floor Plan");
            imgFloorPlanLabel.setTextColor(_themeColors.getColor("THEME_GRAY"));
            imgFloorPlanLabel.setGravity(Gravity.CENTER_VERTICAL);
            fp_params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imgFloorPlanLabel.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlanLabel());

            imgFloorPlan.setImageDrawable(_activity.getResources().getDrawable(ADDUtil.getResource("floorplan")));
            imgFloorPlan.setColorFilter(_themeColors.getColor("THEME_GRAY"));
            RelativeLayout.LayoutParams fp_filterparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgFloorPlan.setLayoutParams(fp_filterparams);
            imgFloorPlan.setTag("VPFloorPlan");
            imgFloorPlan.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlan());
            imgFloorPlan.setOnClickListener(new ViewClickHandler());
            // Three placements. With no time zone label, the floor plan label takes the left edge
            // and its icon goes right of it. With a time zone and a filter label, the icon sits
            // left of the filter label, its label left of the icon, with 25px right padding. With
            // a time zone but no filter, the icon takes the right edge and its label sits left of
            // it.
            if (_timeZone == null) {
                fp_params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                fp_filterparams.addRule(RelativeLayout.RIGHT_OF, imgFloorPlanLabel.getId());
            } else if (filterLabel != null) {
                fp_filterparams.addRule(RelativeLayout.LEFT_OF, filterLabel.getId());
                fp_params.addRule(RelativeLayout.LEFT_OF, imgFloorPlan.getId());
                imgFloorPlan.setPadding(0, 0, 25, 0);
            } else {
                fp_filterparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                fp_params.addRule(RelativeLayout.LEFT_OF, imgFloorPlan.getId());
            }

            headerRow.addView(imgFloorPlan, fp_filterparams);
            headerRow.addView(imgFloorPlanLabel, fp_params);
        }

        tvScrollHdrPanel.addView(headerRow);
        // Adds the header unless it already is the panel's first child, judged by view id, so a
        // rebuild does not add it twice in that position.
        if (_panel.getFieldManager().getChildCount() == 0) {
            _panel.add(tvScrollHdrPanel);
        } else {
            if (tvScrollHdrPanel.getId() != _panel.getFieldManager().getChildAt(0).getId())
                _panel.add(tvScrollHdrPanel);
        }

    }

    /**
     * Builds the date navigation above a TableView in one of two forms. With both header settings
     * on, it makes a snap-scrolling strip of date cells with a coloured bar under the centre cell
     * and the floor plan and filter icons laid over the bar's ends. Otherwise it appends a flat
     * row with previous and next arrows, a marquee label and the icons. In strip mode it finishes
     * by centring the selected date.
     */
    @Override
    public void AddHorScrollViews() {
        boolean showFloorPlan = ((TableView) _composite).showFloorPlan();
        boolean showConditions;
        showConditions = ((TableView) _composite).showConditions();

        boolean showHeaderScrolled = _composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = _composite.getCDValue("UseScrollViewHeader", true);

        LinearLayout scrollViewHeaderPanel = new LinearLayout(this._activity);
        scrollViewHeaderPanel.setOrientation(LinearLayout.HORIZONTAL);

        // the scrollable date strip is used only when the header is also shown scrolled
        useScrollViewHeader = useScrollViewHeader && showHeaderScrolled;

        int imgFloorPlanWidth, btnFilterWidth;

        // filterIcon is always loaded, even when no filter is shown, because its minimum height sets
        // the strip height.
        Drawable floorPlanIcon, filterIcon;
        // The strip uses the filter2 drawable and the flat row the filter drawable; the chosen
        // icon's minimum height later fixes the strip height.
        if (useScrollViewHeader) {
            filterIcon = _activity.getResources().getDrawable(ADDUtil.getResource("filter2"));
        } else {
            filterIcon = _activity.getResources().getDrawable(ADDUtil.getResource("filter"));
        }
        int imgMaxHeight = filterIcon.getMinimumHeight();
        ImageView imgFloorPlan;
        ImageView btnFilter;

        LinearLayout.LayoutParams filterparams;
        // Floor plan icon setup. Without the scrolled header, a "View Floor Plan" label is also
        // made with weight 3 against the icon's 0.5, and the row is fixed at 35dp high.
        if (showFloorPlan) {
            floorPlanIcon = _activity.getResources().getDrawable(ADDUtil.getResource("ic_map"));
            imgFloorPlanWidth = floorPlanIcon.getMinimumWidth();

            LinearLayout.LayoutParams fplanparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            fplanparams.weight = 0;
            fplanparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            fplanparams.rightMargin = 5;

            imgFloorPlan = new ImageView(_activity);
            imgFloorPlan.setAdjustViewBounds(true);
            imgFloorPlan.setImageDrawable(floorPlanIcon);

            if (!showHeaderScrolled) {
                _scrollHeaderText = new TextView(_activity);
                _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                _scrollHeaderText.setText("View Floor Plan");
                _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);

                filterparams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                filterparams.weight = 3;
                fplanparams.weight = 0.5f;
                fplanparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                filterparams.setMargins(5, 0, 5, 0);

                int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
                LinearLayout.LayoutParams scrollViewHeaderLayoutParams;
                scrollViewHeaderLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, height);

                scrollViewHeaderPanel.setLayoutParams(scrollViewHeaderLayoutParams);
                filterparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                _scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            } else {
                // No label params in scrolled mode; the flat-row branch below may still create a
                // label with its own params.
                filterparams = null;
            }
            // In strip mode the icon receives RelativeLayout params later, so LinearLayout params
            // are only set for the flat row.
            if (!useScrollViewHeader) {
                imgFloorPlan.setLayoutParams(fplanparams);
            }
            imgFloorPlan.setId(ADDConstants.CustomR.id.ScrollViewHeader.imgFloorPlan());
            imgFloorPlan.setTag("VPFloorPlan");
        } else {
            filterparams = null;
            imgFloorPlanWidth = 0;
            imgFloorPlan = null;
        }


        boolean showAdvSearch = ((TableView) _composite).showAdvancedSearch();
        // Filter icon setup, used only when conditions are shown and advanced search is off. The
        // "View/filter" label is made only when no floor plan label was made, and it carries the
        // VPfilter tag too, so tapping the text opens the filter just like the icon.
        if (showConditions && !showAdvSearch) {
            btnFilterWidth = filterIcon.getMinimumWidth();

            LinearLayout.LayoutParams filterImageParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            filterImageParams.weight = 0;
            filterImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            filterImageParams.rightMargin = 5;

            btnFilter = new ImageView(_activity);
            btnFilter.setAdjustViewBounds(true);
            btnFilter.setImageDrawable(filterIcon);

            if (!showHeaderScrolled) {
                if(!showFloorPlan){
                    _scrollHeaderText = new TextView(_activity);
                    _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                    _scrollHeaderText.setText("View/filter");
                    _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);
                    filterparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);

                    filterparams.setMargins(5, 0, 5, 0);

                    int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(35);
                    LinearLayout.LayoutParams scrollViewHeaderLayoutParams;
                    scrollViewHeaderLayoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, height);

                    scrollViewHeaderPanel.setLayoutParams(scrollViewHeaderLayoutParams);
                    filterparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                    _scrollHeaderText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

                    filterparams.weight = 3;
                    _scrollHeaderText.setTag("VPfilter");
                    _scrollHeaderText.setOnClickListener(new ViewClickHandler());
                }

                filterImageParams.weight = 0.5f;
                filterImageParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                btnFilter.setLayoutParams(filterImageParams);
            }
            if (!useScrollViewHeader) {
                btnFilter.setLayoutParams(filterImageParams);
            }
            btnFilter.setId(ADDConstants.CustomR.id.ScrollViewHeader.vpFilter());
            btnFilter.setTag("VPfilter");

        }else{
            btnFilterWidth = 0;
            btnFilter = null;
        }

        ImageView btnPrevious, btnNext;
        int currentIndex = -1;
        // Strip mode: start spacer, one cell per date and end spacer inside a horizontal scroller
        // within rlvp, with the centre bar and the icons layered on top.
        if (useScrollViewHeader) {

            // rlvp is reused and emptied, so a rebuild replaces the old cells while keeping the id
            // that reDrawHorizontalScrollHeader and the duplicate-add check depend on.
            if (rlvp == null) {
                rlvp = new RelativeLayout(this._activity);
                rlvp.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollHeader());
            } else {
                rlvp.removeAllViews();
            }

            LinearLayout.LayoutParams scrollViewHeaderLayoutParams;
            scrollViewHeaderLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rlvp.setLayoutParams(scrollViewHeaderLayoutParams);

            hsView = new CustomHorizontalScrollView(_activity);
            hsView.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsView());
            hsView.setHorizontalScrollBarEnabled(false);

            LinearLayout scrollLayout = new LinearLayout(this._activity);
            LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            scrollLayout.setId(ADDConstants.CustomR.id.ScrollViewHeader.scrollLayout());
            scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
            scrollLayout.setLayoutParams(scrollLayoutParams);
            scrollLayout.setGravity(Gravity.CENTER_VERTICAL);

            RelativeLayout.LayoutParams hsViewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            hsViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
            hsView.setLayoutParams(hsViewParams);
            hsView.setFillViewport(true);

            int[] arrayForWidthHeight = getDeviceDimensions();
            int device_width = arrayForWidthHeight[0];
            int device_height = arrayForWidthHeight[1];

            if (device_width > device_height) {
                // landscape: base the item width on the device height
                displayWidth = device_height * 1 / 2;
            } else {
                // portrait: base the item width on the device width
                displayWidth = device_width * 1 / 2;
            }

            // Each spacer is half of the width left beside one cell, so scroll x 0 already centres
            // the first date. Portrait 1080x1920 gives a 540 cell and 270 spacers; landscape
            // 1920x1080 gives a 540 cell and 690 spacers.
            int offsetWidth = (device_width - displayWidth) / 2;
            LinearLayout blueIconPanel = new LinearLayout(this._activity);
            blueIconPanel.setId(ADDConstants.CustomR.id.ScrollViewHeader.centerBar());

            // dates must be non-null in strip mode, since its size is read below without a check.
            Vector dates = ((TableView) _composite).getscrollHeaderVector();
            int selectedIndex = ((TableView) _composite).getSelectedDateIndex();
            currentIndex = selectedIndex;

            // Filter icon aligns with the right edge of the centre bar and the floor plan icon
            // with its left edge; bringToFront keeps them above the scrolling cells.
            if(showConditions && !showAdvSearch) {
                RelativeLayout.LayoutParams btnFilterParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnFilterParams.addRule(RelativeLayout.ALIGN_RIGHT, blueIconPanel.getId());

                btnFilter.setLayoutParams(btnFilterParams);
                btnFilter.bringToFront();
            }
            if(showFloorPlan) {
                RelativeLayout.LayoutParams imgFPlanParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                imgFPlanParams.addRule(RelativeLayout.ALIGN_LEFT, blueIconPanel.getId());

                imgFloorPlan.setLayoutParams(imgFPlanParams);
                imgFloorPlan.bringToFront();
            }

            if(!(showConditions && !showAdvSearch))
                btnFilterWidth = 0;
            if(!showFloorPlan)
                imgFloorPlanWidth = 0;

            // Strip height comes from the filter icon's minimum height, even when no filter icon
            // is shown.
            scrollLayoutParams.height = imgMaxHeight;
            // The leading spacer is added only with the first cell, so an empty dates vector
            // yields only the trailing spacer, and the scroll layout is then not attached to
            // hsView.
            for (int i = 0; i < dates.size(); i++) {
                if (i == 0) {
                    TextView leftTextView = new TextView(_activity);
                    leftTextView.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvStartOffset());
                    leftTextView.setWidth(offsetWidth);
                    scrollLayout.addView(leftTextView);
                }

                LinearLayout imageViewHolder = new LinearLayout(this._activity);
                imageViewHolder.setTag(i);
                // Each cell's tag is its index, and on finger lift that cell is centred with a
                // smooth scroll. The listener returns true for every event so the cell keeps
                // receiving the gesture through ACTION_UP.
                imageViewHolder.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            int index = (Integer) v.getTag();

                            MoveViewToCenter(index, 1);
                            return true;
                        }
                        return true;
                    }
                });

                LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(
                        displayWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
                imageViewHolder.setOrientation(LinearLayout.HORIZONTAL);
                imageViewHolder.setLayoutParams(imageViewParams);

                TableView.ScrollHeader header = (TableView.ScrollHeader) dates.elementAt(i);
                String imageText = header.displayDate;

                TextView dateText = new TextView(_activity);
                dateText.setText(imageText);
                // the selected date is shown in a different color
                if (selectedIndex == i) {
                    dateText.setTextColor(_themeColors.getColor("SCROLL_HDR_SELECTED_DATE"));
                    dateText.setTypeface(null, Typeface.BOLD);

                } else {
                    dateText.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_DATES"));
                }

                dateText.setLines(1);
                dateText.setMaxLines(1);

                dateText.setSingleLine(true);
                dateText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                dateText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                // Text width is the cell width minus both icon widths, and the left padding equals
                // the floor plan icon width, so the text clears the icons laid over the centre
                // cell. A 540px cell with two 48px icons leaves 444px for text.
                dateText.setWidth(displayWidth - (imgFloorPlanWidth + btnFilterWidth));

                imageViewHolder.setPadding(imgFloorPlanWidth, 0, 0, 0);
                imageViewHolder.addView(dateText);

                scrollLayout.addView(imageViewHolder);
            }

            TextView rightTextView = new TextView(_activity);
            rightTextView.setId(ADDConstants.CustomR.id.ScrollViewHeader.hsvEndOffset());
            rightTextView.setWidth(offsetWidth);

            scrollLayout.addView(rightTextView);

            // The scroll layout is attached only when there is at least one date.
            if(dates.size() > 0)
                hsView.addView(scrollLayout);
            // The centre bar is one cell wide and 8px high, centred horizontally and placed below
            // the filter icon, else below the floor plan icon, else below the scroller, so it
            // marks the cell in the middle of the screen.
            RelativeLayout.LayoutParams blueIconPanelparams = new RelativeLayout.LayoutParams(
                    displayWidth, 8);
            if (showConditions && !showAdvSearch) {
                blueIconPanelparams.addRule(RelativeLayout.BELOW, btnFilter.getId());
            } else {
                if (showFloorPlan)
                    blueIconPanelparams.addRule(RelativeLayout.BELOW, imgFloorPlan.getId());
                else
                    blueIconPanelparams.addRule(RelativeLayout.BELOW, hsView.getId());
            }

            blueIconPanelparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            blueIconPanel.setBackgroundColor(_themeColors.getColor("SCROLL_HDR_CENTER_BAR"));
            blueIconPanel.setLayoutParams(blueIconPanelparams);

            // Movement and finger lift start the scroller's stop detection; returning false leaves
            // normal scrolling to the scroller itself.
            hsView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(final View view, final MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_MOVE
                            || event.getAction() == MotionEvent.ACTION_UP
                            ) {
                        hsView.startScrollerTask();
                    }
                    return false;
                }
            });

            hsView.setOnScrollStopListener(new CustomHorizontalScrollView.OnScrollStopListener() {
                @Override
                public void onScrollStopped(int currentPoint) {
                    // Snaps to the nearest cell: with 540px cells, a stop at 1350 gives 2.5,
                    // Math.round turns that into 3, and MoveViewToCenter then scrolls to 1620.
                    int scroll_point = Math.round((float)currentPoint / displayWidth);

                    MoveViewToCenter(scroll_point, 1);

                }

            });

            rlvp.addView(hsView);
            rlvp.addView(blueIconPanel);

            if (showConditions && !showAdvSearch)
                rlvp.addView(btnFilter);

            if (showFloorPlan)
                rlvp.addView(imgFloorPlan);

            rlvp.setBackgroundColor(Color.WHITE);

            // Same duplicate-add rule as the other header: adding is skipped only when rlvp
            // already is the panel's first child.
            if (_panel.getFieldManager().getChildCount() == 0) {
                _panel.add(rlvp);
            } else {
                if (rlvp.getId() != _panel.getFieldManager().getChildAt(0).getId())
                    _panel.add(rlvp);
            }
            btnPrevious = btnNext = null;
        } else {
            // Flat row with arrows. The previous arrow gets left gravity and a left margin, the
            // next arrow right gravity and a right margin, and their tags route taps in
            // ViewClickHandler.
            if (showHeaderScrolled) {
                Drawable previous = _activity.getResources().getDrawable(ADDUtil.getResource("previous"));
                Drawable next = _activity.getResources().getDrawable(ADDUtil.getResource("next"));

                LinearLayout.LayoutParams btnNextparams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnNextparams.weight = 0;
                btnNextparams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                btnNextparams.leftMargin = 5;

                btnPrevious = new ImageView(_activity);
                btnPrevious.setAdjustViewBounds(true);
                btnPrevious.setImageDrawable(previous);
                btnPrevious.setLayoutParams(btnNextparams);
                btnPrevious.setTag("VPprevious");

                LinearLayout.LayoutParams btnPreviousparams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                btnPreviousparams.weight = 0;
                btnPreviousparams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                btnPreviousparams.rightMargin = 5;

                btnNext = new ImageView(_activity);
                btnNext.setAdjustViewBounds(true);
                btnNext.setImageDrawable(next);
                btnNext.setLayoutParams(btnPreviousparams);
                btnNext.setTag("VPnext");

            } else {
                btnPrevious = btnNext = null;
            }

            // When no label was made above, the flat row shows the TableView's header text centred
            // with weight 1 and 20px side margins.
            if (showHeaderScrolled) {
                if (_scrollHeaderText == null) {
                    String scrollHeader = ((TableView) _composite).getscrollHeaderVectorData();
                    _scrollHeaderText = new TextView(_activity);
                    _scrollHeaderText.setTextColor(_themeColors.getColor("SCROLL_HDR_TXT"));
                    _scrollHeaderText.setText(scrollHeader);
                    _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);
                    filterparams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    filterparams.weight = 1;
                    filterparams.setMargins(20, 0, 20, 0);
                    filterparams.gravity = Gravity.CENTER;
                    _scrollHeaderText.setGravity(Gravity.CENTER);
                }
            }

            // Children go in this order: previous arrow, label, floor plan icon, filter icon, next
            // arrow.
            if (showHeaderScrolled) {
                if (btnPrevious != null)
                    scrollViewHeaderPanel.addView(btnPrevious);
            }

            if (_scrollHeaderText != null) {
                scrollViewHeaderPanel.addView(_scrollHeaderText, filterparams);
            }

            if (showFloorPlan) {
                if (imgFloorPlan != null)
                    scrollViewHeaderPanel.addView(imgFloorPlan);
            }

            if (showConditions) {
                if (btnFilter != null) {
                    scrollViewHeaderPanel.addView(btnFilter);
                }
            }

            if (showHeaderScrolled) {
                if (btnNext != null) {
                    scrollViewHeaderPanel.addView(btnNext);
                }
            }

            scrollViewHeaderPanel.setBackgroundColor(_themeColors.getColor("SCROLL_HDR_BG"));
            // The flat row is appended without the duplicate check used for the other header
            // views.
            _panel.add(scrollViewHeaderPanel);
        }

        // Single-line marquee. A TextView scrolls a MARQUEE ellipsis only while selected, hence
        // setSelected(true), and the repeat limit of 1 plays it once.
        if (_scrollHeaderText != null) {
            _scrollHeaderText.setLines(1);
            _scrollHeaderText.setMaxLines(1);
            _scrollHeaderText.setHorizontalScrollBarEnabled(true);
            _scrollHeaderText.setMarqueeRepeatLimit(1);
            _scrollHeaderText.setSelected(true);
            TextUtils.TruncateAt t = TextUtils.TruncateAt.MARQUEE;
            _scrollHeaderText.setEllipsize(t);
            _scrollHeaderText.setTypeface(_scrollHeaderText.getTypeface(), Typeface.NORMAL);

            _scrollHeaderText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        }
        // Both arrows exist here, because they are created exactly when showHeaderScrolled is on
        // outside strip mode.
        if (showHeaderScrolled && !useScrollViewHeader) {
            btnPrevious.setOnClickListener(new ViewClickHandler());
            btnNext.setOnClickListener(new ViewClickHandler());
        }

        if (showFloorPlan && imgFloorPlan != null) {
            imgFloorPlan.setOnClickListener(new ViewClickHandler());
        }

        if (showConditions && btnFilter != null) {
            btnFilter.setOnClickListener(new ViewClickHandler());
        }

        // The first centring uses eventSrc 0, which posts an immediate scrollTo so it runs after
        // the strip has been attached.
        if(useScrollViewHeader && currentIndex != -1)
            MoveViewToCenter(currentIndex, 0);
    }

    /**
     * Moves the selection in the strip. The old cell's text goes back to the plain colour, the new
     * one turns bold in the selected colour, the strip scrolls so the new cell is centred, and the
     * TableView refreshes when shouldDoPrevNextOfDate returned true. Expects the strip built by
     * AddHorScrollViews, with a cell for both indexes.
     */
    public void MoveViewToCenter(int newIndex, int eventSrc) {
        // Read before shouldDoPrevNextOfDate is called, so it holds the selection as it was before
        // this move.
        int currentIndex = ((TableView) _composite).getSelectedDateIndex();

        boolean doFilterChange = ((TableView) _composite).shouldDoPrevNextOfDate(newIndex);

        // the first child of the scroll layout is the start offset view, hence the +1
        ViewGroup scrollLayoutView = (ViewGroup) hsView.getChildAt(0);
        ViewGroup oldHolder = (ViewGroup) scrollLayoutView.getChildAt(currentIndex + 1);
        TextView oldText = (TextView) oldHolder.getChildAt(0);
        oldText.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_DATES"));
        oldText.setTypeface(null, Typeface.NORMAL);

        oldText.invalidate();

        ViewGroup newHolder = (ViewGroup) scrollLayoutView.getChildAt(newIndex + 1);
        TextView newText = (TextView) newHolder.getChildAt(0);
        newText.setTextColor(_themeColors.getColor("SCROLL_HDR_SELECTED_DATE"));
        newText.setTypeface(null, Typeface.BOLD);

        newText.invalidate();


        int[] arrayForWidthHeight = getDeviceDimensions();
        int device_width = arrayForWidthHeight[0];
        int device_height = arrayForWidthHeight[1];


        int displayWidth = 0;
        if (device_width > device_height) {
            // landscape: base the item width on the device height
            displayWidth = device_height * 1 / 2;
        } else {
            // portrait: base the item width on the device width
            displayWidth = device_width * 1 / 2;
        }

        // Index times cell width centres the cell because of the leading spacer; index 2 with
        // 540px cells scrolls to 1080.
        final int scrollX = newIndex * displayWidth;
        // 1 comes from user taps and scroll stops and animates; 0 comes from the first build and
        // jumps after a post; any other value leaves the scroll position alone.
        if(eventSrc == 1) {
            hsView.smoothScrollTo(scrollX, 0);
        }
        else if(eventSrc == 0){
            hsView.post(new Runnable() {
                @Override
                public void run() {
                    hsView.scrollTo(scrollX, 0);
                }
            });
        }


        // An indexed list is moved back to row 0 before the refresh; without a filter change
        // nothing is refreshed.
        if (doFilterChange) {
            if(((TableView) _composite).useIndexedList) {
                ((TableView) _composite).setSelection(0);
            }
            ((TableView) _composite).Refresh(null);
        }
    }

    /**
     * Expects the flat-row label to exist; it stays null until AddHorScrollViews creates one.
     */
    @Override
    public void SetScrollHdrText(String text) {
        _scrollHeaderText.setText(text);
    }

    /**
     * Attaches this composite to its container. Type 18 goes straight into the ads panel. Others
     * first get the header row when the composite is a TableView with conditions, floor plan or
     * advisor, or when ShowHeaderScrolled is on. A Height with a decimal point above 0 wraps the
     * panel in a ScrollView of that fraction of the window minus 120dp: "0.4" with a 2000px window
     * and 360px reserved gives 656px. Otherwise the panel is added as is.
     */
    @Override
    public void Render() {
        ADDContainer container = (ADDContainer) _composite.get_container();

        if (18 == _type) {
            container.addAdsPanel(_panel);
            return;
        }

        boolean showHeaderScrolled = _composite.getCDValue("ShowHeaderScrolled", false);
        boolean useScrollViewHeader = _composite.getCDValue("UseScrollViewHeader", true);

        boolean showConditions = _composite instanceof TableView &&
                (((TableView) _composite).showConditions());

        if ((_composite instanceof TableView &&
                (showConditions || (((TableView) _composite).showFloorPlan() || ((TableView)_composite).ShowAdvisor())))
                || showHeaderScrolled)
            AddHorScrollHeader();

        int activity_height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);
        int windowHeight = _activity.getWindowManager().getDefaultDisplay().getHeight() - activity_height;
        String height = _composite.getDAOADTComposite().Composite.Height;

        float composite_height_Ratio = 0.00f;
        // Only decimal strings count as ratios, so "0.5" is used while "1" is ignored and leaves
        // the panel unwrapped.
        if (height != null && height.indexOf(".") >= 0) {
            composite_height_Ratio = new Float(height).floatValue();
        }

        if (composite_height_Ratio > 0 && UseScrollView(_type)) {
            ScrollView sv = new ScrollView(_activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, (int) (windowHeight * composite_height_Ratio), 0.0f);
            params.setMargins(1, 0, 1, 0);
            params.gravity = Gravity.CENTER;
            Drawable border = _activity.getResources().getDrawable(ADDUtil.getResource("scrollviewborder_1"));
            sv.setLayoutParams(params);

            // The panel's root becomes the ScrollView's only child, so it must not already be
            // attached elsewhere; ReDrawComposites later resizes this ScrollView.
            sv.addView(_panel.getRootFieldManager());

            container.getmainpanel().add(sv);
        } else
            container.addPanel(_panel);
    }

    /**
     * Builds two centred rows and adds both to _panel hidden: an overall row with a read-only
     * five-star bar and a count text, and a My Rating row with an editable bar. Called from
     * addActionPanel.
     */
    @Override
    public void renderRatingView() {

        // The rating rows are built only for the three rating kinds handled by isRatingEnabled,
        // showRating and updateSessionRating. They start hidden, and showRating reveals them.
        if (_composite.getCDValue("EnableRating", 0) == 23003 || _composite.getCDValue("EnableRating", 0) == 10067 || _composite.getCDValue("EnableRating", 0) == 12000111) {

            overallRating = new LinearLayout(_activity);
            overallRating.setOrientation(LinearLayout.HORIZONTAL);
            overallRating.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView overallRatingLabelView = new TextView(_activity);
            avgRatingText = new TextView(_activity);
            RelativeLayout.LayoutParams overallRatingParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            overallRatingLabelView.setGravity(Gravity.CENTER);
            overallRatingLabelView.setLayoutParams(overallRatingParams);

            avgRatingText.setGravity(Gravity.CENTER);
            avgRatingText.setLayoutParams(overallRatingParams);
            overallRatingLabelView.setText("Overall Rating: ");
            avgRatingText.setText("");

            overallRatingBar = new RatingBar(_activity);
            LinearLayout.LayoutParams ratingBarParamsOverall = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingBarParamsOverall.gravity = Gravity.END;
            // Scaling to 0.75 shrinks only the drawing, not the measured size, so the negative
            // 25dp side margins pull neighbouring views in over the empty space left around the
            // bar.
            ratingBarParamsOverall.setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25),
                    0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0);
            overallRatingBar.setLayoutParams(ratingBarParamsOverall);

            // Indicator mode makes the overall bar display-only.
            overallRatingBar.setNumStars(5);
            overallRatingBar.setIsIndicator(true);
            overallRatingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(_activity, R.color.Notification_Count_BG_Color)));
            overallRatingBar.setScaleX(0.75f);
            overallRatingBar.setScaleY(0.75f);

            overallRating.addView(overallRatingLabelView);
            overallRating.addView(overallRatingBar);
            overallRating.addView(avgRatingText);

            overallRating.setVisibility(View.GONE);
            _panel.add(overallRating);

            ratingView = new LinearLayout(_activity);
            ratingView.setOrientation(LinearLayout.HORIZONTAL);
            ratingView.setGravity(Gravity.CENTER_HORIZONTAL);

            TextView ratingLabelView = new TextView(_activity);
            RelativeLayout.LayoutParams viewParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            ratingLabelView.setGravity(Gravity.CENTER);
            ratingLabelView.setLayoutParams(viewParams);
            ratingLabelView.setText("My Rating: ");

            ratingBar = new RatingBar(_activity);
            LinearLayout.LayoutParams ratingBarParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ratingBarParams.gravity = Gravity.END;
            ratingBarParams.setMargins(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25),
                    0, ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(-25), 0);
            ratingBar.setLayoutParams(ratingBarParams);
            ratingBar.setNumStars(5);
            // A step size of 1 means the user can only pick whole stars.
            ratingBar.setStepSize(1);
            ratingBar.setIsIndicator(false);
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(_activity, R.color.Notification_Count_BG_Color)));
            ratingBar.setScaleX(0.75f);
            ratingBar.setScaleY(0.75f);

            ratingView.addView(ratingLabelView);
            ratingView.addView(ratingBar);

            ratingView.setVisibility(View.GONE);
            _panel.add(ratingView);
        }
    }

    /**
     * Asks the local store whether rating is on for this item. The SQL returns the item's own flag
     * only when the conference flag is 1, and 0 otherwise, and the result is true only when that
     * value parses to 1. Positional parameters bind in text order, so sessionId fills the inner
     * item lookup and the event id the Conference lookup.
     */
    public boolean isRatingEnabled() {
        int eventId = _composite.GetLayout().getEventId();
        String rating_selection_query = "";
        String[] arg = new String[2];
        arg[0] = Integer.toString(sessionId);
        arg[1] = Integer.toString(eventId);
        DAOInstanceData rating_enabled = null;

        // The three rating kinds pick the item table: agenda, speaker or ConfPaper.
        int ratingKind = _composite.getCDValue("EnableRating", 0);

        if (ratingKind == 23003) {
            rating_selection_query = "Select CASE IFNULL(cAttendeeSessionRating,0) WHEN 1 THEN (Select IFNULL(cEnableRating,0) From agenda where Id=?) ELSE 0 END from Conference where Id=?";

        } else if (ratingKind == 10067) {
            rating_selection_query = "Select CASE IFNULL(cEnableSpeakerRating,0) WHEN 1 THEN (Select IFNULL(EnableRating,0) From speaker where Id=?) ELSE 0 END from Conference where Id=?";

        } else if (ratingKind == 12000111) {
            rating_selection_query = "Select CASE IFNULL(cAttendeeSessionRating,0) WHEN 1 THEN (Select IFNULL(EnableRating,0) From ConfPaper where Id=?) ELSE 0 END from Conference where Id=?";
        }

        rating_enabled = StoreMgr.FilterResultStore.GetRowsForRawSQL(rating_selection_query, arg, eventId);
        boolean isRatingEnabled = false;
        if (rating_enabled != null && rating_enabled.RecordList != null && rating_enabled.RecordList.size() > 0) {
            DAOInstanceData instanceData = (DAOInstanceData) rating_enabled.RecordList.elementAt(0);

            DAOPropertyData property = (DAOPropertyData) instanceData.DataList.elementAt(0);

            // Any number other than 1 means disabled.
            isRatingEnabled = (Integer.parseInt(property.Value) == 1) ? true : false;

        }

        return isRatingEnabled;
    }

    /**
     * Shows rating state for the current item and returns when EnableRating is 0 or less.
     * Otherwise it records the item id and, if rating is enabled, shows both rows, fills the
     * overall bar with the rounded average and the count, loads this user's own rating and
     * attaches a listener that saves changes. renderRatingView must have built the rows first.
     */
    @Override
    public void showRating() {
        int eventId;
        String rating_selection_query = null;
        String session_id_query = null;
        String[] arg;
        DAOInstanceData ratings = null;
        String avg_rating_value = null;
        String avgCount = null;
        int user_rating_value = 0;
        String user_rating = null;

        int ratingKind = _composite.getCDValue("EnableRating", 0);

        if (ratingKind <= 0)
            return;
        // Must be set before isRatingEnabled, which binds it as the item id.
        sessionId = _composite.getInstanceId();
        arg = new String[1];
        arg[0] = Integer.toString(sessionId);

        if (isRatingEnabled()) {
            ratingView.setVisibility(View.VISIBLE);
            overallRating.setVisibility(View.VISIBLE);

            // Each kind counts ratings by its own column of SessionRatings: cSessionId, cSpeakerId
            // or cPaperId.
            if (ratingKind == 23003) {
                rating_selection_query = "SELECT AVG(cRatings), COUNT(cSessionId) FROM SessionRatings WHERE cSessionId= ?";
                session_id_query = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cSessionId= ? and cAttendeeId= ?";

            } else if (ratingKind == 10067) {
                rating_selection_query = "SELECT AVG(cRatings), COUNT(cSpeakerId) FROM SessionRatings WHERE cSpeakerId= ?";
                session_id_query = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cSpeakerId= ? and cAttendeeId= ?";

            } else if (ratingKind == 12000111) {
                rating_selection_query = "SELECT AVG(cRatings), COUNT(cPaperId) FROM SessionRatings WHERE cPaperId= ?";
                session_id_query = "select cId, cSessionId, cAttendeeId, cRatings from SessionRatings where cPaperId= ? and cAttendeeId= ?";

            }

            eventId = _composite.GetLayout().getEventId();
            ratings = StoreMgr.FilterResultStore.GetRowsForRawSQL(rating_selection_query, arg, eventId);

            if (ratings != null && ratings.RecordList != null && ratings.RecordList.size() > 0) {
                DAOInstanceData instanceData = (DAOInstanceData) ratings.RecordList.elementAt(0);

                DAOPropertyData propertyRating = (DAOPropertyData) instanceData.DataList.elementAt(0);
                avg_rating_value = propertyRating.Value;

                DAOPropertyData propertyCount = (DAOPropertyData) instanceData.DataList.elementAt(1);
                avgCount = propertyCount.Value;
            }
            if (avg_rating_value != null) {
                // The average is rounded to whole stars: an average of 3.6 over 12 rows shows 4
                // stars and "(12)". With no average the bar is cleared to 0.
                overallRatingBar.setRating(Math.round(Float.parseFloat(avg_rating_value)));
                avgRatingText.setText("(" + avgCount + ")");
            } else {
                overallRatingBar.setRating(0);
            }

            // The second lookup finds this user's own row for the item, binding the item id and
            // then the user id for this event.
            ratings = StoreMgr.FilterResultStore.GetRowsForRawSQL(session_id_query,
                    new String[]{Integer.toString(sessionId), Integer.toString(Application.getUserId(eventId))}, eventId);

            if (ratings != null && ratings.RecordList != null && ratings.RecordList.size() > 0) {
                DAOInstanceData instanceData = (DAOInstanceData) ratings.RecordList.elementAt(0);

                DAOPropertyData propertyRatingval = (DAOPropertyData) instanceData.DataList.elementAt(0);
                user_rating = propertyRatingval.Value;

                // Column 3 is cRatings in the select list; column 0, kept in user_rating, is the
                // row's cId and is only tested for null.
                DAOPropertyData propertyUserRatingCount = (DAOPropertyData) instanceData.DataList.elementAt(3);
                user_rating_value = Integer.parseInt(propertyUserRatingCount.Value);

            }

            // Finding a row switches later saves to UPDATE; with no row the flag keeps its earlier
            // value.
            if(ratings.RecordList.size() > 0 || user_rating != null) {
                ratingExists = true;
                ratingBar.setRating(user_rating_value);
            }

            // Only the first call attaches a listener and later calls keep it, so sessionId, which
            // the listener reads at change time, must stay current.
            if (ratingBar.getOnRatingBarChangeListener() == null) {
                RatingBar.OnRatingBarChangeListener listener = new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {

                        // A rating below one star is raised to 1, both on the bar and in the value
                        // saved, so zero is not stored from this listener.
                        if (rating < 1.0f) {
                            ratingBar.setRating(1);
                            rating = 1;
                        }

                        updateSessionRating(sessionId, Math.round(rating), _composite.GetLayout().getEventId());
                        ratingExists = true;
                    }

                };
                ratingBar.setOnRatingBarChangeListener(listener);
            }
        }
    }

    /**
     * Saves the user's rating for the item named by sessionId, which holds a session, speaker or
     * paper id depending on the rating kind. An existing row is updated and its cFwdSyncRequired
     * counter raised by 1; otherwise a row with a generated id and cFwdSyncRequired 1 is written
     * with INSERT OR REPLACE. Each path also logs an analytics event for its kind. Exceptions go
     * to RenvoliaException.InnerException and are not rethrown.
     */
    public void updateSessionRating(int sessionId, int rating, int eventId) {
        try {

            int userId = Application.getUserId(eventId);
            Vector argsVector = new Vector();
            int ratingKind = _composite.getCDValue("EnableRating", 0);
            String query = null;

            if (ratingExists) {

                if (ratingKind == 23003) {
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cSessionId= ? AND cAttendeeId= ? AND cConference = ?";
                    // Arguments follow the placeholders: rating, item id, user id, event id.
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000623, eventId);
                } else if (ratingKind == 10067) {
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cSpeakerId= ? AND cAttendeeId= ? AND cConference = ?";
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000624, eventId);
                } else if (ratingKind == 12000111) {
                    query = "UPDATE SessionRatings SET cRatings= ?, cFwdSyncRequired = IFNULL(cFwdSyncRequired,0) + 1 WHERE cPaperId= ? AND cAttendeeId= ? AND cConference = ?";
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000625, eventId);
                }

            } else {

                // The new row id comes from Utilities.getNumericId for this event.
                int ratingId = Utilities.getNumericId(eventId);

                if (ratingKind == 23003) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cSessionId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    // Insert arguments follow the column list: id, item, attendee, rating,
                    // conference.
                    argsVector.add(Integer.toString(ratingId));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000623, eventId);
                } else if (ratingKind == 10067) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cSpeakerId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    argsVector.add(Integer.toString(ratingId));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000624,eventId);
                } else if (ratingKind == 12000111) {
                    query = "INSERT OR REPLACE INTO SessionRatings (cId, cPaperId, cAttendeeId, cRatings, cConference, cFwdSyncRequired) VALUES (?, ?, ?, ?, ?, 1)";
                    argsVector.add(Integer.toString(ratingId));
                    argsVector.add(Integer.toString(sessionId));
                    argsVector.add(Integer.toString(userId));
                    argsVector.add(Integer.toString(rating));
                    argsVector.add(Integer.toString(eventId));
                    GTMActionTracking(13000625,eventId);
                }
            }

            StoreMgr.getDevStore(eventId).execRawSql(query, argsVector, null);


        } catch (Exception e) {
            RenvoliaException.InnerException(e);
        }

    }

    /**
     * Logs a Firebase SELECT_CONTENT event for a feature when global config 2956 is exactly "1"
     * and config 2955 holds a JSON object with an entry under the feature id. The bundle gets the
     * entry's contenttype when present, a content id, the event id as group_id and the user id as
     * aclid. Bad JSON is printed and nothing is logged.
     */
    void GTMActionTracking(int featureId, int eventID) {
        JSONObject json;
        String GoogleTrackFeatures = StoreMgr.getGlobalConfig(eventID).GetValue(Integer.toString(2956));
        if(GoogleTrackFeatures.isEmpty() || !GoogleTrackFeatures.equals("1"))
        {
            return;
        }
        else
        {
            String Features = StoreMgr.getGlobalConfig(eventID).GetValue(Integer.toString(2955));

            if(!Features.isEmpty()) {
                String ContentId = "";
                String GroupId;
                String ACLId;

                if (Features != "") {
                    try {
                        json = new JSONObject(Features);
                        if (!json.isNull(String.valueOf(featureId))) {
                            JSONObject feature = (JSONObject) json.get(String.valueOf(featureId));

                            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ADDApp.getTheApp().getActivity().getApplicationContext());
                            Bundle bundle = new Bundle();

                            if(feature.has("contenttype"))
                                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, feature.getString("contenttype"));

                            // The content id is "<sessionId>: <value>", where the value is read
                            // through getValue with the property key named by contentid; sessionId
                            // 42 and value "Keynote" give "42: Keynote".
                            if(feature.has("contentid"))
                                ContentId = String.valueOf(sessionId) + ": " + getValue(feature.getString("contentid"));

                            // Cut to 99 characters so the parameter stays below 100.
                            if(ContentId.length() > 99)
                                ContentId = ContentId.substring(0, 99);

                            GroupId = String.valueOf(eventID);
                            ACLId = String.valueOf(Application.getUserId(eventID));

                            bundle.putString(FirebaseAnalytics.Param.CONTENT_ID, ContentId);
                            bundle.putString("group_id", GroupId);
                            bundle.putString("aclid", ACLId);
                            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Opens the link stored in the property named by AutoOpenProp, read from record 0. Only link
     * fields of type 17 or 22 are opened, and a value holding a delimiter keeps just the url
     * before it. openUrl then plays .mp4 links or opens the browser and audits tracked properties.
     * Any exception is logged and swallowed.
     */
    @Override
    public void autoOpenProperty() {
        try {
            String autoOpenProp = _composite.getCDValue("AutoOpenProp", "");
            if (autoOpenProp == null || autoOpenProp.length() == 0)
                return;

            String url = getValue(0, autoOpenProp);
            if (url == null || url.length() == 0)
                return;
            // The FieldData must exist here; getValue returning a non-empty string for the same
            // key means the key is present in record 0.
            FieldData data = (FieldData) ((Hashtable) _fieldData.elementAt(0)).get(autoOpenProp);
            if (data.type != 17 && data.type != 22)
                return;
            // the value may be "<url>" or "<url><delimiter><link text>"
            if (url.contains(ConstantString.STR_URL_DELIMITER)) {
                String[] str = url.split(ConstantString.STR_URL_DELIMITER);
                if (str.length > 1)
                    url = str[0];
            }
            this.openUrl(autoOpenProp, url);
        } catch (Exception e) {
            Log.e("OpenUrl", "error", e);
        }
    }

    /**
     * Starts ADDViewVideoActivity from the app's current activity rather than _activity, passing
     * the URL as the fileUrlKey extra.
     */
    public void showVideo(String url) {
        Intent intent;

        intent = new Intent(ADDApp.getTheApp().getActivity(), ADDViewVideoActivity.class);
        intent.putExtra("fileUrlKey", url);
        ADDApp.getTheApp().getActivity().startActivity(intent);
    }

    /**
     * Type 18 builds its panel through the other ADDPanel constructor; all other types pass the
     * type through.
     */
    @Override
    public void createPanel(IDevContainer container, int type) {
        if (18 == type)
            _panel = new ADDPanel(3, (ADDContainer) container);
        else
            _panel = new ADDPanel((ADDContainer) container, type);
    }

    /**
     * Creates the bottom action area inside _panel and aligns its children from ActionAlign,
     * compared ignoring case: TOP, LEFT and RIGHT map to the matching gravity, anything else
     * centres. Uses theme colours, so setComposite must come first.
     */
    @Override
    public void createActionPanel(IDevContainer container) {
        _actionPanel = new ADDPanel(_themeColors.getColor("ACTIONBODYCOLOR"),
                0, 0, 2, (ADDContainer) container);
        _panel.getFieldManager().addView(_actionPanel.getRootFieldManager());

        String actionAlignment = _composite.getCDValue("ActionAlign", Constants.Alignment.CENTER);

        int gravity = Gravity.CENTER;
        if (actionAlignment.equalsIgnoreCase(Constants.Alignment.TOP)) {
            gravity = Gravity.TOP;
        } else if (actionAlignment.equalsIgnoreCase(Constants.Alignment.LEFT)) {
            gravity = Gravity.LEFT;
        } else if (actionAlignment.equalsIgnoreCase(Constants.Alignment.RIGHT)) {
            gravity = Gravity.RIGHT;
        }
        ((LinearLayout) _actionPanel.getFieldManager()).setGravity(gravity);
    }

    public void addActionToPanel(String xmlAction, int actionType, int prompt, int actionOrder) {
        // Do Nothing
    }

    public void createActionPanelAt(IDevContainer container, int position) {
        // Do Nothing
    }

    public static void PrepareDialog(int id, Dialog dialog) {
        // Do Nothing
    }

    /**
     * Stores the model and loads the theme colours of its event; the view builders read
     * _themeColors, so this must run before them.
     */
    @Override
    public void setComposite(Composite composite) {
        _composite = composite;
        _themeColors = StoreMgr.getConferenceMgr(composite.GetLayout().getEventId()).GetThemeColors();
    }

    public Composite getComposite() {
        return _composite;
    }

    /**
     * record is the index into _fieldData (0 for a form), not a property id.
     */
    void addField(int record, String key, FieldData field) {
        ((Hashtable) _fieldData.elementAt(record)).put(key, field);
    }

    /**
     * Builds the input control for a property. Read-only properties and type 31 get display views
     * from createReadOnlyField. Editable text types get an EditText, or a material wrapper when
     * FormInMaterialDesign is on. Numeric types get a NumberPicker when a range is given, else an
     * EditText. Type 5 gets a Spinner, 16 a CheckBox, and 7, 13 and 14 a date or time button.
     * Unknown types return null, so callers must allow for that.
     */
    View createControlInternal(String propId, int propType, String propName, boolean mandatory, boolean editable,
                               int maxLength, EnumOption[] options, IntRange range, int[] imagewidth) {
        _materialDesign = _composite.getCDValue("FormInMaterialDesign", false);
        if (editable == false || propType == 31) {
            return createReadOnlyField(propId, propType, imagewidth, options);
        } else {
            View view = null;
            switch (propType) {
                case 4:
                case 11:
                case 15:
                case 17:
                case 22:
                case 27:
                case 30:
                    if(_materialDesign)
                        view = createMDTextControl(propType, maxLength, propName, mandatory);
                    else
                        view = createTextControl(propType, maxLength);
                    break;

                case 1:
                case 2:
                case 3:
                case 10:
                    if (range != null) {
                        view = createChoiceControl(propType, null, range);
                        // Range pickers and checkboxes keep their natural width and return early;
                        // the other controls fall through to full-width params.
                        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                        return view;
                    }
                    view = createNumericControl(propType);
                    break;

                case 5:
                    view = createChoiceControl(propType, options, null);
                    break;

                case 16:
                    view = createCheckBoxControl(propType, false);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f));
                    return view;

                case 7:
                case 13:
                case 14:
                    view = createDateControl(propType, maxLength);
                    break;

                default:
                    break;
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
            if (view != null) {
                view.setLayoutParams(params);
            }
            return view;
        }
    }

    /**
     * Plain single-line EditText with the shared dirty watcher; getValueFromControl returns its
     * text unchanged.
     */
    private View createNumericControl(int propType) {
        EditText numericField = new EditText(_activity);
        numericField.addTextChangedListener(textChangeListener);
        numericField.setSingleLine(true);
        numericField.setMaxLines(1);
        return numericField;
    }

    /**
     * A range gives a NumberPicker limited to Min..Max. Otherwise a Spinner lists the EnumOption
     * array, each labelled by its toString as ArrayAdapter does. The DataTag lets
     * ddlSelectionListener ignore the first selection event that setting the adapter brings.
     */
    private View createChoiceControl(int propType, EnumOption[] options, IntRange range) {

        View view;
        if (range != null) {
            view = new NumberPicker(_activity);
            ((NumberPicker) view).setRange(range.Min, range.Max);
        } else {
            // Remembers whether the composite was clean, so building the spinner does not leave a
            // clean composite marked as edited.
            boolean dirty = isDirty();
            view = new Spinner(_activity);
            ArrayAdapter<EnumOption> adapter = new ArrayAdapter<EnumOption>(_activity,
                    R.layout.simple_spinner_item, options);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
            ((Spinner) view).setAdapter(adapter);
            ((Spinner) view).setOnItemSelectedListener(dropdownListener);
            view.setTag(new DataTag());
            if (!dirty)
                setDirty(false);
        }
        return view;
    }

    /**
     * Transparent WebView whose HTML arrives later through setValueToControl, which loads it with
     * myWebViewClient and JavaScript on.
     */
    protected View createHTMLControl(String fieldId, final int propType) {
        View browserField = null;
        browserField = new WebView(_activity);
        ((WebView) browserField).setBackgroundColor(Color.TRANSPARENT);

        return browserField;
    }

    /**
     * Plain EditText for text types, tinted with THEME_COLOR1 and capped at maxLength characters,
     * so a maxLength of 0 accepts no text. Type 27 becomes a masked password field and returns
     * early; 4 and 15 are single line, 11 shows at least three lines, 15 uses the email keyboard
     * and 17 the URL keyboard.
     */
    private View createTextControl(int propType, int maxLength) {
        final EditText field = new EditText(_activity);
        field.getBackground().mutate().setColorFilter(_themeColors.getColor("THEME_COLOR1"), PorterDuff.Mode.SRC_ATOP);
        field.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});

        if (27 == propType) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            field.setTransformationMethod(PasswordTransformationMethod.getInstance());

            // the password text is kept in the tag
            field.addTextChangedListener(new TxtChngedHandler() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String value = field.getText().toString();
                    field.setTag(value);
                }
            });
            return field;
        }
        if (4 == propType || 15 == propType) {
            field.setSingleLine(true);
            field.setMaxLines(1);
        }
        if (11 == propType) {
            field.setSingleLine(false);
            field.setMinLines(3);
        }
        if (15 == propType) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (17 == propType) {
            field.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }
        field.addTextChangedListener(textChangeListener);
        return field;

    }

    /**
     * Material variant: inflates material_textinput, greys the box and hint in every state, and
     * uses the property name as the hint. Mandatory fields get " *" appended, a red helper colour
     * and a focus listener that shows "Required" while empty. The returned root is what
     * getValueFromControl and setValueToControl search for the inner edit text by id.
     */
    private View createMDTextControl(int propType, int maxLength, String propName, boolean mandatory) {
        View view = LayoutInflater.from(_activity).inflate(R.layout.material_textinput, null);
        TextInputLayout textInputLayout = view.findViewById(R.id.txtInputLayout);
        // ColorStateList uses the first matching state set; all four colours are the same grey, so
        // the order has no visible effect.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_focused},
                new int[] {-android.R.attr.state_focused},
                new int[] {android.R.attr.state_enabled},
                new int[] {-android.R.attr.state_enabled},
        };
        int[] colors = new int[] {
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY"),
                _themeColors.getColor("THEME_GRAY")
        };
        textInputLayout.setBoxStrokeColorStateList(new ColorStateList(states, colors));
        textInputLayout.setDefaultHintTextColor(new ColorStateList(states, colors));
        if (mandatory) {
            textInputLayout.setHelperTextEnabled(true);
            int[][] mandatoryStates = new int[][] {
                    new int[0],
            };
            int[] mandatoryColors = new int[] {
                    Color.RED
            };
            textInputLayout.setHelperTextColor(new ColorStateList(mandatoryStates, mandatoryColors));
            // A mandatory field named "Email" shows the hint "Email *".
            propName += " *";
        }
        textInputLayout.setHint(propName);

        TextInputEditText textInputEditText = view.findViewById(R.id.txtInputEditText);
        textInputEditText.setTextColor(_themeColors.getColor("THEME_BLACK"));
        textInputEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        if (27 == propType) {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            textInputEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());

            textInputEditText.addTextChangedListener(new TxtChngedHandler() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    String value = textInputEditText.getText().toString();
                    textInputEditText.setTag(value);
                }
            });
            // Password fields return here, before the single-line, keyboard and Required settings
            // below, and show a visibility toggle instead.
            textInputLayout.setPasswordVisibilityToggleEnabled(true);
            return view;
        }

         if (4 == propType || 15 == propType) {
             textInputEditText.setSingleLine(true);
             textInputEditText.setMaxLines(1);
         }

        if (11 == propType) {
            textInputEditText.setSingleLine(false);
            textInputEditText.setMinLines(3);
            textInputEditText.setMaxLines(10);
        }
        if (15 == propType) {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        if (17 == propType) {
            textInputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        }

         // Removes the error icon so a Required error shows as text only.
         textInputLayout.setErrorIconDrawable(null);

        if (mandatory){
            // Runs on both gaining and losing focus: empty text sets the Required error, and any
            // text turns the error off.
            textInputEditText.setOnFocusChangeListener((View v, boolean hasFocus) -> {
                if(textInputEditText.getText().toString().equals(""))
                    textInputLayout.setError("Required");
                else
                    textInputLayout.setErrorEnabled(false);
            });
        }
        textInputEditText.addTextChangedListener(textChangeListener);
        return view;
    }

    /**
     * Centred multi-line title in the title colour, with 30px above and 20px below. Gravity is set
     * on the params after they are attached, which still takes effect because the view holds the
     * same object.
     */
    View createTextControlForTitle() {
        TextView Title = new TextView(_activity);
        Title.setSingleLine(false);
        Title.setGravity(Gravity.CENTER_HORIZONTAL);
        Title.setTextColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
        Title.setPadding(0, 30, 0, 20);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        Title.setLayoutParams(params);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        return Title;
    }

    /**
     * Vertical wrapper around one centred TextView; setValueToControl's LinearLayout branch styles
     * it as a rounded tag when the property is a title with the track tag key.
     */
    View createControlForTrackTab() {
        LinearLayout layout = new LinearLayout(this._activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView TrackTag = new TextView(this._activity);
        TrackTag.setSingleLine(false);
        TrackTag.setGravity(Gravity.CENTER_HORIZONTAL);
        TrackTag.setLayoutParams(params);
        layout.addView(TrackTag);

        return layout;
    }

    /**
     * Same as the track tag wrapper, plus a 4dp band below the text with 10dp side margins; the
     * band gets no colour here.
     */
    View createControlForColorBand() {
        LinearLayout layout = new LinearLayout(this._activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView TrackTag = new TextView(this._activity);
        TrackTag.setSingleLine(false);
        TrackTag.setGravity(Gravity.CENTER_HORIZONTAL);
        TrackTag.setLayoutParams(params);
        layout.addView(TrackTag);
        LinearLayout bandView = new LinearLayout(this._activity);
        int margin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10);
        int bandHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
        LinearLayout.LayoutParams bandParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, bandHeight, 0.0f);
        bandParams.gravity = Gravity.CENTER_HORIZONTAL;
        bandParams.setMargins(margin, 0, margin, 0);
        bandView.setLayoutParams(bandParams);
        bandView.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.addView(bandView);

        return layout;
    }

    /**
     * RoundTitleIcon picks the round, optionally editable image; otherwise a plain centred image
     * is built and editable is not used.
     */
    View createImageControlForTitleImage(int propType, int[] dim, boolean editable) {
        boolean isRoundIcon = _composite.getCDValue("RoundTitleIcon", false);
        if (isRoundIcon) {
            return createRoundTitleImageControl(propType, dim, editable);
        }
        return createTitleImageControl(propType, dim);
    }

    public boolean validateEmail(final String email) {
        return Pattern.compile(".+@.+\\.[a-z]+").matcher(email).matches();
    }

    /**
     * Builds a button that opens a picker bound to it. Types 7 and 14 open DateWidgetData and any
     * other type a time picker through initTimeWidgetData. The tag starts at "0", which
     * getValueFromControl reads as no value.
     */
    private View createDateControl(final int propType, int controlValue) {
        final Button dateBttn = new Button(_activity);
        final ADDComposite addComposite = this;

        View.OnClickListener dtHand = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DateWidgetData(_activity, dateBttn, addComposite);
            }
        };

        View.OnClickListener tmHand = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initTimeWidgetData(_activity, dateBttn, addComposite);
            }
        };

        if (7 == propType) {
            dateBttn.setText("Change Date Time");
            dateBttn.setTag(new Integer(0).toString());
            dateBttn.setOnClickListener(dtHand);
        } else if (14 == propType) {
            dateBttn.setText("Change Date");
            dateBttn.setTag(new Integer(0).toString());
            dateBttn.setOnClickListener(dtHand);
        } else {
            dateBttn.setText("Change Time");
            dateBttn.setTag(new Integer(0).toString());
            dateBttn.setOnClickListener(tmHand);
        }
        return dateBttn;
    }

    /**
     * Tinted with THEME_COLOR2 and disabled when read-only. The listener fires whenever the
     * checked state changes, including through setChecked, so loading a checked value through
     * setValueToControl also calls setDirty(true).
     */
    private View createCheckBoxControl(int propType, boolean isReadOnly) {
        CheckBox checkBox;

        checkBox = new CheckBox(_activity);

        CompoundButtonCompat.setButtonTintList(checkBox, ColorStateList.valueOf(_themeColors.getColor("THEME_COLOR2")));
        if (isReadOnly) {
            checkBox.setEnabled(false);
        }
        checkBox.setOnCheckedChangeListener(checkboxListener);
        return checkBox;
    }

    /**
     * Caps the image at 65% of the current screen height, 1300px on a 2000px screen. The image
     * views call it again on configuration change so the cap follows the new screen size.
     */
    private void setMaxHeightToImageView(ImageView img) {
        double imgMaxheightRatio = 0.65;
        DisplayMetrics metrics = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics();
        img.setMaxHeight((int) (metrics.heightPixels * imgMaxheightRatio));
    }

    /**
     * Display image for types 20 and 21: a padded RelativeLayout whose first child is the
     * ImageView, the position the byte-array setValue overloads read. With a size hint,
     * propSize[0] dp in pixels becomes the maximum width, unless it is wider than the screen, in
     * which case the layout width is set to the screen width; 200dp at 3x gives a 600px cap on a
     * 1080px screen.
     */
    private View createImageControl(int propType, int[] propSize) {
        final int imgPadding = 5;
        RelativeLayout panel = new RelativeLayout(this._activity);
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panel.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
        panel.setLayoutParams(panelLayoutParams);
        panel.setGravity(Gravity.CENTER);

        ImageView img = new AppCompatImageView(_activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                setMaxHeightToImageView(this);
            }
        };

        panel.addView(img);

        try {
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
            setMaxHeightToImageView(img);
            img.setAdjustViewBounds(true);

            RelativeLayout.LayoutParams layoutparams;
            layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            if (propSize != null) {
                int maxWidth = ADDApp.getTheApp().getActivity().getResources().getDisplayMetrics().widthPixels;
                int p_size_with_padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(propSize[0]);
                if (maxWidth < p_size_with_padding) {
                    layoutparams.width = maxWidth;
                } else {
                    maxWidth = p_size_with_padding;
                }
                img.setMaxWidth(maxWidth);
            }
            img.setLayoutParams(layoutparams);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return panel;
    }

    /**
     * Title image: centred without scaling, with 80px above and below, the same first-child
     * position and the same height cap as the plain image control.
     */
    private View createTitleImageControl(int propType, int[] propSize) {
        RelativeLayout panel = new RelativeLayout(this._activity);
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        panel.setPadding(0, 80, 0, 80);
        panel.setLayoutParams(panelLayoutParams);
        panel.setGravity(Gravity.CENTER);

        ImageView img = new AppCompatImageView(_activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                setMaxHeightToImageView(this);
            }
        };

        panel.addView(img);

        try {
            img.setScaleType(ImageView.ScaleType.CENTER);
            setMaxHeightToImageView(img);
            img.setAdjustViewBounds(true);

            RelativeLayout.LayoutParams layoutparams;
            layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            img.setLayoutParams(layoutparams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return panel;
    }

    /**
     * Round title image in a fixed 60dp by 145dp panel: oval, 7px border in the title colour,
     * centre-cropped. Its fixed id lets the edit icon, added only when editable, sit to the right
     * of and below it.
     */
    private View createRoundTitleImageControl(int propType, int[] propSize, boolean editable) {
        RelativeLayout panel = new RelativeLayout(this._activity);
        RelativeLayout.LayoutParams panelLayoutParams = new RelativeLayout.LayoutParams(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(60), ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(145));
        panel.setPadding(0, 80, 0, 150);
        panel.setLayoutParams(panelLayoutParams);

        RoundedImageView img = new RoundedImageView(this._activity) {
            @Override
            protected void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);

                setMaxHeightToImageView(this);
            }
        };

        panel.addView(img);

        try {
            img.setOval(true);
            img.setBorderWidth((float) 7.0);
            img.setBorderColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
            img.setScaleType(ImageView.ScaleType.CENTER_CROP);
            img.setAdjustViewBounds(false);
            img.setId(R.id.ProfileIcon);

            RelativeLayout.LayoutParams layoutparams;
            layoutparams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            img.setLayoutParams(layoutparams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (editable) {

            View actionEditImageIconView = createEditImageIconControl();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) actionEditImageIconView.getLayoutParams();
            params.addRule(RelativeLayout.RIGHT_OF, img.getId());
            params.addRule(RelativeLayout.BELOW, img.getId());

            panel.addView(actionEditImageIconView);
        }
        return panel;

    }

    /**
     * Edit icon from action_edit_profile_pic, tinted for title fields, 100px square, pulled up and
     * left by negative margins so it overlaps the image. Its UploadImage tag makes
     * ButtonClickHandler send a fixed action id.
     */
    private View createEditImageIconControl() {
        ImageView editImageIconView = new ImageView(this._activity);
        editImageIconView.setImageResource(R.drawable.action_edit_profile_pic);
        editImageIconView.setColorFilter(_themeColors.getColor("TextCOLORForTitleFields"));
        editImageIconView.setTag("UploadImage");
        editImageIconView.setOnClickListener(_bch);

        RelativeLayout.LayoutParams editImageLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        editImageLayoutParams.setMargins(-45, -70, 0, 0);
        editImageLayoutParams.height = 100;
        editImageLayoutParams.width = 100;
        editImageIconView.setLayoutParams(editImageLayoutParams);

        return editImageIconView;
    }

    /**
     * Display-only view by type: 15 is a tappable email address, 16 a disabled checkbox, 20 and 21
     * images, 31 a WebView, and 32 a text plus a search button that opens MapsDialog. Every other
     * type is a TextView in THEME_COLOR1 that keeps the options in its tag, so setValueToControl
     * can show an option label instead of its number.
     */
    protected View createReadOnlyField(String fieldId, int propType, int[] dim, EnumOption[] options) {
        TextView view = null;
        view = new TextView(_activity);
        view.setTextColor(_themeColors.getColor("THEME_COLOR1"));
        if (15 == propType) {
            view.setClickable(true);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mail = new Intent(Intent.ACTION_SEND);
                    // Reads the address from the view at tap time, so the mail goes to the value
                    // currently shown.
                    String to = ((TextView) v).getText().toString();
                    mail.setType("plain/text");
                    mail.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
                    mail.putExtra(Intent.EXTRA_SUBJECT, "");
                    mail.putExtra(Intent.EXTRA_TEXT, "");
                    _activity.startActivity(Intent.createChooser(mail, "Send mail..."));

                }
            });
        } else if (16 == propType) {
            return createCheckBoxControl(propType, true);
        } else if (20 == propType || 21 == propType) {
            return createImageControl(propType, dim);
        } else if (31 == propType) {
            return createHTMLControl(fieldId, propType);
        } else if (32 == propType) {
            LinearLayout layout = new LinearLayout(_activity);
            // The TextView must stay at index 0, because the type-32 read and write paths take
            // child 0.
            layout.addView(view);
            ImageButton imgAddress = new ImageButton(_activity);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(3);
            params.height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(25);
            params.gravity = Gravity.CENTER_VERTICAL;
            imgAddress.setImageBitmap(BitmapFactory.decodeResource(_activity.getResources(), ADDUtil.getResource("search.png")));
            imgAddress.setLayoutParams(params);
            imgAddress.setTag(fieldId);
            // The handler looks the address up through getValue(String) with this field id when
            // tapped.
            imgAddress.setOnClickListener(new AddressClickHandler(fieldId, _activity));
            layout.addView(imgAddress);
            return layout;
        }

        if (options != null) {
            view.setTag(options);
        }
        return view;
    }

    /**
     * Shows HTML link text; LinkMovementMethod makes its anchors clickable.
     */
    @Override
    public void addLink(String url) {
        TextView tv = new TextView(this._activity);
        tv.setText(Html.fromHtml(url));
        tv.setMovementMethod(LinkMovementMethod.getInstance());

        _panel.add(tv);
    }

    /**
     * WebView client for HTML property values. Every link click returns true, so the WebView does
     * not load the link itself; mailto links open a send intent and others a browser view. Image
     * resources are also cached locally as they load.
     */
    class myWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {
                if (url.startsWith("mailto")) {
                    String to = url.substring(7);
                    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                    intent.setType("plain/text");
                    intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{to});
                    ADDScreenActivity._currentActivity.startActivity(intent);

                } else {
                    if (!url.startsWith("http://") && !url.startsWith("https://")) {

                        url = "http://" + url;
                    }

                    Intent myIntent = new Intent();
                    myIntent.setAction(Intent.ACTION_VIEW);
                    myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    myIntent.setData(Uri.parse(url));

                    ADDScreenActivity._currentActivity.startActivity(myIntent);
                }

            } catch (Exception e) {
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            try {
                // Only http URLs containing jpg, jpeg, png or gif after their first character are
                // cached: getDrawable downloads the file on a miss, and the cached path is passed
                // on before the original URL.
                if (url.indexOf("http") >= 0
                        && (url.indexOf("jpg") > 0 || url.indexOf("jpeg") > 0 || url.indexOf("png") > 0 || url.indexOf("gif") > 0)) {
                    getDrawable(url);

                    String fileName = ADDApp.getTheApp().get_ImagePath(url);

                    String imagePath = ADDConstants.Path.getPathForOthers(null) + fileName;
                    super.onLoadResource(view, imagePath);
                }
                super.onLoadResource(view, url);
            } catch (Exception e) {
                RenvoliaException.InnerException(e);
            }
        }
    }

    /**
     * Reads one property of the given record. Returns null when the record or key is absent.
     * Without a live control it returns the stored data, with date types converted.
     */
    public String getValue(int record, String prop)
    {
        // An index past the end returns null instead of throwing.
        if (_fieldData.size() <= record) {
            return null;
        }
        Hashtable ht = (Hashtable) _fieldData.elementAt(record);
        FieldData data = (FieldData) ht.get(prop);
        if (data == null) {
            return null;
        }

        if (!data.useUIField || data.field == null) {
            // no control to read from: use the stored value
            if (data.type == 14
                    || data.type == 13
                    || data.type == 7) {
                // Stored dates are millisecond strings; the result is display text in the event's
                // formats, after shifting by the device time zone offset.
                String dt = ConvertToUTC(data.data, data.type, true, this._composite.GetLayout().getEventId());
                return dt;
            }
            return data.data;
        }
        // With a live control the value is read from the widget, so unsaved user edits are seen.
        return getValueFromControl(data.type, data.field);
    }

    /**
     * Writes one property into its control and shows it, or hides it when the value is empty and
     * the field is read-only; images (21) and checkboxes (16) are never hidden this way. When the
     * field does not use its UI control, the value is also kept in data.data, where getValue reads
     * it back. The key must exist in the record, since data is used without a null check.
     */
    public void setValue(int record, String propId, String value) {

        Hashtable ht = (Hashtable) _fieldData.elementAt(record);

        FieldData data = (FieldData) ht.get(propId);

        if (data.field != null) {
            // Hides the field together with its label and icon wrapper: a read-only text given ""
            // disappears, while an editable one given "" stays visible and empty.
            if (data.type != 21 && data.type != 16
                    && (value == null || value.equals("")) && !data.editable) {
                data.field.setVisibility(View.GONE);
                if (data.labelField != null)
                    data.labelField.setVisibility(View.GONE);
                if (data.fieldWithIcon != null)
                    data.fieldWithIcon.setVisibility(View.GONE);
            } else {
                setValueToControl(data.type, data.field, value, propId, data.isTitleField);
                data.field.setVisibility(View.VISIBLE);
                if (data.labelField != null)
                    data.labelField.setVisibility(View.VISIBLE);
                if (data.fieldWithIcon != null)
                    data.fieldWithIcon.setVisibility(View.VISIBLE);
                // Editable values also clear the layout header's focus flags.
                if (data.editable)
                    this.removeFocusFromLayoutHeader();
            }
        }
        if (!data.useUIField) {
            data.data = value;
        }
    }

    /**
     * Decodes the bytes into the ImageView at index 0 of the field's RelativeLayout; exceptions
     * are printed and swallowed.
     */
    public void setValue(int record, String propId, byte imgData[]) {
        try {
            Bitmap b = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            Hashtable ht = (Hashtable) _fieldData.elementAt(record);
            FieldData data = (FieldData) ht.get(propId);
            RelativeLayout rlayout = (RelativeLayout) data.field;
            View imgView = rlayout.getChildAt(0);
            ((ImageView) imgView).setImageBitmap(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like the other byte overload, but can resize the view to fit dim[0] by dim[1] dp. Scaling
     * happens only when either side reaches its maximum, and the wider side is fitted while
     * keeping the ratio: a 1200x800 image with limits of 400x400px becomes 400x267, and 600x900
     * becomes 267x400.
     */
    public void setValue(int record, String propId, byte imgData[], int[] dim, boolean adjustBounds) {
        try {

            boolean doScaling = adjustBounds;

            Bitmap b = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
            int desiredWidth = 0, desiredHeight = 0;

            if (doScaling) {
                int origWidth = b.getWidth();
                int origHeight = b.getHeight();
                desiredWidth = origWidth;
                desiredHeight = origHeight;
                int imgmaxWidth = ((ADDInfo) Application.getTheApp()
                        .getDeviceInfo()).getPxlFromDpi(dim[0]);
                int imgmaxHeight = ((ADDInfo) Application.getTheApp()
                        .getDeviceInfo()).getPxlFromDpi(dim[1]);

                boolean scaleNeeded = origWidth >= imgmaxWidth
                        || origHeight >= imgmaxHeight ? true : false;

                if (scaleNeeded) {
                    // Equal sides fall to the else branch and are fitted by height.
                    if (origHeight < origWidth) {
                        float ratio = (float) origHeight / (float) origWidth;
                        desiredWidth = imgmaxWidth;
                        desiredHeight = Math.round(desiredWidth * ratio);

                    } else {
                        float ratio = (float) origWidth / (float) origHeight;
                        desiredHeight = imgmaxHeight;
                        desiredWidth = Math.round(desiredHeight * ratio);
                    }
                }
            }

            Hashtable ht = (Hashtable) _fieldData.elementAt(record);
            FieldData data = (FieldData) ht.get(propId);
            RelativeLayout rlayout = (RelativeLayout) data.field;
            ImageView imgView = (ImageView) rlayout.getChildAt(0);

            if (doScaling) {
                ViewGroup.LayoutParams paramsd = imgView.getLayoutParams();
                // Only RelativeLayout params are resized, which is what the image controls built
                // here give the ImageView.
                if (paramsd instanceof RelativeLayout.LayoutParams) {
                    paramsd.width = desiredWidth;
                    paramsd.height = desiredHeight;

                }
            }
            // QR code images are scaled separately
            imgView.setImageBitmap(propId.equalsIgnoreCase("2301445") ? ADDUtil.ScaleQRCode(b) : b);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears both focus flags on the main panel's layout header manager when either is set.
     */
    public void removeFocusFromLayoutHeader() {
        if (_container.getmainpanel().getLytHeaderManger().isFocusable()
                || _container.getmainpanel().getLytHeaderManger().isFocusableInTouchMode()) {
            _container.getmainpanel().getLytHeaderManger().setFocusable(false);
            _container.getmainpanel().getLytHeaderManger().setFocusableInTouchMode(false);
        }
    }

    /**
     * Shows a hidden section header when its property would be visible under setValue's rule:
     * image, checkbox, non-empty value or editable field. It returns early when the property has
     * no control and never hides the header.
     */
    public void showSectionHeader(int record, String sectionHeaderPropId, String headerProp, String value) {

        Hashtable ht = (Hashtable) _fieldData.elementAt(record);

        FieldData fdSHdr = (FieldData) ht.get(sectionHeaderPropId);
        FieldData propData = (FieldData) ht.get(headerProp);
        if (propData.field == null) {
            return;
        }
        if (!(propData.type == 21 || propData.type == 16 ||
                (value != null && !value.equals("")) || propData.editable)) {
            return;
        }
        if (fdSHdr != null) {
            View sectionHeader = fdSHdr.field;
            if (sectionHeader.getVisibility() == View.GONE) {
                sectionHeader.setVisibility(View.VISIBLE);
            }
        }
    }

    protected View FieldToRemove(int record, String sectionHeaderPropId, String headerProp) {
        Hashtable ht = (Hashtable) _fieldData.elementAt(record);

        FieldData propData = (FieldData) ht.get(sectionHeaderPropId);
        return propData.field;
    }

    /**
     * Reads a control by type: numeric and text types return the text, searching the material
     * wrapper for its inner edit text; checkboxes give "1" or "0"; dropdowns the selected option's
     * value; date buttons the formatted value or null when unset; passwords the text copied into
     * the tag; addresses the text of child 0; unknown types null.
     */
    private String getValueFromControl(int propType, View field) {
        switch (propType) {
            case 1:
            case 2:
            case 3:
            case 10:
                return ((EditText) field).getText().toString();

            case 4:
            case 11:
            case 15:
            case 17:
            case 22:
            case 30:
                {
                    if(_materialDesign){
                        TextInputEditText editText = field.findViewById(R.id.txtInputEditText);
                        return editText.getText().toString();
                    }

                    return ((EditText) field).getText().toString();
                }

            case 16:
                return new Boolean(((CheckBox) field).isChecked()).booleanValue() ? "1" : "0";
            case 5: {
                // A Spinner with no items returns null from getSelectedItem, so this needs at
                // least one option.
                EnumOption opt = (EnumOption) ((Spinner) field).getSelectedItem();
                return Integer.toString(opt.getValue());
            }
            case 7:
            case 13:
            case 14: {
                Button btn = ((Button) field);
                // The tag holds the raw millisecond string from setValueToControl, or "0" from
                // createDateControl.
                long value = Long.parseLong((String) btn.getTag());
                if (value == 0) {
                    return null;
                }
                return ConvertToUTC((String) btn.getTag(), propType, true, this._composite.GetLayout().getEventId());
            }
            case 27: {
                // the password text is kept in the tag
                if(_materialDesign) {
                    TextInputEditText editText = field.findViewById(R.id.txtInputEditText);
                    return (String) editText.getTag();
                }
                return (String) ((EditText) field).getTag();
            }
            case 32:
                return ((TextView) ((LinearLayout) field).getChildAt(0)).getText().toString();
            default:
                return null;
        }
    }

    /**
     * Puts a value into whichever control was built for the property, switching on the view class.
     * The order matters: CheckBox and Button come before TextView because both extend it, EditText
     * comes before TextView, and TextInputLayout comes before LinearLayout, which it extends. Date
     * values are formatted first while the raw string is kept for the button tag.
     */
    protected void setValueToControl(int propType, View field, String value, String propKey, boolean isTitle) {
        String rawValue = value;
        if ((propType == 14) || (propType == 13)
                || (propType == 7)) {
            // An empty or "0" date returns here and leaves the control unchanged.
            if (value == null || value.equals("") || value.equals("0")) {
                return;
            }

            // useCtxTZ "true" shifts by the device offset before formatting; otherwise the millis
            // are formatted as they are.
            boolean useCtxTZ = _composite.getCDValue("useCtxTZ").equals("true");
            if (useCtxTZ)
                value = ConvertToUTC(value, propType, true, this._composite.GetLayout().getEventId());
            else
                value = DateTimeToString(value, propType, true, this._composite.GetLayout().getEventId());
        }
        if (field instanceof CheckBox) {
            // "1" or "true" checks the box; anything else, null included, unchecks it.
            boolean isChecked = (value == null || !(value.equals("1") || value.equals("true"))) ? false : true;
            ((CheckBox) field).setChecked(isChecked);
        } else if (field instanceof Button) {
            if (!value.equalsIgnoreCase("0") || value != null) {
                ((Button) field).setText(value);
            }
            // the tag keeps the unformatted value
            ((Button) field).setTag(rawValue == null ? "0" : rawValue);
        } else if (field instanceof Spinner) {
            // Selects the first option whose value matches; empty text matches 0, and with no
            // match the selection stays where it was. A non-numeric value throws
            // NumberFormatException.
            int optVal = 0;
            if (value != null && !value.equalsIgnoreCase("")) {
                optVal = Integer.parseInt(value);
            }

            Spinner options_ctl = (Spinner) field;
            int listSize = options_ctl.getCount();

            for (int i = 0; i < listSize; i++) {
                EnumOption opt = (EnumOption) options_ctl.getItemAtPosition(i);
                if (opt.getValue() == optVal) {
                    ((Spinner) field).setSelection(i);
                    break;
                }
            }

        } else if (field instanceof ImageView) {
        } else if (field instanceof EditText) {
            // Password values are not shown: only the masking is applied and the field text is
            // left as it is.
            if (propType == 27) {
                ((EditText) field).setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                ((EditText) field).setText(value);
            }

        } else if (field instanceof TextInputLayout) {
            TextInputEditText editText = field.findViewById(R.id.txtInputEditText);

            if (propType == 27) {
                (editText).setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                editText.setText(value);
            }

        }
        else if (field instanceof LinearLayout) {
            if (value != null) {
                if (propType == 32) {
                    ((TextView) ((LinearLayout) field).getChildAt(0)).setText(value);
                }
                // Track tags: a title property whose key ends in the track tag id gets the rounded
                // tag background and title text colour at 13sp, plus the track colour when
                // setTrackColor set one. The colour is applied only if the background is a
                // GradientDrawable.
                if (propKey.endsWith(String.valueOf(2301102)) && isTitle) {
                    LinearLayout trackrg = ((LinearLayout) field);
                    trackrg.setBackgroundResource(R.drawable.curve_shape_track_tag);
                    TextView trackSubTitle = (TextView) trackrg.getChildAt(0);
                    trackSubTitle.setText(value);
                    trackSubTitle.setTextColor(_themeColors.getColor("TextCOLORForTitleFields"));
                    trackSubTitle.setTextSize(13);
                    if (_trackColor != -1) {
                        Drawable trackBG = trackrg.getBackground();
                        if (trackBG instanceof GradientDrawable)
                            ((GradientDrawable) trackBG).setColor(_trackColor);
                    }
                }
            }
        } else if (field instanceof TextView) {
            // Read-only dropdown values: the number is swapped for the label of the matching
            // option in the tag, which then passes through the plain-text branch below. Parse
            // errors keep the raw value.
            if (propType == 5) {
                try {
                    int ddlValue = (value != null && value.length() > 0) ? Integer.parseInt(value) : 0;

                    EnumOption[] options = (EnumOption[]) field.getTag();
                    for (int i = 0; options != null && i < options.length; i++) {
                        EnumOption option = options[i];
                        if (option.getValue() == ddlValue) {
                            value = option.toString();
                            break;
                        }
                    }
                } catch (Exception e) {
                    // do nothing
                }
                ((TextView) field).setText(value);

            }
            if (propType == 27) {
                ((TextView) field).setText("****");
            } else if (propType == 15) {
                // Emails are shown as an HTML anchor whose target and text are both the address.
                String strText = "<a href=" + value + ">" + value + "</a>";
                ((TextView) field).setText(Html.fromHtml(strText));
            } else if (17 == propType || 22 == propType) {
                String url = null, link = null;
                if (value != null) {
                    String[] str;
                    if (value.contains(ConstantString.STR_URL_DELIMITER)
                            && (str = value.split(ConstantString.STR_URL_DELIMITER)).length > 1) {
                        url = str[0];
                        link = str[1];
                    } else {
                        url = link = value;
                    }
                    if (url != null && !url.startsWith("http") && !url.startsWith("www.")) {
                        IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
                        url = util.prepareImageUrl(url);
                    } else if (url != null && url.startsWith("www.")) {
                        url = "http://" + url;
                    }
                    try {
                        // fails when the url has no scheme or host part
                        url.substring(0, url.indexOf("://"));
                        if (url.indexOf('/', url.indexOf("://") + 3) != -1)
                            url.substring(url.indexOf("://") + 3, url.indexOf('/', url.indexOf("://") + 3));
                        else
                            url.substring(url.indexOf("://") + 3);
                        url = url.replace(" ", "%20");
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                } else {
                    url = link = value;
                }
                try {
                    new URL(url);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                }
                String strText = "<a href=" + url + ">" + link + "</a>";
                ((TextView) field).setText(Html.fromHtml(strText));
                ((TextView) field).setLinkTextColor(_themeColors.getColor("THEME_COLOR1"));

                // Click handling has four cases. The FloorplanProperty key with the delimiter at
                // index 1 notifies code 23. A url the document manager can fetch offline, unless
                // the key is listed in MultiLevelFPProperties, goes to the download handler.
                // Relative values or listed keys notify a code chosen by the key's position in
                // that list. Anything else opens the url through openUrl.
                int multilevelnavfpprop = getComposite().getCDValue("FloorplanProperty", -1);
                final String[] multilevelfpprops = getComposite().getCDValue("MultiLevelFPProperties","").split(",");

                if (propKey.equals(Integer.toString(multilevelnavfpprop)) && value.indexOf(ConstantString.STR_URL_DELIMITER) == 1) {

                    field.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DAOADTGroup daoadtObj = ((DAOADTGroup) getComposite().getDAOADTComposite().Meta);

                            getComposite().GetLayout().Notify(23, getComposite().getLayoutCell().getLSCell().Ordinal,
                                    null, "", Integer.toString(daoadtObj.ObjectType), "");

                        }
                    });
                } else if (DocumentManager.offlineDownloadSupported(url) && (!getComposite().getCDValue("MultiLevelFPProperties", "").contains(propKey))) {
                    field.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The last URLSpan in the text wins; with none, the visible text is
                            // used.
                            TextView textView = (TextView) v;
                            String strURL = textView.getText().toString();
                            URLSpan[] urls;
                            urls = textView.getUrls();
                            for (URLSpan url_span : urls) {
                                strURL = url_span.getURL();
                            }
                            IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
                            strURL = util.prepareImageUrl(strURL);

                            // A missing or empty status counts as 0.
                            String fileNameURLStatus = (String) Application.getTheDM().getUrlsStatusMap().get(strURL);
                            int downloadStatus = 0;

                            if (fileNameURLStatus != null && fileNameURLStatus != "") {
                                downloadStatus = Integer.parseInt(fileNameURLStatus);
                            }
                            int eventId = _composite.GetLayout().getEventId();
                            Application.getTheDM().handleResourceClick(v, strURL, downloadStatus, eventId, propKey);
                        }
                    });
                } else if ((!value.startsWith("http") && !value.contains("www.")) || getComposite().getCDValue("MultiLevelFPProperties", "").contains(propKey)) {
                    // A listener is added only when the list has more than one entry or its single
                    // entry is 2303024.
                    if (multilevelfpprops.length > 1 || multilevelfpprops[0].equals("2303024")) {
                        field.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DAOADTGroup daoadtObj = ((DAOADTGroup) getComposite().getDAOADTComposite().Meta);

                                // The first entry, or key 2300221 while the first entry is
                                // 2303024, sends 10014; the second to fifth entries send 10015 to
                                // 10018.
                                if (propKey.equals(multilevelfpprops[0]) || (propKey.equals("2300221") && multilevelfpprops[0].equals("2303024"))) {
                                    getComposite().GetLayout().Notify(10014, getComposite().getLayoutCell().getLSCell().Ordinal,
                                            null, "", Integer.toString(daoadtObj.ObjectType), "");
                                }
                                else if (multilevelfpprops.length > 1 && propKey.equals(multilevelfpprops[1])){
                                        getComposite().GetLayout().Notify(10015, getComposite().getLayoutCell().getLSCell().Ordinal,
                                                null, "", Integer.toString(daoadtObj.ObjectType), "");
                                } else if (multilevelfpprops.length > 2 && propKey.equals(multilevelfpprops[2])){
                                    getComposite().GetLayout().Notify(10016, getComposite().getLayoutCell().getLSCell().Ordinal,
                                            null, "", Integer.toString(daoadtObj.ObjectType), "");
                                } else if (multilevelfpprops.length > 3 && propKey.equals(multilevelfpprops[3])){
                                    getComposite().GetLayout().Notify(10017, getComposite().getLayoutCell().getLSCell().Ordinal,
                                            null, "", Integer.toString(daoadtObj.ObjectType), "");
                                } else if (multilevelfpprops.length > 4 && propKey.equals(multilevelfpprops[4])){
                                    getComposite().GetLayout().Notify(10018, getComposite().getLayoutCell().getLSCell().Ordinal,
                                            null, "", Integer.toString(daoadtObj.ObjectType), "");
                                }
                            }
                        });
                    }
                } else {
                    field.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TextView textView = (TextView) v;
                            String strURL = textView.getText().toString();
                            URLSpan[] urls;
                            urls = textView.getUrls();
                            for (URLSpan url_span : urls) {
                                strURL = url_span.getURL();
                            }
                            openUrl(propKey, strURL);
                        }
                    });
                }

            } else if (propType == 31) {
                // Rich text: em and strong become i and b, raw percent signs become &#37 and
                // newlines <br/>. A TextView then gets list markup turned into bullet lines and
                // images through imageGetter, so <ol><li>A</li></ol> ends as two spaces, a bullet,
                // A and a line break. The key -100 is shown bold.
                if (value != null) {
                    value = Utilities.replace(value, "<em>", "<i>");
                    value = Utilities.replace(value, "</em>", "</i>");

                    value = Utilities.replace(value, "<strong>", "<b>");
                    value = Utilities.replace(value, "</strong>", "</b>");

                    value = Utilities.replace(value, "%", "&#37");

                    value = Utilities.replace(value, "\n", "<br/>");

                    if (field instanceof WebView) {
                        ((WebView) field).loadDataWithBaseURL(null, value, "text/html", "utf-8", null);
                        return;
                    }

                    // list items are rendered as bullet lines
                    String convertToHTMLValue = Utilities.replace(value, "<ol>", "");
                    convertToHTMLValue = Utilities.replace(convertToHTMLValue, "</ol>", "");
                    convertToHTMLValue = Utilities.replace(convertToHTMLValue, "<li>", "&nbsp;&nbsp;&#8226; ");
                    convertToHTMLValue = Utilities.replace(convertToHTMLValue, "</li>", "<br/>");
                    TextView textview = ((TextView) field);
                    textview.setText(Html.fromHtml(convertToHTMLValue, imageGetter, null));
                    if (propKey.equals("-100")) {
                        textview.setTypeface(Typeface.DEFAULT_BOLD);
                    }

                }
            } else {
                // Plain text: a colour listed for the key in the composite's colour hash is
                // applied with italic 20sp text; otherwise titles use the title colour and other
                // fields TEXT_COLOR.
                TextView textView = ((TextView)field);
                textView.setText(value);
                if(_composite.get_propColorsHash().containsKey(propKey)) {
                    // The hex colour is split into red, green and blue parts for Color.rgb.
                    int rgbArray[] = Utilities.hex2Rgb((_composite.get_propColorsHash().get(propKey).toString()));
                    textView.setTextColor(Color.rgb(rgbArray[0], rgbArray[1], rgbArray[2]));
                    textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
                    textView.setTextSize(20);

                } else {
                    if (isTitle) {

                        if (_composite.getCDValue("RoundTitleIcon", false))
                            textView.setTextColor(_themeColors.getColor("FORM_VIEW_TITLE_BG_COLOR"));
                        else
                            textView.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                    } else {
                        textView.setTextColor(_themeColors.getColor("TEXT_COLOR"));
                    }
                    textView.setTypeface(textView.getTypeface(), Typeface.NORMAL);

                }

                // Except for multiline type 11, the text is written again with a trailing space,
                // parsed as HTML when it contains the HTML marker, and null is shown as an empty
                // string.
                if (propType != 11) {

                    if (value == null) {
                        value = "";
                    }
                    String adjustedValue = value;

                    if (adjustedValue.contains(ConstantString.STR_HTML_TAG)) {
                        ((TextView) field).setText(Html.fromHtml(adjustedValue) + " ");
                    } else {
                        ((TextView) field).setText(adjustedValue + " ");
                    }

                    // Phone numbers show blue and underlined. A tap opens the dialler with the
                    // shown number, first requesting the phone state permission when it is not
                    // granted and then dialling from the callback.
                    if (30 == propType) {
                        field.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                try {
                                    final String phone = ((TextView) v).getText().toString();

                                    int permission = ContextCompat.checkSelfPermission(_activity, Manifest.permission.READ_PHONE_STATE);
                                    if (permission != PackageManager.PERMISSION_GRANTED) {
                                        ICallBack cb = new ICallBack() {
                                            @Override
                                            public void Call(CallContext context, Object param) {
                                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                                        Uri.fromParts("tel", phone, null));
                                                ADDScreenActivity._currentActivity.startActivity(intent);
                                            }
                                        };
                                        ADDApp.getTheApp().GetDeviceFactory().GetUtil().requestPermission(3, cb);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                                Uri.fromParts("tel", phone, null));
                                        ADDScreenActivity._currentActivity.startActivity(intent);
                                    }

                                } catch (ActivityNotFoundException activityException) {
                                    activityException.printStackTrace();
                                }

                            }
                        });
                        ((TextView) field).setTextColor(Color.BLUE);
                        ((TextView) field).setPaintFlags(((TextView) field).getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    }
                }
            }
        } else if (field instanceof WebView) {
            // On this path values only get newlines converted, then load with an empty base URL
            // through myWebViewClient with zoom and JavaScript on; the cache is cleared after
            // loading starts.
            if (value != null) {
                value = Utilities.replace(value, "\n", "<br/>");
                WebViewClient wvc = new myWebViewClient();
                WebView wv = ((WebView) field);
                wv.setWebViewClient(wvc);
                wv.getSettings().setBuiltInZoomControls(true);
                wv.getSettings().setJavaScriptEnabled(true);
                wv.getSettings().setSupportZoom(true);

                wv.loadDataWithBaseURL("", value, null, "utf-8", null);
                wv.clearCache(true);

            }
        }
    }

    /**
     * Opens a link: URLs ending in .mp4, ignoring case, go to the video activity and all others to
     * the browser. If the property id is in the event's comma-separated tracked URL list, compared
     * ignoring case, an auditUrlProperty call is sent with 110, the property id, an empty string,
     * the object type and the instance id. Errors from that call are printed.
     */
    void openUrl(String propId, String url) {

        if (url.toLowerCase().endsWith(".mp4")) {
            showVideo(url);
        } else {
            Application.getTheApp().GetDeviceFactory().GetUtil().launchUrlInBrowser(url);
        }

        String trckUrlProps = StoreMgr.getGlobalConfig(this._composite.GetLayout().getEventId())
                .GetTrackURLProps();
        String trckPropFlds[] = Utilities.split_Str(trckUrlProps, ",");
        boolean propIdFound = false;
        for (String prpId : trckPropFlds) {
            if (prpId.equalsIgnoreCase(propId)) {
                propIdFound = true;
                break;
            }
        }
        if (propIdFound) {
            try {
                Object[] odRecs = new Object[5];

                odRecs[0] = String.valueOf(110);
                odRecs[1] = propId;
                odRecs[2] = "";
                odRecs[3] = String.valueOf(this._composite.getObjectType());
                odRecs[4] = String.valueOf(this._composite.getInstanceId());

                CommMgr.executeCL(false, new Cookie("ACTION", this._composite.GetLayout().getEventId()),
                        null, "auditUrlProperty", null, null, null,
                        false, odRecs);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shorthand with isDateTimeValue false.
     */
    public static String ConvertToUTC(String dt, int type, int eventId) {
        return ConvertToUTC(dt, type, false, eventId);
    }

    /**
     * Shifts a millisecond string back by the device time zone offset at that moment, then formats
     * it with the event's date and time formats, so the result is display text, not millis. In a
     * zone two hours ahead, 10,800,000 becomes 3,600,000 before formatting. A non-numeric dt
     * throws NumberFormatException.
     */
    public static String ConvertToUTC(String dt, int type, boolean isDateTimeValue, int eventId) {
        TimeZone tz = TimeZone.getDefault();
        long val = Long.parseLong(dt);
        int offsetFromUTC = tz.getOffset(val);

        long valAdjusted = Long.parseLong(dt) - offsetFromUTC;
        String dtAdjusted = Long.toString(valAdjusted);
        return DateTimeToString(dtAdjusted, type, isDateTimeValue, eventId);
    }

    /**
     * Same shift as ConvertToUTC, returned as a number instead of text.
     */
    public static Long ConvertToLongUTC(String dt) {
        TimeZone tz = TimeZone.getDefault();
        long val = Long.parseLong(dt);
        int offsetFromUTC = tz.getOffset(val);

        long valAdjusted = Long.parseLong(dt) - offsetFromUTC;
        return Long.valueOf(valAdjusted);
    }

    /**
     * Reverse of ConvertToUTC: adds the device offset before formatting.
     */
    public String ConvertUTCToLocal(String dtUTC, int type, boolean isDateTimeValue, int eventId) {
        TimeZone tz = TimeZone.getDefault();
        long val = Long.parseLong(dtUTC);
        int offsetFromUTC = tz.getOffset(val);

        long valLocal = Long.parseLong(dtUTC) + offsetFromUTC;
        String dtLocal = Long.toString(valLocal);
        return DateTimeToString(dtLocal, type, isDateTimeValue, eventId);
    }

    /**
     * Location 1 edits the top action list: the first item with that id is removed, or every item
     * for -1, and the change appears after redrawActions. Other locations edit the bottom panel,
     * removing everything for -1 or the one view with that id, and do nothing when no bottom panel
     * exists.
     */
    @Override
    public void removeAction(int actionId, int actionLoc) {
        if (actionLoc == 1) {
            if (actionId != -1) {
                for (int i = 0; i < actionsAtTop.size(); i++) {
                    if (actionsAtTop.get(i).getActionId() == actionId) {
                        actionsAtTop.remove(i);
                        return;
                    }
                }
            } else {
                actionsAtTop.clear();
            }
        } else {
            if (_actionPanel == null)
                return;
            if (actionId == -1) {
                _actionPanel.removeAll();
            } else if (_actionPanel.getFieldManager().findViewById(actionId) != null) {
                _actionPanel.getFieldManager().removeView(
                        _actionPanel.getFieldManager().findViewById(actionId));
            }

        }
    }

    /**
     * The view with that id must be a Button inside the bottom panel, which is the view that gets
     * the action id in addActionBottom and addActionTextBottom.
     */
    @Override
    public void hideAction(int actionId) {
        Button tempButton = ((Button) _actionPanel.getFieldManager().findViewById(actionId));
        tempButton.setVisibility(View.GONE);
    }

    /**
     * A positive id shows that one button; zero or a negative id shows every direct child of the
     * bottom panel.
     */
    @Override
    public void unHideActions(int actionId) {
        ViewGroup group = _actionPanel.getFieldManager();
        if (actionId > 0) {
            ((Button) group.findViewById(actionId)).setVisibility(View.VISIBLE);
        } else {
            // Panels and fillers added by addActionBottom sit among the Buttons.
            for (int i = group.getChildCount() - 1; i >= 0 ; i--) {
                group.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Queues a top action with its title and icon for redrawActions. Icons named by relative path
     * or http(s) URL are requested through ImageMgr into a temporary ImageView, and other names
     * are resource names. The drawable stored is whatever the view holds when read right after the
     * request. A null, empty or "null" name gives no icon.
     */
    @Override
    public void addActionTop(String title, int actionId, int order, String iconName) {
        Drawable d = null;
        final ImageView iconImageView = new ImageView(_activity);

        if (iconName != null && iconName.length() > 0 && !iconName.equals("null")) {
            if (iconName.startsWith("./") || iconName.startsWith("../")
                    || iconName.startsWith("http://") || iconName.startsWith("https://")) {
                Cookie c = new Cookie("GET_IMAGE", "", iconImageView, _composite.GetLayout().getEventId());

                ImageMgr.getImage(c, iconName, new INotify() {
                    @Override
                    public void Notify(ExecutionContext ec, Response resp) {
                        Cookie cookie = (Cookie) ec.getCookie();
                        ImageView iconImageView1 = (ImageView) cookie.getContext2();

                        if (resp.getError().getErrorCode() != 0)
                            return;
                        if (resp == null)
                            return;
                        byte[] binData = (byte[]) resp.getRetObject();
                        if (binData == null || binData.length == 0)
                            return;
                        Bitmap bmp = BitmapFactory.decodeByteArray(binData, 0, binData.length);
                        Drawable drawable = new BitmapDrawable(bmp);

                        iconImageView1.setImageDrawable(drawable);
                        iconImageView1.invalidate();
                    }
                });
            } else {
                iconImageView.setImageResource(ADDUtil.getResource(iconName));
            }
            d = iconImageView.getDrawable();
        }
        ActionItem actItem = new ActionItem(actionId, title, d);
        actItem.seticonName(iconName);
        actionsAtTop.add(actItem);
    }

    /**
     * Text-style bottom actions share one RelativeLayout with the textActionButtons id, created on
     * first use at the end of the panel, 50px high with a 40px bottom margin. Each action is a
     * small underlined Button whose tag and id are the action id: -10 sits at the left edge, -100
     * at the right, and others get no rule and land at the top left.
     */
    public void addActionTextBottom(String actionTitle, String actionDesc, int actionId, int order) {
        int childcount = _actionPanel.getFieldManager().getChildCount();
        RelativeLayout textActionPanel = (RelativeLayout) _actionPanel.getFieldManager().findViewById(R.id.textActionButtons);
        if (textActionPanel == null) {
            textActionPanel = new RelativeLayout(_activity);
            textActionPanel.setId(R.id.textActionButtons);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            textActionPanel.setLayoutParams(params);
            params.setMargins(0, 0, 0, 40);
            params.height = 50;
            _actionPanel.getFieldManager().addView(textActionPanel, childcount);
        }
        RelativeLayout.LayoutParams params1;
        TextView tv = new Button(_activity);
        tv.setText(actionTitle);
        tv.setPadding(1, 0, 1, 0);
        tv.setTag(actionId);
        tv.setId(actionId);
        tv.setTextSize(12);

        tv.setOnClickListener(_bch);
        if (actionId == -10 || actionId == -100)
            tv.setTextColor(_themeColors.getColor("THEME_BLACK"));
        else
            tv.setTextColor(_themeColors.getColor("THEME_COLOR1"));
        tv.setBackgroundColor(_themeColors.getColor("TEXT_BG"));
        tv.setPaintFlags(tv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        tv.setAllCaps(false);
        params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (actionId == -10)
            params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        else if (actionId == -100)
            params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        textActionPanel.addView(tv, params1);

    }

    /**
     * Adds a rounded bottom button, optionally with an icon laid over its left side and a
     * description above it. The description for -100 is a line break, and for -5 outside layout
     * 12002806 it comes from the master event's global config. Four layouts follow from whether an
     * icon and a description are present, and all but the plain button are followed by a white
     * filler line.
     */
    @Override
    public void addActionBottom(String actionTitle, String actionDesc, int actionId, int order, String iconName) {
        ADDInfo deviceInfo = ((ADDInfo) Application.getTheApp().getDeviceInfo());

        int arr[] = GetButtonSpecifications();
        int btnWidth = arr[0];
        int btnFontSize = arr[1];

        // places this button's description on a new line
        String btnDesc = actionDesc;
        if (actionId == -100) {
            btnDesc = "<br/>";
        }
        if (actionId == -5 && _composite.GetLayout().getId() != 12002806) {
             btnDesc = StoreMgr.getGlobalConfig(Application.getMasterEventId()).GetValue("2155");

        }

        FrameLayout iconButtonPanel = new FrameLayout(_activity);
        FrameLayout.LayoutParams pnlParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ImageView imgIcon = null;
        TextView tv = null;

        if (iconName != null && iconName.length() > 0 && !iconName.equals("null")) {
            imgIcon = new ImageView(this._activity);
            if (iconName.startsWith("./") || iconName.startsWith("../")
                    || iconName.startsWith("http://") || iconName.startsWith("https://")) {
                Cookie c = new Cookie("GET_IMAGE", "", imgIcon, _composite.GetLayout().getEventId());

                ImageMgr.getImage(c, iconName, new INotify() {
                    @Override
                    public void Notify(ExecutionContext ec, Response resp) {
                        Cookie cookie = (Cookie) ec.getCookie();
                        ImageView iconImageView1 = (ImageView) cookie.getContext2();

                        if (resp.getError().getErrorCode() != 0)
                            return;
                        if (resp == null)
                            return;
                        byte[] binData = (byte[]) resp.getRetObject();
                        if (binData == null || binData.length == 0)
                            return;
                        Bitmap bmp = BitmapFactory.decodeByteArray(binData, 0, binData.length);
                        Drawable drawable = new BitmapDrawable(bmp);

                        iconImageView1.setImageDrawable(drawable);
                        iconImageView1.invalidate();
                    }
                });
            } else {
                imgIcon.setImageResource(ADDUtil.getResource(iconName));
            }

            FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
            imgIcon.setLayoutParams(params1);
        }

        if (btnDesc != null && btnDesc.length() > 0 && (!btnDesc.equals("null"))) {
            tv = new TextView(this._activity);
            // The line separator goes in front of the description text.
            String htmlStr = System.getProperty("line.separator") + btnDesc;
            tv.setAutoLinkMask(0);
            tv.setText(Html.fromHtml(htmlStr));
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            // These three ids keep the default text style; all others use the description colour
            // at 11sp.
            if (actionId == 12000549 || actionId == -5 || actionId == -100) {
                // do nothing
            } else {
                tv.setTextColor(_themeColors.getColor("ACTION_DESC_COLOR"));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTypeface(null, Typeface.ITALIC);
            }
            LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 48.0f);
            tv.setLayoutParams(params1);
        }

        int borderWidth = deviceInfo.getPxlFromDpi(1);
        int btnRadius = deviceInfo.getPxlFromDpi(40);

        GradientDrawable btnInactiveShape = new GradientDrawable();
        btnInactiveShape.setCornerRadius(btnRadius);
        btnInactiveShape.setStroke(borderWidth, _themeColors.getColor("THEME_COLOR1"));
        btnInactiveShape.setColor(Color.WHITE);

        GradientDrawable btnActiveShape = new GradientDrawable();
        btnActiveShape.setCornerRadius(btnRadius);
        btnActiveShape.setStroke(borderWidth, _themeColors.getColor("THEME_COLOR2"));
        btnActiveShape.setColor(_themeColors.getColor("THEME_COLOR2"));


        StateListDrawable drawable = new StateListDrawable();
        // StateListDrawable takes the first matching state, and a pressed button is also enabled,
        // so the pressed shape must be added first.
        drawable.addState(new int[] {android.R.attr.state_pressed}, btnActiveShape);
        drawable.addState(new int[] {android.R.attr.state_enabled }, btnInactiveShape);

        Button btn = new Button(this._activity);
        btn.setText(actionTitle);
        btn.setAllCaps(false);
        btn.setTextColor(_themeColors.getColor("THEME_COLOR1"));
        btn.setTag(actionId);
        btn.setOnClickListener(_bch);
        btn.setTypeface(null, Typeface.BOLD);

        btn.setBackgroundDrawable(drawable);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        int childcount = _actionPanel.getFieldManager().getChildCount();
        // Plain button: full width with 5dp above and below.
        if (tv == null && imgIcon == null) {
            btn.setId(actionId);
            params2.setMargins(0, deviceInfo.getPxlFromDpi(5), 0, deviceInfo.getPxlFromDpi(5));
            btn.setLayoutParams(params2);
            _actionPanel.getFieldManager().addView(btn, childcount);
        }
        // icon but no description
        if (tv == null && imgIcon != null) {
            // Icon and button share a FrameLayout with 30dp side padding; the button text starts
            // after 60dp of padding and the icon sits 15dp in, so it lies over the empty start of
            // the button. At 2x density that is 60px panel padding, 120px text padding and 30px
            // icon padding.
            int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
            iconButtonPanel.setPadding(padding, 0, padding, 0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            btn.setPadding(padding * 2, 0, 0, 0);
            btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            btn.setId(actionId);
            imgIcon.setPadding(padding / 2, 0, 0, 0);
            iconButtonPanel.addView(btn);
            iconButtonPanel.addView(imgIcon);
            _actionPanel.getFieldManager().addView(iconButtonPanel, childcount);
            _actionPanel.getFieldManager().addView(getfiller());
        }
        if (tv != null && imgIcon == null) {
            // These three ids skip the side padding and so span the full width.
            if (!(actionId == 12000549 || actionId == -5 || actionId == -100)) {
                int p = deviceInfo.getPxlFromDpi(30);
                iconButtonPanel.setPadding(p, 0, p, 0);
            }
            iconButtonPanel.addView(btn);
            LinearLayout btnNdescPanel = new LinearLayout(this._activity);
            btnNdescPanel.setOrientation(LinearLayout.VERTICAL);
            btn.setId(actionId);
            btnNdescPanel.addView(tv);
            btnNdescPanel.addView(iconButtonPanel);
            _actionPanel.getFieldManager().addView(btnNdescPanel, childcount);
            _actionPanel.getFieldManager().addView(getfiller());
        }
        if (tv != null && imgIcon != null) {
            int padding = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(30);
            iconButtonPanel.setPadding(padding, 0, padding, 0);
            btn.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            btn.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            btn.setPadding(padding * 2, 0, 0, 0);
            imgIcon.setPadding(padding / 2, 0, 0, 0);
            iconButtonPanel.addView(btn);
            iconButtonPanel.addView(imgIcon);
            LinearLayout btnNdescPanel = new LinearLayout(this._activity);
            btnNdescPanel.setOrientation(LinearLayout.VERTICAL);
            btn.setId(actionId);
            btnNdescPanel.addView(tv);
            btnNdescPanel.addView(iconButtonPanel);
            _actionPanel.getFieldManager().addView(btnNdescPanel, childcount);
            _actionPanel.getFieldManager().addView(getfiller());
        }

    }

    /**
     * White separator 4dp high and full width, inflated from the vertical_separator layout.
     */
    public View getfiller() {
        LayoutInflater li = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout horizontal_grey_line = (LinearLayout) li.inflate(ADDConstants.CustomR.layout.vertical_separator(), null);
        horizontal_grey_line.setBackgroundColor(Color.WHITE);
        int height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(4);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        horizontal_grey_line.setLayoutParams(params);
        return horizontal_grey_line;
    }

    /**
     * -10 and -100 become text links through addActionTextBottom; every other id becomes a full
     * button without an icon.
     */
    @Override
    public void addAction(String title, String desc, int actionId) {
        if (actionId == -10 || actionId == -100)
            addActionTextBottom(title, desc, actionId, 1000);
        else
            addActionBottom(title, desc, actionId, 1000, null);
    }

    /**
     * Lays the top actions out in centred rows in the main panel's action area, replacing its
     * previous content and closing the quick action window. The width left for items is the screen
     * width minus 200px and each item is 70dp; when there are fewer actions than slots, the width
     * is shared among them.
     */
    @Override
    public void redrawActions() {

        if (actionsAtTop.size() > 0) {
            final LinearLayout actionFM = (LinearLayout) ((ADDContainer) this._composite
                    .get_container()).getmainpanel().getActionFM();
            if (actionFM != null && actionFM.getChildCount() > 0)
                actionFM.removeAllViews();

            if (_quickActionWindow != null) {
                _quickActionWindow.dismiss();
            }
            LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_HORIZONTAL;
            actionFM.setLayoutParams(params);
            actionFM.setOrientation(LinearLayout.VERTICAL);
            actionFM.setGravity(Gravity.CENTER_HORIZONTAL);

            int availableWidth = _activity.getWindowManager().getDefaultDisplay().getWidth() - 100;
            int itemWidth = 70;
            itemWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(itemWidth);
            availableWidth = availableWidth - 100;
            // On a 1080px screen at 3x density: 880px free, 210px per item, four per row; with two
            // actions, itemRow becomes 2 and each item 440px.
            int itemRow = availableWidth / itemWidth;
            if (itemRow > actionsAtTop.size()) {
                itemRow = actionsAtTop.size();
                itemWidth = availableWidth / actionsAtTop.size();
            }
            LinearLayout horizontal_icon_panel = null;
            for (int i = 0; i < actionsAtTop.size(); i++) {
                LinearLayout action_item = (LinearLayout) inflater.inflate(ADDConstants.CustomR.layout.action_view(), null);
                ImageView iconImageView = (ImageView) action_item.findViewById(ADDConstants.CustomR.id.action_item_image());
                TextView memberText = (TextView) action_item.findViewById(ADDConstants.CustomR.id.action_item_text());
                memberText.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                memberText.setTypeface(null, Typeface.BOLD);
                memberText.setTextSize(10);
                memberText.setWidth(itemWidth - 10);
                action_item.setPadding(5, 15, 5, 15);

                ActionItem item = actionsAtTop.get(i);

                // The icon background is a circle whose border colour depends on the event and the
                // icon name.
                Drawable drawableBorder = ADDUtil.getCircle(_activity,
                        ADDUtil.borderColorForActionIcon(_composite.GetLayout().getEventId(), item.geticonName()),
                        _themeColors.getColor("THEME_COLOR1"), 40, 2);
                iconImageView.setBackground(drawableBorder);

                // Padding is 40dp in pixels divided by 10 and rounded: 12px at 3x.
                int padding = getPadding();
                iconImageView.setPadding(padding, padding, padding, padding);

                iconImageView.setColorFilter(_themeColors.getColor("APP_BG_COLOR"));
                iconImageView.setImageDrawable(item.getIcon());
                memberText.setText(item.getTitle());

                action_item.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                action_item.setId(item.getActionId());
                action_item.setTag(item.getActionId());
                action_item.setOnClickListener(_bch);
                if (i == 0) {
                    horizontal_icon_panel = (LinearLayout) getLinearLayout();
                    horizontal_icon_panel.setPadding(50, 15, 50, 15);
                }
                // A new row starts when (i + 1) % itemRow is 1, that is at i = 0, itemRow, 2 *
                // itemRow. At i = 0 the padded panel made just before is added first and a fresh
                // row takes the item. With four per row and six actions, items 0 to 3 share a row
                // and 4 and 5 the next.
                if ((i + 1) % itemRow == 1) {
                    actionFM.addView(horizontal_icon_panel);
                    horizontal_icon_panel = (LinearLayout) getLinearLayout();
                    horizontal_icon_panel.addView(action_item);
                } else {
                    horizontal_icon_panel.addView(action_item);
                }
            }
            // The last row is added after the loop because it has not been added yet.
            actionFM.addView(horizontal_icon_panel);
        }
    }

    @Override
    public void refreshListItem() {
        ((TableView) _composite).refreshListRow();
    }

    Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            String fileName = Utilities.replace(Utilities.replace(source, "/", "_"), ":", "_");

            Drawable d = getDrawableFromLocalPath(fileName);
            if (d == null) {
                StoreMgr.getDevStore(_composite.GetLayout().getEventId()).storeImage(source, fileName);
                d = getDrawableFromLocalPath(fileName);
            }
            if (d != null)
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            return d;

        }

        // openFileInput throws FileNotFoundException for a missing file, which the catch turns
        // into null.
        Drawable getDrawableFromLocalPath(String fileName) {
            Drawable d = null;
            try {
                InputStream fis = null;
                fis = _activity.openFileInput(fileName);
                d = Drawable.createFromStream(fis, "src");
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
            }
            return d;
        }
    };

    /**
     * Shared click handler. It first closes the quick action window, then dispatches by tag:
     * VPnext and VPprevious step the date by one, update the header label and refresh; ListAction
     * records the list row before notifying with the view id; UploadImage sends 13000178; anything
     * else notifies with the view id. Every view using it needs a tag, since the tag's toString is
     * called before any check.
     */
    public class ButtonClickHandler implements View.OnClickListener {

        ButtonClickHandler() {

        }

        @Override
        public void onClick(View view) {
            if (_quickActionWindow != null) {
                _quickActionWindow.dismiss();
            }
            String tag = view.getTag().toString();

            if (tag != null && tag.equals("VPnext")) {

                String label = ((TableView) _composite).doPrevNextOfDate(1);
                _scrollHeaderText.setText(label);
                if(((TableView) _composite).useIndexedList) {
                    ((TableView) _composite).setSelection(0);
                }
                ((TableView) _composite).Refresh(null);

            } else if (tag != null && tag.equals("VPprevious")) {
                String label = ((TableView) _composite).doPrevNextOfDate(-1);
                _scrollHeaderText.setText(label);
                if(((TableView) _composite).useIndexedList) {
                    ((TableView) _composite).setSelection(0);
                }
                ((TableView) _composite).Refresh(null);
            } else if (tag != null && tag.equals("ListAction")) {
                // Finds the enclosing list so the TableView knows which row the action belongs to
                // before it is notified.
                getParentView(view);
                _composite.notifyAction(Integer.toString(view.getId()), true);
            } else if (tag != null && tag.equals("UploadImage")) {
                _composite.notifyAction(Integer.toString(13000178));
            } else {
                _composite.notifyAction(Integer.toString(view.getId()));
            }
        }
    }

    /**
     * Marks a spinner that has not yet seen its first selection event.
     */
    class DataTag {
        private boolean _isInstantiated = true;

        boolean get_isInstantiated() {
            return _isInstantiated;
        }

        void set_isInstantiated(boolean _isInstantiated) {
            this._isInstantiated = _isInstantiated;
        }
    }

    /**
     * Reapplies the theme tint on each change and marks the composite dirty.
     */
    class checkboxSelectListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton chkBox, boolean isChecked) {
            CompoundButtonCompat.setButtonTintList(chkBox, ColorStateList.valueOf(_themeColors.getColor("THEME_COLOR2")));
            setDirty(true);
        }
    }

    /**
     * Shared by all dropdowns; each spinner carries its own DataTag, so the first-event skip
     * applies to each spinner separately.
     */
    class ddlSelectionListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> ddl, View view, int selectedIndex, long id) {
            DataTag tag = (DataTag) ((Spinner) ddl).getTag();
            // the first selection event comes from initialization and is ignored
            if (tag.get_isInstantiated()) {
                tag.set_isInstantiated(false);
            } else {
                setDirty(true);
            }

        }

        @Override
        public void onNothingSelected(AdapterView<?> ddl) {
            // Do Nothing
        }
    }

    /**
     * Marks the composite dirty after any text change, including text written by
     * setValueToControl; the password subclasses keep this behaviour.
     */
    class TxtChngedHandler implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            setDirty(true);
        }
    }

    // handles clicks on the scroll header views
    class ViewClickHandler implements View.OnClickListener {
        /**
         * Dispatches by tag: VPFloorPlan opens the floor plan, VPfilter the filter popup, VPnext
         * and VPprevious step the date as ButtonClickHandler does, TrackAdvisor loads the advisor
         * layout, and anything else notifies the composite with the view id.
         */
        @Override
        public void onClick(View v) {
            String tag = v.getTag().toString();

            if (tag != null && tag.equals("VPFloorPlan"))
            {
                showFloorPlan();
            }
            else if(tag != null && tag.equals("VPfilter"))
            {
                showFilterOptions(v);
            }
            else if (tag != null && tag.equals("VPnext")) {
                String label = ((TableView) _composite).doPrevNextOfDate(1);
                _scrollHeaderText.setText(label);
                if(((TableView) _composite).useIndexedList) {
                    ((TableView) _composite).setSelection(0);
                }
                ((TableView) _composite).Refresh(null);

            }
            else if (tag != null && tag.equals("VPprevious")) {
                String label = ((TableView) _composite).doPrevNextOfDate(-1);
                _scrollHeaderText.setText(label);
                if(((TableView) _composite).useIndexedList) {
                    ((TableView) _composite).setSelection(0);
                }
                ((TableView) _composite).Refresh(null);
            }
            else if (tag != null && tag.equals("TrackAdvisor")) {
                showAdvisor();
            }
            else
            {
                _composite.notifyAction(Integer.toString(v.getId()));
            }
        }
    }

    /**
     * Moves the main panel's action frame into the given panel, detaching it first because a view
     * that has a parent cannot be added again. Then builds the rating rows in _panel.
     */
    public void addActionPanel(ADDPanel panel) {
        final LinearLayout actionFM = (LinearLayout) ((ADDContainer) this._composite
                .get_container()).getmainpanel().getActionFM();

        ViewGroup parent = (ViewGroup)actionFM.getParent();
        parent.removeView(actionFM);
        panel.add(actionFM);

        this.renderRatingView();
    }

    /**
     * Full-width horizontal row that centres its children; used for the top action rows.
     */
    public View getLinearLayout() {
        LinearLayout ll = new LinearLayout(_activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        ll.setLayoutParams(params);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setGravity(Gravity.CENTER_HORIZONTAL);
        return ll;
    }

    /**
     * 40dp in pixels divided by 10 and rounded, used as the icon padding inside the top action
     * circles.
     */
    public int getPadding() {
        int value = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(40);
        value = (int) Math.round((double) value / 10);
        return value;
    }

    /**
     * Returns [width, font size]. Up to two actions use ButtonWidth in dp, default 120, and
     * FontSize, default 18. More actions use a third of the screen width and a font size one
     * smaller per extra action: five actions on a 1080px screen give 356px and 15.
     */
    public int[] GetButtonSpecifications() {
        int arr[] = new int[2];
        int btnWidth = 0, btnWidthToCheck;
        int btnFontSize;

        int acnCount = _composite.getActionsCount();
        if (acnCount <= 2) {
            btnWidthToCheck = _composite.getCDValue("ButtonWidth", 120);
            btnWidth = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(btnWidthToCheck);
            btnFontSize = _composite.getCDValue("FontSize", 18);
        } else {
            btnWidth = (int) (_activity.getWindowManager().getDefaultDisplay().getWidth() * 0.33);
            btnFontSize = 18 - (acnCount - 2);
        }

        arr[0] = btnWidth;
        arr[1] = btnFontSize;

        return arr;
    }

    /**
     * Formats a millisecond string with the event's date and time patterns in the device time
     * zone. Type 14 gives the date, 13 the time and 7 both joined by a space, and with
     * isDateTimeValue a time of "12:00 PM" is shown as Noon. Null and zero give "0"; unparsable
     * input and any other type return the input unchanged.
     */
    public static String GetDateTimeValue(String dt, int type, boolean isDateTimeValue, int eventId) {
        Date d = null;
        if (dt == null)
            dt = "0";
        try {
            if (Long.parseLong(dt) == 0)
                return "0";

            d = new Date(Long.parseLong(dt));

            SimpleDateFormat sdf = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
            SimpleDateFormat stf = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());
            String sdfString = sdf.format(d);
            String stfString = stf.format(d);

            if (isDateTimeValue && stfString.equalsIgnoreCase("12:00 PM")) {
                // "Noon" avoids the ambiguity of 12:00 PM
                stfString = "Noon";
            }

            if (type == 14) {
                return sdfString;
            } else if (type == 13) {
                return stfString;
            } else if (type == 7) {
                return sdfString + " " + stfString;
            }
            d.toString();
        } catch (Exception e) {
            // do nothing
        }
        return dt;
    }

    /**
     * Same as GetDateTimeValue, except that date and time are joined by ", " and there is no Noon
     * rule.
     */
    public static String DateTimeToString(String dt, int type, boolean isDateTimeValue, int eventId) {
        Date d = null;
        if (dt == null)
            dt = "0";
        try {
            if (Long.parseLong(dt) == 0)
                return "0";

            d = new Date(Long.parseLong(dt));

            SimpleDateFormat sdf = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCDateFormat());
            SimpleDateFormat stf = new SimpleDateFormat(StoreMgr.getGlobalConfig(eventId).GetMCTimeFormat());
            String sdfString = sdf.format(d);
            String stfString = stf.format(d);

            if (type == 14) {
                return sdfString;
            } else if (type == 13) {
                return stfString;
            } else if (type == 7) {
                return sdfString + ", " + stfString;
            }
            d.toString();
        } catch (Exception e) {
            // do nothing
        }
        return dt;
    }


    /**
     * Adapter for the RecyclerView date header. Each item shows the weekday abbreviation and the
     * day of month; the selected date is filled in THEME_COLOR1 with white text, today is red, and
     * the rest use the header text colour.
     */
    class DateRecyclerViewAdapter extends RecyclerView.Adapter<DateRecyclerViewAdapter.ViewHolder> {

        private List<TableView.ScrollHeader> dates;
        private LayoutInflater inflater;

        private ViewHolderClickListener viewHolderClickListener;
        private int selectedDateIndex;
        private boolean useDeviceTZ;

        // data is passed into the constructor
        DateRecyclerViewAdapter(Context context, List<TableView.ScrollHeader> data, int lastSelectedIndex, boolean useDeviceTimeZone) {
            this.dates = data;
            this.inflater = LayoutInflater.from(context);
            this.selectedDateIndex = lastSelectedIndex;
            this.useDeviceTZ = useDeviceTimeZone;
        }

        // inflates the row layout from xml when needed
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.horizontal_date_item, parent, false);
            return new ViewHolder(view);
        }

        // binds the data to the view to each row cell
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            TableView.ScrollHeader scrollHeader = dates.get(position);

            // dateId is turned into millisecond ticks by Utilities.jsonStringToDateTicks.
            Date currentDate = new Date(Long.parseLong(Utilities.jsonStringToDateTicks(scrollHeader.dateId)));

            SimpleDateFormat sdf_day = new SimpleDateFormat("EE");
            SimpleDateFormat sdf_date = new SimpleDateFormat("d");

            // UTC formatting keeps the day fixed: an item at 23:30 UTC shows that day in UTC but
            // the next day on a device two hours ahead.
            if (!useDeviceTZ) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                sdf_day.setTimeZone(tz);
                sdf_date.setTimeZone(tz);
            }

            holder.itemDay.setText(sdf_day.format(currentDate));

            holder.itemDate.setText(sdf_date.format(currentDate));

            // Each branch sets both the background and the text colour because views are recycled
            // and would otherwise keep another date's highlight. The date's background must be a
            // GradientDrawable from the item layout.
            if (position == selectedDateIndex) {
                GradientDrawable bgShape = (GradientDrawable) holder.itemDate.getBackground();
                bgShape.setColor(_themeColors.getColor("THEME_COLOR1"));
                holder.itemDate.setTextColor(Color.WHITE);
            } else {
                if (scrollHeader.isToday) {
                    GradientDrawable bgShape = (GradientDrawable) holder.itemDate.getBackground();
                    bgShape.setColor(Color.TRANSPARENT);
                    holder.itemDate.setTextColor(Color.RED);
                } else {
                    GradientDrawable bgShape = (GradientDrawable) holder.itemDate.getBackground();
                    bgShape.setColor(Color.TRANSPARENT);
                    holder.itemDate.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_TXT"));
                }
            }
        }

        // total number of rows
        @Override
        public int getItemCount() {
            return dates.size();
        }


        // stores and recycles views as they are scrolled off screen
        class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView itemDay;
            TextView itemDate;
            View rowParent;

            /**
             * These colours are defaults; onBindViewHolder sets the date text colour again for
             * each position.
             */
            public ViewHolder(View itemView) {
                super(itemView);
                rowParent = itemView.findViewById(R.id.tv_calendar_item);
                itemDay = itemView.findViewById(R.id.tv_day_calendar_item);
                itemDate = itemView.findViewById(R.id.tv_date_calendar_item);

                itemDay.setTextColor(_themeColors.getColor("SCROLL_HDR_OTHER_TXT"));
                itemDate.setTextColor(_themeColors.getColor("THEME_COLOR1"));
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                if (viewHolderClickListener != null) {
                    // Passes the holder's position to the listener set through setClickListener.
                    viewHolderClickListener.onItemClick(view, getAdapterPosition());
                }
            }
        }

        public TableView.ScrollHeader getItem(int id) {
            return dates.get(id);
        }

        // marks the given date as the selected one
        public void setSelectedIndex(int selectedIndex) {
            // Moves the isSelected flag from the old index to the new one and rebinds every item
            // so only the new date is highlighted.
            dates.get(selectedDateIndex).isSelected = false;
            this.selectedDateIndex = selectedIndex;
            dates.get(selectedIndex).isSelected = true;
            notifyDataSetChanged();
        }

        // allows clicks events to be caught
        public void setClickListener(ViewHolderClickListener itemClickListener) {
            this.viewHolderClickListener = itemClickListener;
        }

    }

    // receives clicks on the date items
    public interface ViewHolderClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Opens MapsDialog for an address field. The address is read through getValue(String) with the
     * field id at tap time, so it reflects the current value.
     */
    class AddressClickHandler implements View.OnClickListener {
        String _id;
        Activity _activity;

        public AddressClickHandler(String id, Activity activity) {
            _id = id;
            _activity = activity;
        }

        @Override
        public void onClick(View v) {
            String strAddress = getValue(_id);
            MapsDialog dlg = new MapsDialog(_activity, strAddress);
            dlg.show();
        }

    }

    /**
     * Asks whether to show the place or directions. Every button, cancel included, starts a
     * MapTask with its own view id and closes the dialog; only the direction and location ids lead
     * to anything after the lookup.
     */
    class MapsDialog extends Dialog implements android.view.View.OnClickListener {
        private Button locationButton;
        private Button directionButton;
        private Button cancelButton;
        private String _address;
        private Activity _activity;

        public MapsDialog(Activity activity, String address) {
            super(activity);
            _address = address;
            _activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.setTitle("Session Data Sync");
            setContentView(ADDConstants.CustomR.layout.mapsdialog());
            TextView text = (TextView) findViewById(ADDConstants.CustomR.id.MapsDialog.Explanation());
            text.setText("Select 'Direction' to get driving directions.\nSelect 'Location' to view the point of interest on the map.");
            text.setMovementMethod(LinkMovementMethod.getInstance());
            cancelButton = (Button) findViewById(ADDConstants.CustomR.id.MapsDialog.cancelButton());
            locationButton = (Button) findViewById(ADDConstants.CustomR.id.MapsDialog.locationButton());
            directionButton = (Button) findViewById(ADDConstants.CustomR.id.MapsDialog.directionButton());

            cancelButton.setOnClickListener(this);
            locationButton.setOnClickListener(this);
            directionButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();

            MapTask mapTask = new MapTask(_activity, id, _address);
            mapTask.execute();

            this.dismiss();
        }
    }

    /**
     * Geocodes the address off the main thread behind a cancellable progress dialog. Location
     * shows the first match in ADDLocator; Direction also needs the last known position from the
     * best enabled provider and opens the maps app with both points. Any failure sets _errorCode
     * to -1 and shows a toast instead.
     */
    private class MapTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {
        ProgressDialog _progressDialog;
        int _id;
        Activity _activity;

        Double _lat;
        Double _lng;
        String _address;
        Double _fromLat;
        Double _fromLng;
        int _errorCode = 0;

        public MapTask(Activity activity, int id, String address) {
            _id = id;
            _activity = activity;
            _address = address;
        }

        @Override
        protected void onPreExecute() {
            String initStr = "Loading...";
            String initTitle = "";
            _progressDialog = ProgressDialog.show(_activity, initTitle, initStr, true);
            _progressDialog.setCancelable(true);
            // Cancelling the dialog cancels the task, and a cancelled AsyncTask skips
            // onPostExecute.
            _progressDialog.setOnCancelListener(this);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                Geocoder coder = new Geocoder(_activity, Locale.getDefault());
                // At most one match is requested; an empty result counts as an error.
                List<Address> address = coder.getFromLocationName(_address, 1);
                if (address.size() > 0) {
                    Address location = address.get(0);
                    _lat = location.getLatitude();
                    _lng = location.getLongitude();
                    if (_id == ADDConstants.CustomR.id.MapsDialog.directionButton()) {
                        LocationManager locationManager = (LocationManager) _activity.getSystemService(Context.LOCATION_SERVICE);

                        // Criteria favour fine accuracy and low power; getBestProvider with true
                        // returns only enabled providers.
                        Criteria criteria = new Criteria();
                        criteria.setAccuracy(Criteria.ACCURACY_FINE);
                        criteria.setAltitudeRequired(false);
                        criteria.setBearingRequired(false);
                        criteria.setCostAllowed(true);
                        criteria.setPowerRequirement(Criteria.POWER_LOW);
                        Location loc = locationManager.getLastKnownLocation(locationManager.getBestProvider(criteria, true));
                        if (loc != null) {
                            _fromLat = loc.getLatitude();
                            _fromLng = loc.getLongitude();
                        } else {
                            _errorCode = -1;
                        }
                    }
                } else {
                    _errorCode = -1;
                }
            } catch (IOException | IllegalArgumentException | SecurityException e) {
                // no enabled provider (getBestProvider null) or no location permission
                _errorCode = -1;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(null);
            _progressDialog.dismiss();
            if (_errorCode != 0) {
                ADDConfirmation.showToast("An error occured.");
                return;
            }
            if (_id == ADDConstants.CustomR.id.MapsDialog.directionButton()) {
                // Builds a directions link from the current position (saddr) to the geocoded
                // target (daddr), each given as latitude,longitude.
                String ll = String.format("http://maps.google.com/maps?saddr=%s,%s&daddr=%s,%s", _fromLat.toString(), _fromLng.toString(), _lat.toString(), _lng.toString());
                Intent getMap = new Intent(Intent.ACTION_VIEW, Uri.parse(ll));
                getMap.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                _activity.startActivity(getMap);
            } else if (_id == ADDConstants.CustomR.id.MapsDialog.locationButton()) {
                Intent intent = new Intent(ADDApp.getTheApp(), ADDLocator.class);
                intent.putExtra("lat", _lat);
                intent.putExtra("lng", _lng);
                intent.putExtra("addr", _address);
                _activity.startActivity(intent);
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            cancel(true);
        }
    }

    /**
     * Walks up the view tree from a clicked action view to the first IndexableListView or ListView
     * and tells the TableView which row and view were picked. IndexableListView is checked first.
     * If neither is found, it stops at the root without changing the selection.
     */
    public void getParentView(View view) {

        View parentView = (View) view.getParent();
        if (parentView != null) {
            if (parentView instanceof IndexableListView) {
                int parentIndex = ((IndexableListView) parentView).getPositionForView(view);
                ((TableView) _composite).setSelectedListItem(view);
                ((TableView) _composite).setSelectedRowIndex(parentIndex);
            } else if (parentView instanceof ListView) {
                int parentIndex = ((ListView) parentView).getPositionForView(view);
                ((TableView) _composite).setSelectedListItem(view);
                ((TableView) _composite).setSelectedRowIndex(parentIndex);
            } else {
                getParentView(parentView);
            }
        }
    }

    /**
     * Takes the first property with the given uid and a value longer than one character and parses
     * it as a hex colour, so "1E90FF" becomes #1E90FF. An invalid colour throws
     * IllegalArgumentException.
     */
    public void setTrackColor(DAOInstanceData data, String propId) {
        for (DAOPropertyData prop : (Vector<DAOPropertyData>) data.DataList) {
            String color;
            if (prop.getUId().equals(propId)) {
                color = prop.Value;
            } else {
                color = null;
            }
            if (color != null && color.length() > 1) {
                _trackColor = Color.parseColor("#" + color.trim());
                break;
            }
        }
    }

    /**
     * Types 14 and 1 are never wrapped in a height-limited ScrollView.
     */
    private boolean UseScrollView(int type) {
        return (type != 14 && type != 1);
    }

    /**
     * Callback from the filter list adapter. Remembers the picked row so the popup reopens there,
     * forwards the values to the TableView, and closes the popup only when advanced search is off
     * and there is a single condition; with several conditions it stays open for more choices.
     */
    @Override
    public void filterConditionListSelectedConditionValues(Vector conditionValues, int filterConditionListSelectedPos) {

        FilterCondition[] filterConditionInfo = ((TableView) _composite).getFilterConditionInfo();

        this.filterConditionListSelectedPos = filterConditionListSelectedPos;
        this.filterConditionView = null;

        ((TableView) _composite).filterConditionListSelectedConditionValues(conditionValues);

        boolean showAdvancedSearch = ((TableView) _composite).showAdvancedSearch();
        if (!showAdvancedSearch && filterConditionInfo.length == 1) {
            _filterPopupWindow.dismiss();
            _filterPopupWindow = null;
        }
    }

    /**
     * Builds or refills the filter list from the TableView's conditions and current values,
     * returning null when there are none. The adapter also handles item clicks, and a transparent
     * selector and 2px dividers are set.
     */
    public ListView createList(Context context, ListView listView) {

        FilterCondition[] filterCondition = ((TableView) _composite).getFilterConditionInfo();
        Vector filterConditionValues = ((TableView) _composite).getConditionValues();

        if (filterCondition == null || filterCondition.length == 0)
            return null;

        boolean showAdvancedSearch = ((TableView) _composite).showAdvancedSearch();

        FilterConditionListAdapter filterConditionListAdapter = new FilterConditionListAdapter(context, filterCondition, filterConditionValues, this, _composite.GetLayout().getEventId(), showAdvancedSearch);

        if (listView == null) {
            listView = new ListView(context);
        }

        // Assign adapter to ListView
        listView.setAdapter(filterConditionListAdapter);
        listView.setOnItemClickListener(filterConditionListAdapter);

        listView.setSelector(android.R.color.transparent);
        listView.setDividerHeight(2);
        return listView;
    }

    /**
     * Position of the last picked condition, used to scroll the popup back to it.
     */
    int filterConditionListSelectedPos = 0;
    /**
     * Anchor view of the open popup; reDrawFilterOptions does nothing while it, the list or the
     * popup is null.
     */
    View filterConditionView = null;
    ListView popUpListView = null;
    PopupWindow pw = null;

    /**
     * Resizes the open popup to 78% of the screen each way, 843x1498 on a 1080x1920 display, while
     * showFilterOptions first opens it at 70%.
     */
    public void reDrawFilterOptions() {
        if (filterConditionView == null || popUpListView == null || pw == null)
            return;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int popUpWidth = (int) (displaymetrics.widthPixels * .22);
        int popUpHeight = (int) (displaymetrics.heightPixels * .22);

        pw.update(displaymetrics.widthPixels - popUpWidth, displaymetrics.heightPixels - popUpHeight);

    }

    /**
     * Loads layout 12003344 for this event; a RenvoliaException is rethrown unchecked.
     */
    void showAdvisor() {
        try {
            Application.getTheLM().Load(12003344, null, _composite.GetLayout().getEventId());
        } catch (RenvoliaException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Counts the rows of a table named by the caller; the name goes straight into the SQL, and the
     * callers here pass fixed table names. Expects one result row holding a numeric value.
     */
    int getFloorCount(String tablename) {
        String query = "select Count(cId) from " + tablename;
        DAOInstanceData occur = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, null, _composite.GetLayout().getEventId());
        DAOInstanceData data = (DAOInstanceData) occur.RecordList.elementAt(0);
        DAOPropertyData prop = (DAOPropertyData) data.DataList.elementAt(0);
        String count = prop.Value;
        return Integer.parseInt(count);
    }

    /**
     * Counts SessionHall rows for object type 23003 or ExhibitHall rows for 10062; other types
     * count 0. More than one row notifies 10013, otherwise 40, both with this cell's ordinal.
     */
    void showFloorPlan() {

        int floorCount = 0;

        if (getComposite().getObjectType() == 23003) {
            floorCount = getFloorCount("SessionHall");
        } else if (getComposite().getObjectType() == 10062) {
            floorCount = getFloorCount("ExhibitHall");
        }
        if (floorCount > 1) {
            getComposite().GetLayout().Notify(10013, getComposite().getLayoutCell().getLSCell().Ordinal, null, "", "", "");
        } else {
            getComposite().GetLayout().Notify(40, getComposite().getLayoutCell().getLSCell().Ordinal, null, "", "", "");
        }
    }

    /**
     * Opens the document linked in global config 2149. A fully downloaded copy (status 2) is used
     * when its path is non-empty: PDFs open in the PDF viewer and other files in the file browser.
     * Without a download, PDFs go to the PDF browser path and anything else to the browser, using
     * the prepared URL.
     */
    void showFloorPlanPDF() {
        String query = "SELECT cValue from globalconfig where cGlobalConfigID = 2149";
        DAOInstanceData occur = StoreMgr.FilterResultStore.GetRowsForRawSQL(query, null, _composite.GetLayout().getEventId());
        String link = "";
        if (occur.RecordList != null && occur.RecordList.size() > 0) {
            DAOInstanceData data = (DAOInstanceData) occur.RecordList.elementAt(0);
            DAOPropertyData prop = (DAOPropertyData) data.DataList.elementAt(0);
            link = prop.Value;
        }

        if (link == null || link.length() == 0)
            return;

        IDevUtil util = Application.getTheApp().GetDeviceFactory().GetUtil();
        String strURL = util.prepareImageUrl(link);
        int downloadStatus = Application.getTheDM().getDownloadStatus(strURL);
        String downloadedPath = Application.getTheDM().getDownloadedPath(strURL);
        String mimeType = util.getMIMETypeOfaFile(strURL);

        String path = strURL;
        if (downloadedPath != null && (downloadedPath.length() != -1) && downloadedPath != "" && downloadStatus == 2){
            path = downloadedPath;
        }

        if (downloadStatus == 2 && !mimeType.equals("application/pdf")) {
            util.launchFileInBrowser(path);
        } else if (downloadStatus == 2 && mimeType.equals("application/pdf")) {
            util.openPdfFile(path);
        } else if (downloadStatus != 2 && mimeType.equals("application/pdf")) {
            util.launchPdfInBrowser(path);
        } else {
            util.launchBrowser(path);
        }
    }
    /**
     * Refreshes dynamic options, registers this composite with ADDMainScreen so the new screen can
     * find it from the extra, tells the screen activity which composite receives results, and
     * starts the advanced search screen for result 10001. _activity must be an ADDScreenActivity;
     * failures are logged.
     */
    void showAdvancedFilterOptions() {
        try {

            ((TableView) _composite).updateDynamicOptions();

            Intent intent = new Intent(ADDApp.getTheApp(), ADDAdvancedSearchActivity.class);
            intent.putExtra("composite", ADDMainScreen.put(this));

            ADDScreenActivity screen = (ADDScreenActivity)_activity;
            screen.setAdvSearchComposite(this);
            screen.startActivityForResult(intent, 10001);

        } catch (Exception e) {
            Log.e("ADDC", "showfilteroptions", e);
        }
    }

    /**
     * Shows the filter conditions in a focusable popup sized to 70% of the screen each way,
     * 756x1344 on 1080x1920, scrolled to the last picked condition. The list background is tinted,
     * and showing is posted to the anchor so it runs once the anchor is attached to a window.
     */
    void showFilterOptions(View view) {

        ((TableView) _composite).updateDynamicOptions();
        // No conditions means no popup.
        popUpListView = createList(_activity, null);
        if (popUpListView == null)
            return;

        popUpListView.setItemsCanFocus(true);
        popUpListView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        popUpListView.setBackgroundResource(ADDUtil.getResource("popup_background"));
        GradientDrawable shape = (GradientDrawable) popUpListView.getBackground().getCurrent();
        shape.setColor(_themeColors.getColor("APP_BG_COLOR"));
        shape.setStroke(3, _themeColors.getColor("THEME_GRAY"));
        popUpListView.setBackground(shape);

        filterConditionView = view;

        DisplayMetrics displaymetrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int popUpWidth = (int) (displaymetrics.widthPixels * .30);
        int popUpHeight = (int) (displaymetrics.heightPixels * .30);

        // Focusable true lets the popup take key events and close on back or outside taps, which
        // the background drawable set below supports.
        pw = new PopupWindow(popUpListView, displaymetrics.widthPixels - popUpWidth, displaymetrics.heightPixels - popUpHeight, true);
        popUpListView.setSelection(filterConditionListSelectedPos);
        popUpListView.smoothScrollToPosition(filterConditionListSelectedPos, filterConditionListSelectedPos);
        pw.setBackgroundDrawable(new BitmapDrawable());
        final View popupRoot = view;
        popupRoot.post(new Runnable() {
            @Override
            public void run() {
                pw.showAtLocation(popupRoot, Gravity.CENTER, 0, 0);
            }
        });

        _filterPopupWindow = pw;
    }

    /**
     * Asks for a check-in code in a dialog that ignores outside taps. Okay hides the keyboard,
     * then compares the text with the code ignoring case: a match closes the dialog and calls cb
     * with 1, a mismatch shows a toast and leaves it open. Cancel just closes it.
     */
    @Override
    public void showCheckinDialog(String checkinCode, final ICallBack cb) {
        final Dialog dialog = new Dialog(_activity);
        // Transparent window background so only the inflated layout's own shape shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(false);
        LayoutInflater inflater = _activity.getLayoutInflater();
        View dialogPanel = inflater.inflate(R.layout.checkin_dialog, null);
        final EditText txt_inputText = (EditText) dialogPanel.findViewById(R.id.txt_input);

        Button btn_okay = (Button) dialogPanel.findViewById(R.id.btn_okay);
        btn_okay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (dialog.getWindow().getCurrentFocus() != null) {
                    imm.hideSoftInputFromWindow(dialog.getWindow().getCurrentFocus().getApplicationWindowToken(), 0);
                }
                String enteredText = txt_inputText.getText().toString();
                if (checkinCode.equalsIgnoreCase(enteredText)) {
                    dialog.dismiss();
                    cb.Call(null, new Integer(1));
                } else {
                    String message = "This is an invalid code for this session!";
                    Toast.makeText(_activity, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
        Button btn_cancel = (Button) dialogPanel.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(dialogPanel);
        dialog.show();
    }

    @Override
    public DAOInstanceData getInstanceData(boolean everything) {
        return null;
    }

    /**
     * Key-based accessors supplied by subclasses; GTMActionTracking and AddressClickHandler read
     * values through getValue(String).
     */
    @Override
    public abstract String getValue(String key);

    @Override
    public abstract void setValue(String key, String value);
}
