/*
 * Shows a content path inside a WebView panel and picks one of three routes by the path text. A
 * PDF is handed to an outside viewer through an Intent. An SVG floor plan is loaded into a bundled
 * asset page, with an optional Android search box and a URL bridge. Any other path is loaded as a
 * web page with progress and error handling. Show clears the panel and builds every view, so it
 * must run before searchMap or any WebView callback. The SVG page calls back through custom URL
 * schemes caught in shouldOverrideUrlLoading, the app answers by calling page functions through
 * javascript: URLs, and local SQL rows from the store manager supply the booth and detail data.
 */
package renvolia.mobile.app.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import renvolia.mobile.app.ADDApp;
import renvolia.mobile.app.ADDPostActivityFeed;
import renvolia.mobile.app.ADDScreenActivity;
import renvolia.mobile.app.ADDUtil;
import renvolia.mobile.app.common.ADDInfo;
import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.StoreMgr;
import renvolia.mobile.framework.Utilities;
import renvolia.mobile.framework.composite.IDevHTMLView;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.serialization.DAOPropertyData;
import renvolia.mobile.framework.ui.HTMLView;
import renvolia.mobile.framework.ui.IDevContainer;
import renvolia.mobile.framework.ui.LayoutCell;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import org.json.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Composite that renders one path per Show call; the fields below hold the views and state that
 * Show creates and that the search, progress and URL callbacks read later.
 */
public class ADDHTMLView extends ADDComposite implements IDevHTMLView {

    /**
     * Single progress dialog shared by showProgressDialog and hideProgressDialog; both touch it
     * only on the UI thread, and at most one shown dialog is tracked at a time.
     */
    ProgressDialog progress;
    int floorPlanSearchFilter = 0;
    boolean showSearch = false;
    /**
     * Type code parsed from column 0 of the last row handled by a showdetails: URL; the later
     * dummynav: URL reads it to decide whether to pass an object id and which type to send in
     * Notify. It stays -1 until a showdetails: URL returns rows.
     */
    int objectType = -1;
    WebView webView = null;
    /**
     * Both are set by Show; searchBox stays null unless the SVG search box was built, and
     * searchMap, reached only from that box's editor listener, uses both.
     */
    EditText searchBox = null;

    public ADDHTMLView(IDevContainer container) {
        super(container, 7);

    }

