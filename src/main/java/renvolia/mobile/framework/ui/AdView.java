package renvolia.mobile.framework.ui;

import java.util.Base64;
import java.util.Vector;

import renvolia.mobile.framework.Application;
import renvolia.mobile.framework.Cookie;
import renvolia.mobile.framework.ExecutionContext;
import renvolia.mobile.framework.INotify;
import renvolia.mobile.framework.ImageMgr;
import renvolia.mobile.framework.Response;
import renvolia.mobile.framework.composite.IDevFormView;
import renvolia.mobile.framework.serialization.DAOADTComposite;
import renvolia.mobile.framework.serialization.DAOAdData;

/**
 * The banner composite (type 18): shows the event's ads in turn. The banner is one HTML field of
 * the device form in the ads panel: the ad's image (fetched through ImageMgr) inside a link to
 * the ad's Url, so a tap opens the ad's page. Refresh (the screen's ad timer) shows the next ad.
 */
public class AdView extends Composite
{
	/** Device key of the banner field. */
	static final String AD_FIELD = "-1";

	/** Index of the ad shown, -1 before the first. */
	private int _adIndex = -1;
	private DAOAdData _shown;

	public AdView()
	{
	}

	public AdView(Layout layout, LayoutCell layoutCell, DAOADTComposite daoADTComposite)
	{
		super(layout, layoutCell, daoADTComposite);
	}

	public Composite Clone(Layout layout, LayoutCell layoutCell)
	{
		// A clone shares the composite definition but starts with no ad shown.
		AdView composite = new AdView();
		composite._daoADTComposite = _daoADTComposite;
		composite._layout = layout;
		composite._layoutCell = layoutCell;
		return composite;
	}

	public void Render(Vector contexts)
	{
		super.Render(contexts);
		// The banner's device composite is a form view; the banner is its only field.
		IDevFormView banner = (IDevFormView)_devComposite;
		banner.init(false, 0, false, true);
		// The banner field: no label, not mandatory, read-only, visible.
		banner.createControl(AD_FIELD, 31, null, false, false, true, 0, null, null, null, false, null, null);
		banner.show();
		showAd(false);
	}

	/** Shows the current ad (the first one when none is shown yet). */
	public void Load(Cookie cookie, int instanceId)
	{
		setInstanceId(instanceId);
		showAd(false);
	}

	/** Shows the next ad of the event. */
	public void Refresh(Cookie cookie) throws Exception
	{
		showAd(true);
	}

	private void showAd(boolean next)
	{
		// The list is read on every call, so a changed list is picked up; an event without ads
		// leaves the banner as it is.
		DAOAdData[] ads = Application.getTheAM(_layout.getEventId()).getAds();
		if (ads == null || ads.length == 0)
			return;
		// With 3 ads, index -1 goes to 0, index 2 with next goes to 0, and an index left at 5
		// after the list shrank goes to 6 % 3 = 0.
		if (next || _adIndex < 0 || _adIndex >= ads.length)
			_adIndex = (_adIndex + 1) % ads.length;
		final DAOAdData ad = ads[_adIndex];
		// The callback compares against _shown by reference to know its ad is still the one asked
		// for.
		_shown = ad;
		ImageMgr.getImage(new Cookie("GET_IMAGE", null, ad, _layout.getEventId()), ad.Image, new INotify() {
			public void Notify(ExecutionContext context, Response response)
			{
				// Another ad may have been asked for while this image loaded.
				if (_shown != ad)
					return;
				// A failed or empty fetch leaves the previous banner shown.
				if (response.getError().getErrorCode() != 0 || !(response.getRetObject() instanceof byte[]))
					return;
				byte[] image = (byte[])response.getRetObject();
				if (image.length == 0)
					return;
				String html = "<a href=\"" + ad.Url + "\"><img src=\"data:image/png;base64,"
					+ Base64.getEncoder().encodeToString(image) + "\" style=\"width:100%\"/></a>";
				_devComposite.setValue(AD_FIELD, html);
			}
		});
	}

	public void Load2(Cookie cookie, String key)
	{
	}

	public void New()
	{
	}

	public void Reset()
	{
	}

	public String getValue(String propId)
	{
		return null;
	}

	public void setValue(String propId, String value)
	{
	}
}
