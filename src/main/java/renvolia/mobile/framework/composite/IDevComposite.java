/*
 * Declares what a composite view must offer its callers: reading and writing named values, adding
 * headers and links, placing actions at the top, at the bottom or by id, and hiding or removing
 * them, tracking a dirty flag, checking fields, building scroll headers and panels inside a
 * container, and gathering its data as a DAOInstanceData.
 */
package renvolia.mobile.framework.composite;

import renvolia.mobile.framework.ICallBack;
import renvolia.mobile.framework.serialization.DAOInstanceData;
import renvolia.mobile.framework.ui.Composite;
import renvolia.mobile.framework.ui.IDevContainer;

public interface IDevComposite
{
    
    void showRating();
    
    void renderRatingView();
    
    void setValue(String name, String value);
    
    String getValue(String name);
    
    void addHeader(String label, String value);
    
    void addLink(String link);
    
    void setDirty(boolean isDirty);
    
    void addActionTop(String label, int actionId, int order, String icon);
    
    void addActionBottom(String label, String toolTip, int actionId, int order, String icon);
    
    void addAction(String label, String toolTip, int actionId);
    
    /**
     * Unlike hideAction, removal takes a location code as well as the action id.
     */
    void removeAction(int actionId, int location);
    
    void hideAction(int actionId);
    
    void unHideActions(int actionId);
    
    boolean isDirty();
    
    void redrawActions();
    
    void refreshListItem();
    
    void AddHorScrollHeader();
    
    void AddHorScrollViews();
    
    void SetScrollHdrText(String text);
    
    boolean validateFields();
    
    DAOInstanceData getInstanceData(boolean skipDirty);
    
    void setComposite(Composite composite);
    
    void showCheckinDialog(String hdr, ICallBack cback);
    
    void createPanel(IDevContainer panelContainer, int panelType);
    
    void createActionPanel(IDevContainer container);
    
    void autoOpenProperty();
    
    void Render();
}
