package renvolia.mobile.framework.composite;

/**
 * A web view composite; Show loads a URL (or HTML).
 */
public interface IDevHTMLView extends IDevComposite
{
	void Show(String path);
}