    /**
     * The checks run in order .pdf, .svg, other, by substring, so a path containing both .pdf and
     * .svg is treated as a PDF; in the PDF branch the WebView is added to the panel but nothing is
     * loaded into it.
     */
    @Override
    public void Show(String path) {

        if (path != null && path.length() > 0) {

            // Drops the views of any earlier Show call so repeated calls do not stack search boxes
            // or WebViews.
            this._panel.removeAll();
            // height stays 0 below, so it adds nothing to bottomHeight; tempheight becomes the
            // measured search box height when a box is built.
            int height = 0, tempheight = 0;

            DisplayMetrics metrics = new DisplayMetrics();
            _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The search box is built only for SVG paths when the composite has a
            // FloorplanSearchFilter query id above zero; searchMap runs that same id.
            if (_composite.getCDValue("FloorplanSearchFilter", -1) > 0 && path.contains(".svg")) {
                showSearch = true;

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                int pxl = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(5);
                params.setMargins(pxl, pxl, pxl, 0);
                params.height = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(44);
                params.gravity = android.view.Gravity.CENTER_HORIZONTAL;
                searchBox = new SearchBox(this._activity);
                searchBox.setLayoutParams(params);
                searchBox.setSingleLine(true);
                searchBox.setPadding(((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(10), 0, 0, 0);
                String hint = _composite.getCDValue("SearchHint", "");
                searchBox.setHint(hint);
                searchBox.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                searchBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                // The keyboard's search action runs searchMap and then hides the soft keyboard;
                // other actions return false so the EditText keeps its default handling.
                searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            searchMap();
                            InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                            return true;
                        }
                        return false;
                    }
                });

                // Measuring with AT_MOST specs of the full display gives the box's height before
                // layout, which the WebView height below subtracts.
                int widthSpec = View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST);
                int heightSpec = View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.AT_MOST);
                searchBox.measure(widthSpec, heightSpec);
                tempheight = searchBox.getMeasuredHeight();

                this._panel.add(searchBox);
            }
            boolean adsExist = hasAdComposite();
            int adHeight = getExpectedAdsHeight();
            webView = new WebView(_activity);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 0);
            // Adds the ad height to 80 and converts the sum as dp. Example: adHeight 50 gives
            // getPxlFromDpi(130); at density 3 that is 390 pixels, so on a 1920 pixel display with
            // a 120 pixel search box the WebView gets 1920 - 120 - 390 = 1410 pixels.
            int bottomHeight = ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(80 + adHeight + height);
            //Calculate height of screen excluding the search box and the bottom space.
            int screenHeight = metrics.heightPixels - tempheight - bottomHeight;
            webView.setLayoutParams(lp);
            webView.setPadding(0, 0, 0, 0);
            //If ADComposite exists,and search operation available set height excluding ads and bottom space
            if (adsExist && showSearch)
                webView.getLayoutParams().height = screenHeight;

            webView.setVerticalScrollBarEnabled(true);

            this._panel.add(webView);
            WebSettings settings = webView.getSettings();
            // The SVG page needs JavaScript, because the app drives it through javascript: URLs
            // and it reports back through custom schemes.
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            // PDF paths never load into the WebView; a remote one opens as a viewer page in
            // whatever app handles the Intent, and a local one goes to a chooser of PDF apps.
            if (path.contains(".pdf")) {

                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                //Remote PDFs are opened in the Google document viewer.
                if(path.startsWith("http")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse("https://docs.google.com/gview?url=" + path), "text/html");
                    ADDApp.getTheApp().getActivity().startActivity(intent);
                } else {
                    // Only this local branch catches ActivityNotFoundException and turns it into a
                    // status message; the remote branch above lets it propagate.
                    try {
                        Intent view_intent = new Intent("android.intent.action.VIEW");
                        view_intent.setDataAndType(Uri.parse(path), "application/pdf");

                        view_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        ADDApp.getTheApp().getActivity().startActivity(Intent.createChooser(view_intent, ""));
                    } catch (ActivityNotFoundException exception) {
                        ADDApp.getTheApp().GetDeviceFactory().GetConfirmation()
                                .showStatus("Please install application to read PDF files from Play Store.");
                    }
                }

            } else if (path.contains(".svg")) {
                // File and content access let the asset page read local files, universal access
                // from file URLs stays off, wide viewport with overview mode zooms out to fit the
                // plan, built-in zoom allows pinching, and both scroll bars are hidden.
                settings.setBuiltInZoomControls(true);
                settings.setAllowContentAccess(true);
                settings.setAllowFileAccess(true);
                settings.setAllowFileAccessFromFileURLs(true);
                settings.setAllowUniversalAccessFromFileURLs(false);
                settings.setUseWideViewPort(true);
                settings.setLoadWithOverviewMode(true);
                webView.setVerticalScrollBarEnabled(false);
                webView.setHorizontalScrollBarEnabled(false);

                // Shows the wait dialog on the first progress report and hides it at 100; at 100
                // both calls are posted in that order, so whether or not a dialog was already up,
                // the hide runs last and dismisses it.
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        super.onProgressChanged(view, progress);
                        if (progress > 0) {
                            showProgressDialog("Please Wait");
                        }
                        if (progress >= 100) {
                            hideProgressDialog();
                        }

                    }
                });

                // Every URL the SVG page tries to open is caught here and never navigated, because
                // the method returns true on all paths; showdetails: and dummynav: carry the
                // page's requests.
                webView.setWebViewClient(new WebViewClient() {

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {

                        if (url.startsWith("showdetails:")) {
                            // Takes the text after the prefix and builds a quoted LIKE pattern,
                            // doubling single quotes for SQL. Example: showdetails:12,15 gives
                            // '%,12,15,%', which is substituted for @Pm1 in the query text rather
                            // than bound as a parameter.
                            String regularIds = url.substring(url.indexOf("showdetails:") + "showdetails:".length()).trim();
                            regularIds = String.format("'%%,%s,%%'", regularIds.replace("'", "''"));
                            String selectQry;
                            // Without a FloorplanResolverFilter query id above zero the URL is
                            // swallowed and nothing is shown.
                            int detail = _composite.getCDValue("FloorplanResolverFilter", -1);
                            if (detail > 0) {
                                selectQry = Application.getTheOfflineHelper().getLocalSQL(detail);
                                selectQry = selectQry.replace("@Pm1", regularIds);
                                DAOInstanceData resultStore =
                                        StoreMgr.FilterResultStore.GetRowsForRawSQL(selectQry, null, _composite.GetLayout().getEventId());
                                // No matching rows leaves the page as it is.
                                if (resultStore.RecordList == null || resultStore.RecordList.size() == 0) {
                                    return true;
                                }

                                // Reads the scale once and loops that many whole times, each pass
                                // zooming out only while the current scale is above 4. Example: at
                                // scale 6.5 the loop runs six passes and stops zooming once the
                                // scale drops to 4 or below.
                                float scale = view.getScale();
                                for (int i = 1; i <= scale; i++) {
                                    if (view.getScale() > 4)
                                        view.zoomOut();

                                }

                                // For type 23003 bubbletext starts with a Close link and grows row
                                // by row. Other rows replace it whole, so for them only the last
                                // row's bubble is shown and the leading Close link is dropped.
                                String bubbletext = "<a href=\"javascript:HideDialog()\" style=\"float:right;text-decoration: none;\">Close</a><BR/>";
                                for (int i = 0; i < resultStore.RecordList.size(); i++) {
                                    DAOInstanceData row = (DAOInstanceData) resultStore.RecordList.elementAt(i);
                                    DAOPropertyData prop = ((DAOPropertyData) row.DataList.elementAt(0));
                                    // parseInt throws NumberFormatException on non-numeric text,
                                    // which is not caught here. The field is overwritten on each
                                    // row, so dummynav: later sees the last row's type.
                                    objectType = Integer.parseInt(prop.Value);

                                    String boothId = ((DAOPropertyData) row.DataList.elementAt(2)).Value;
                                    boothId = Utilities.escapehtml(boothId);
                                    if (objectType == 23003) {
                                        String exhibId = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
                                        // Round-tripping through Long trims the id and drops
                                        // leading zeros, so " 0042 " becomes 42, and only a plain
                                        // integer reaches the ViewDetails call.
                                        exhibId = String.valueOf(Long.parseLong(exhibId.trim()));
                                        String sessiondatetime = ((DAOPropertyData) row.DataList.elementAt(4)).Value;
                                        sessiondatetime = Utilities.escapehtml(sessiondatetime);

                                        // Column 4 holds text like /Date(1234567890)/: removing
                                        // /Date and )/ leaves (1234567890, and the text after ( is
                                        // read as epoch milliseconds and formatted as month and
                                        // day.
                                        sessiondatetime = sessiondatetime.replaceAll("/Date", "");
                                        sessiondatetime = sessiondatetime.replace(")/", "");
                                        long datestart = 0;
                                        String dateText = sessiondatetime.substring(sessiondatetime.indexOf("(") + 1);
                                        datestart = Long.parseLong(dateText);

                                        Date d1 = new Date(datestart);
                                        SimpleDateFormat formatterHelperStart = new SimpleDateFormat("MMM dd");
                                        sessiondatetime = formatterHelperStart.format(d1);

                                        // Column 5 is a range; only the part before the first
                                        // hyphen is kept, so 10:00 - 11:00 gives 10:00.
                                        String sessiontime = ((DAOPropertyData) row.DataList.elementAt(5)).Value.split("-")[0].trim();
                                        sessiontime = Utilities.escapehtml(sessiontime);
                                        sessiondatetime += " " + sessiontime;

                                        bubbletext += "<a style=\"text-decoration: none;\" href=\"javascript:ViewDetails(" + exhibId + ")" + "\"><B>" + boothId + "</B><BR/></a>" + sessiondatetime + "<BR/>";

                                    } else {
                                        String facName = ((DAOPropertyData) row.DataList.elementAt(1)).Value;
                                        // Passes the facility name in column 1 to the composite
                                        // under key -1; dummynav: sends no id of its own for these
                                        // types, so this stored name is left in place.
                                        getComposite().setValue("-1", facName);
                                        String rawAddress = ((DAOPropertyData) row.DataList.elementAt(3)).Value;
                                        String address = Utilities.escapehtml(rawAddress);
                                        // Global config value 2937 picks the bubble: 0 gives Close
                                        // and Details links, 1 adds a directions icon link, and
                                        // any other value leaves bubbletext unchanged for this
                                        // row.
                                        String showDirection = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2937");
                                        if (showDirection.equals("0")) {
                                            bubbletext = "<B>" + boothId + "</B><BR/>" + address + "<BR/><BR/>" +
                                                    "<a style=\"text-decoration: none;\" href=\"javascript:HideDialog()\">Close</a>&nbsp;&nbsp;" +
                                                    "<a style=\"text-decoration: none;\" href=\"javascript:ViewDetails()\">Details</a>";
                                        } else if (showDirection.equals("1")) {
                                            // rawAddress goes through escapeForInlineScript, not
                                            // escapehtml, because it lands in a JavaScript string
                                            // nested inside the single-quoted showObjDetails
                                            // argument; the \\' pairs in the Java source put \'
                                            // into the text so the inner quotes survive the outer
                                            // literal.
                                            bubbletext = "<B>" + boothId + "</B><BR/>" + address + "<BR/><BR/>" +
                                                    "<a style=\"text-decoration: none;\" href=\"javascript:HideDialog()\">Close</a>&nbsp;&nbsp;" +
                                                    "<a style=\"text-decoration: none;\" href=\"javascript:ViewDetails()\">Details</a>" +
                                                    "&nbsp;&nbsp;<a href=\"javascript:navigateToORFrom(\\'" + escapeForInlineScript(rawAddress) + "\\')\">" +
                                                    "<img src=\"www/Direction.png\" height=\"15\" width=\"15\" />" + "</a>";
                                        }
                                    }
                                }
                                // Hands the finished HTML to the page's showObjDetails function as
                                // a single-quoted JavaScript string.
                                view.loadUrl("javascript:" + "showObjDetails(" + "\'" + bubbletext + "\'" + ")");
                            }
                        } else if (url.startsWith("dummynav:")) {
                            // For type 23003 the id after dummynav: replaces the composite's -1
                            // value; for other types the facility name stored earlier stays.
                            // Either way Notify gets the cell's ordinal and the type as text,
                            // which is -1 if no showdetails: URL has returned rows yet.
                            String objectId = "-1";
                            if (objectType == 23003) {
                                objectId = url.substring(url.indexOf("dummynav:") + "dummynav:".length()).trim();
                                getComposite().setValue("-1", objectId);
                            }
                            getComposite().GetLayout().Notify(23, getComposite().getLayoutCell().getLSCell().Ordinal,
                                    null, "", Integer.toString(objectType), "");
                        }
                        return true;
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        // setInitialScale takes a percentage, so 300 asks for three times the
                        // default scale; it is applied after each finished load.
                        view.setInitialScale(300);
                    }

                });
                //Load SVG.
                String data = getFileContent("www/snap.html");
                // qsToJSON treats the whole path as key=value pairs joined by &, and its JSON
                // replaces the {'':''} placeholder in the template.
                data = data.replace("{\'\':\'\'}", qsToJSON(path));
                String showSearchBox = StoreMgr.getGlobalConfig(_composite.GetLayout().getEventId()).GetValue("2937");
                // Booth data for the page's own search is injected only for these two layout ids,
                // when config 2937 is 1 and at least one exhibitor with a booth exists; otherwise
                // BOOTHDATA_HOLDER, SHOWSEARCHWF and the viewport text stay as written in the
                // template.
                if (_composite.GetLayout().getId() == 12002165 || _composite.GetLayout().getId() == 12002170) {
                    if (showSearchBox.equals("1")) {
                        DAOInstanceData storeData = StoreMgr.FilterResultStore.GetRowsForRawSQL("Select Id, Name, Booth From Exhibitor where Type=1 and Booth not null and Booth!='' order by Name", null, _composite.GetLayout().getEventId());
                        if (storeData.RecordList != null && storeData.RecordList.size() > 0) {
                            String result = this.dataToJson(storeData);
                            // dataToJson puts org.json.me objects into an Android JSONArray, which
                            // writes each one as an escaped string; these replacements turn
                            // ["{\"id\":\"7\"}"] back into [{"id":"7"}], and single quotes are
                            // then escaped with a backslash.
                            result = result.replace("\\\"", "\"");
                            result = result.replace("\"{", "{").replace("}\"", "}");
                            result = result.replace("'", "\\'");
                            data = data.replace("BOOTHDATA_HOLDER", result);
                            data = data.replace("SHOWSEARCHWF", showSearchBox);
                            // Pinch zoom in the page's viewport tag is turned off when the booth
                            // search is injected.
                            data = data.replace("user-scalable=yes", "user-scalable=no");
                        }
                    }

                }
                // The asset base URL lets relative paths in the page, such as www/Direction.png in
                // the bubbles, resolve against the app's assets.
                webView.loadDataWithBaseURL("file:///android_asset/", data, "text/html", "UTF-8", null);

            } else {

                // These layout ids get a page with DOM storage, no cache and the activity's shared
                // chromeClient; the cast requires the hosting activity to be an ADDScreenActivity.
                if (_composite.GetLayout().getId() == 12003234 || _composite.GetLayout().getId() == 12003281 || _composite.GetLayout().getId() == 12003315 || _composite.GetLayout().getId() == 12003350 || _composite.GetLayout().getId() == 12003352 || _composite.GetLayout().getId() == 12003353 || _composite.GetLayout().getId() == 12003367 || _composite.GetLayout().getId() == 12003398) {
                    settings.setJavaScriptCanOpenWindowsAutomatically(true);
                    settings.setLoadWithOverviewMode(true);
                    settings.setUseWideViewPort(true);
                    settings.setDomStorageEnabled(true);
                    settings.setAllowContentAccess(true);
                    settings.setAllowFileAccess(true);
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

                    // Only this id gets pinch zoom, without the on-screen zoom buttons.
                    if (_composite.GetLayout().getId() == 12003367) {
                        settings.setSupportZoom(true);
                        settings.setBuiltInZoomControls(true);
                        settings.setDisplayZoomControls(false);
                    }

                    webView.setWebChromeClient(((ADDScreenActivity) this._activity).chromeClient);

                    // Only this id in the group gets a WebViewClient; the others run with none
                    // set.
                    if (_composite.GetLayout().getId() == 12003398) {
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                                // Let the WebView load every URL itself instead of launching an external browser.
                                return false;
                            }
                        });
                    }

                    webView.loadUrl(path);
                }
                else {

                    // Same progress dialog handling as the SVG page.
                    webView.setWebChromeClient(new WebChromeClient() {
                        @Override
                        public void onProgressChanged(WebView view, int progress) {
                            super.onProgressChanged(view, progress);
                            if (progress > 0) {
                                showProgressDialog("Please Wait");
                            }
                            if (progress >= 100) {
                                hideProgressDialog();
                            }
                        }
                    });

                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            // On a load error the WebView is hidden and a centered message is
                            // added to the panel; each error report adds another TextView, and a
                            // host lookup failure gets a connectivity message instead of the
                            // getErrorMessage text.
                            webView.setVisibility(View.GONE);
                            TextView errorTxt = new TextView(_activity);
                            errorTxt.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            errorTxt.setGravity(Gravity.CENTER);
                            if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                                errorTxt.setText("Please check your internet connection and try again.");
                            } else {
                                errorTxt.setText(getErrorMessage(errorCode));
                            }
                            _panel.add(errorTxt);
                        }

                        @Override
                        public boolean shouldOverrideUrlLoading(WebView view, String url) {
                            // Custom schemes from the page are handled natively and return true;
                            // any other URL returns false so the WebView loads it itself. Both
                            // login schemes call Login on the composite, which must be an
                            // HTMLView.
                            if(url.startsWith("trivialogin:")){
                                ((HTMLView) _composite).Login();
                            } else if (url.startsWith("activityfeedlogin:")) {
                                ((HTMLView) _composite).Login();
                            } else if (url.startsWith("activityfeedcapture:")) {
                                // replace removes every occurrence of the scheme text, not only
                                // the prefix; the rest is URL-decoded, and a decoding failure
                                // keeps the raw text.
                                String text = url.replace("activityfeedcapture:", "");
                                try {
                                    text = URLDecoder.decode(text, "UTF-8");
                                } catch (Exception ex) {
                                }
                                // The post screen gets the event id, the decoded text and action
                                // capture as extras.
                                Intent activityFeedIntent = new Intent(ADDApp.getTheApp(), ADDPostActivityFeed.class);
                                activityFeedIntent.putExtra("eventId", _composite.GetLayout().getEventId());
                                activityFeedIntent.putExtra("postText", text);
                                activityFeedIntent.putExtra("action", "capture");
                                _activity.startActivity(activityFeedIntent);
                            } else if (url.startsWith("activityfeedchoose:")) {
                                // Same as capture, except that the post screen is opened with
                                // action gallery.
                                String text = url.replace("activityfeedchoose:", "");
                                try {
                                    text = URLDecoder.decode(text, "UTF-8");
                                } catch (Exception ex) {
                                }
                                Intent activityFeedIntent = new Intent(ADDApp.getTheApp(), ADDPostActivityFeed.class);
                                activityFeedIntent.putExtra("eventId", _composite.GetLayout().getEventId());
                                activityFeedIntent.putExtra("postText", text);
                                activityFeedIntent.putExtra("action", "gallery");
                                _activity.startActivity(activityFeedIntent);
                            } else {
                                return false;
                            }
                            return true;
                        }
                    });

                    webView.loadUrl(path);
                }
            }

        } else {
            // A null or empty path closes the screen instead of showing anything.
            _activity.finish();
        }
    }

    /**
     * Posts to the UI thread so WebView callbacks can call it; a dialog is created only when none
     * exists or the last one is no longer showing, so repeated progress reports reuse one dialog.
     */
    public void showProgressDialog(final String message) {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (progress == null || !progress.isShowing()) {
                    progress = ProgressDialog.show(_activity, "", message);
                }
            }
        });
    }

    /**
     * Also posted to the UI thread, so it runs after any show posted before it. The catch covers a
     * call made before any dialog was created, while progress is still null.
     */
    public void hideProgressDialog() {
        this._activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (progress.isShowing()) {
                        progress.dismiss();
                    }
                } catch (Throwable ex) {

                }
            }
        });

    }

    /**
     * Sizes the buffer from available(), fills it with a single read and decodes it with the
     * platform default charset. An IOException is printed and an empty String is returned, which
     * gives an empty page in Show.
     */
    String getFileContent(String pathfile) {
        String response = "";
        try {
            //Read html content from file.
            InputStream stream = _activity.getAssets().open(pathfile);
            int size = stream.available();
            byte[] buffer = new byte[size];
            stream.read(buffer);
            stream.close();
            response = new String(buffer);
            response = response.replace("old string", "new string");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Builds a JSON object from the &-separated key=value pairs of qs, keeping values as strings.
     * If the text contains neither vpw nor vph, it adds the display width and the height less 120
     * dp as numbers; one of them alone blocks both. Example: src=a.svg on a 1080 by 1920 display
     * where getPxlFromDpi(120) is 360 gives src a.svg, vpw 1080 and vph 1560.
     */
    String qsToJSON(String qs) {
        JSONObject jsonObject = new JSONObject();
        try {
            String[] pairs = Utilities.split_Str(qs, "&");
            for (String pair : pairs) {
                String[] values = Utilities.split_Str(pair, "=");
                jsonObject.put(values[0], values[1]);
            }
            if (!qs.contains("vpw") && !qs.contains("vph")) {
                //Calculate height of screen excluding the bottom space.
                DisplayMetrics metrics = new DisplayMetrics();
                _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int screenHeight = metrics.heightPixels - ((ADDInfo) Application.getTheApp().getDeviceInfo()).getPxlFromDpi(120);

                jsonObject.put("vpw", metrics.widthPixels);
                jsonObject.put("vph", screenHeight);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Turns each DAOInstanceData record into an object whose id, name and booth come from
     * properties with Path Id, Name or Booth. Records of other types are skipped, and a missing
     * property leaves its field null.
     */
    public static String dataToJson(DAOInstanceData rows) {
        JSONArray myData = new JSONArray();
        try {
            for (Object record : rows.RecordList) {
                if (record instanceof DAOInstanceData) {
                    DAOInstanceData myRecord = (DAOInstanceData) record;
                    JSONObject temp = new JSONObject();
                    String id = null;
                    String name = null;
                    String booth = null;
                    for (Object property : myRecord.DataList) {
                        if (property instanceof DAOPropertyData) {
                            DAOPropertyData myProperty = (DAOPropertyData) property;
                            if (myProperty.Path.equals("Id")) {
                                id = myProperty.Value;
                            } else if (myProperty.Path.equals("Name")) {
                                name = myProperty.Value;
                            } else if(myProperty.Path.equals("Booth")) {
                                booth = myProperty.Value;
                            }
                        }
                    }

                    temp.put("id", id);
                    temp.put("name", name);
                    temp.put("booth", booth);
                    myData.put(temp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return myData.toString();
    }

    /**
     * EditText that shows a search icon at its right end while empty and a clear icon once text is
     * typed; tapping the icon area clears the text.
     */
    class SearchBox extends EditText {

        /**
         * These field initialisers run after the EditText constructor and before init, so init can
         * use the drawables and the 32 dp size.
         */
        Drawable imgSearch = getResources().getDrawable(ADDUtil.getResource("ic_search_api"));
        Drawable imgDelete = getResources().getDrawable(ADDUtil.getResource("ic_clear_search_api"));
        float scale = getContext().getResources().getDisplayMetrics().density;
        int heightpixels = (int) (32 * scale);


        public SearchBox(Context context) {
            super(context);
            init();
        }

        public SearchBox(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public SearchBox(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        // This method sets up the search/clear images and their listeners
        void init() {

            // Both icons are sized to 32 dp square before ToggleImage attaches one of them.
            imgSearch.setBounds(0, 0, heightpixels, heightpixels);
            imgDelete.setBounds(0, 0, heightpixels, heightpixels);
            ToggleImage();
            this.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (imgSearch == null || imgDelete == null) {
                        return false;
                    }
                    if (event.getAction() != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    // The clear zone is measured from the right edge by the search icon's
                    // intrinsic width, not by its 32 dp bounds. Example: width 1000, right padding
                    // 20 and intrinsic width 48 make any lift past x 932 clear the text. Returning
                    // false leaves the touch to EditText for focus and cursor.
                    if (event.getX() > getWidth() - getPaddingRight() - imgSearch.getIntrinsicWidth()) {
                        SearchBox.this.setText("");
                        ToggleImage();
                    }
                    return false;
                }
            });
            addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    ToggleImage();
                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        //this method loads image according to the search box text content
        void ToggleImage() {
            // Keeps the left, top and bottom drawables and swaps only the right one.
            if (getText().toString().equals("")) {
                this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                        imgSearch, getCompoundDrawables()[3]);
            } else {
                this.setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1],
                        imgDelete, getCompoundDrawables()[3]);
            }
        }

    }// end of Class SearchBox

    /**
     * The view holds no editable state, so these composite members report clean, store nothing and
     * return null or false.
     */
    @Override
    public boolean isDirty() {
        return false;
    }

    @Override
    public void setDirty(boolean Dirty) {

    }

    @Override
    public String getValue(String Prop) {
        return null;
    }

    @Override
    public void setValue(String Prop, String Value) {

    }

    @Override
    public boolean validateFields() {
        return false;
    }

    /**
     * Blank input does nothing. Otherwise the page's highlights are cleared and the
     * FloorplanSearchFilter query runs with the untrimmed text wrapped in % as its one parameter,
     * so hall gives %hall%. Column 0 of every row goes to the page's search function; with no rows
     * the trimmed text itself is searched and a status is shown. If the filter id is not above
     * zero, only the clear runs.
     */
    void searchMap() {

        if (searchBox.getText().toString().trim().equals("")) {
            return;
        }

        String search = String.format("%%%s%%", searchBox.getText().toString());
        String selectQry;
        DAOInstanceData resultStore;
        int detail = _composite.getCDValue("FloorplanSearchFilter", -1);
        webView.loadUrl("javascript:clearSearchFill()");
        if (detail > 0) {
            selectQry = Application.getTheOfflineHelper().getLocalSQL(detail);
            resultStore = StoreMgr.FilterResultStore.GetRowsForRawSQL(selectQry, new String[]{search},
                    _composite.GetLayout().getEventId());
            if (resultStore.RecordList != null && resultStore.RecordList.size() > 0) {
                for (int i = 0; i < resultStore.RecordList.size(); i++) {

                    DAOInstanceData row = (DAOInstanceData) resultStore.RecordList.elementAt(i);
                    DAOPropertyData prop = ((DAOPropertyData) row.DataList.elementAt(0));
                    webView.loadUrl(searchScript(prop.Value));
                }

            } else {
                webView.loadUrl(searchScript(searchBox.getText().toString().trim()));
                Application.getTheApp().GetDeviceFactory().GetConfirmation().showStatus("No information available.");
            }
        }
    }//end of searchMap()

    /** The page's search call for text, escaped so that it stays inside the JavaScript string literal. */
    private static String searchScript(String text) {
        // Backslashes are doubled before quotes are escaped; the other order would double the
        // backslash just added. Example: a\b'c becomes a\\b\'c.
        return "javascript:" + String.format("search(\'%s\')", text.replace("\\", "\\\\").replace("'", "\\'"));
    }

    /**
     * Reads getLastHeight(2) of the active layout; Show adds it to 80 before the dp conversion.
     */
    public int getExpectedAdsHeight() {
        return Application.getTheLM().getActiveLayout().getLastHeight(2);
    }

    /**
     * Returns true at the first cell of this composite's layout whose CompositeType is 18, and
     * false for an empty list.
     */
    public boolean hasAdComposite() {
        boolean hasAds = false;
        Vector LayoutCellList = this._composite.GetLayout().getLayoutCells();

        for (int i = 0; i < LayoutCellList.size(); i++) {
            LayoutCell thisCell = (LayoutCell) LayoutCellList.elementAt(i);
            if (thisCell.getLSCell().CompositeType == 18) {

                hasAds = true;
                break;
            }
        }
        return hasAds;
    }

    private static String escapeForInlineScript(String value) {
        if (value == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            } else {
                sb.append(String.format("\\\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Maps WebViewClient error codes to user text; codes not listed keep Unknown Error, while
     * ERROR_UNKNOWN itself gets Generic error.
     */
    private String getErrorMessage(int errorCode) {
        String errorMessage = "Unknown Error";
        switch (errorCode) {
            case WebViewClient.ERROR_AUTHENTICATION: //USER AUTHENTICATION FAILED ON SERVER
                errorMessage = "User authentication failed on server";
                break;
            case WebViewClient.ERROR_TIMEOUT: //THE SERVER IS TAKING TOO MUCH TIME TO COMMUNICATE. TRY AGAIN LATER.
                errorMessage = "The server is taking too much time to communicate. Try again later.";
                break;
            case WebViewClient.ERROR_TOO_MANY_REQUESTS: //TOO MANY REQUESTS DURING THIS LOAD
                errorMessage = "Too many requests during this load";
                break;
            case WebViewClient.ERROR_UNKNOWN: //GENERIC ERROR
                errorMessage = "Generic error";
                break;
            case WebViewClient.ERROR_BAD_URL: //CHECK ENTERED URL..
                errorMessage = "Check entered URL..";
                break;
            case WebViewClient.ERROR_CONNECT: //FAILED TO CONNECT TO THE SERVER
                errorMessage = "Failed to connect to the server";
                break;
            case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: //FAILED TO PERFORM SSL HANDSHAKE
                errorMessage = "Failed to perform SSL handshake";
                break;
            case WebViewClient.ERROR_HOST_LOOKUP: // SERVER OR PROXY HOSTNAME LOOKUP FAILED
                errorMessage = "Server or proxy hostname lookup failed";
                break;
            case WebViewClient.ERROR_PROXY_AUTHENTICATION: //USER AUTHENTICATION FAILED ON PROXY
                errorMessage = "User authentication failed on proxy";
                break;
            case WebViewClient.ERROR_REDIRECT_LOOP: //TOO MANY REDIRECTS
                errorMessage = "Too many redirects";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: //UNSUPPORTED AUTHENTICATION SCHEME (NOT BASIC OR DIGEST)
                errorMessage = "Unsupported authentication scheme (not basic or digest)";
                break;
            case WebViewClient.ERROR_UNSUPPORTED_SCHEME: //UNSUPPORTED URI SCHEME
                errorMessage = "Unsupported URI scheme";
                break;
            case WebViewClient.ERROR_FILE: //GENERIC FILE ERROR
                errorMessage = "Generic file error";
                break;
            case WebViewClient.ERROR_FILE_NOT_FOUND: //FILE NOT FOUND
                errorMessage = "File not found";
                break;
            case WebViewClient.ERROR_IO: //THE SERVER FAILED TO COMMUNICATE. TRY AGAIN LATER.
                errorMessage = "The server failed to communicate. Try again later.";
                break;
            default:
                break;
        }
        return errorMessage;
    }
}
