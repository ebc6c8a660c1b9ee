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
    
    void addActionTop(String label, int callback, int order, String icon);
    
    void addActionBottom(String label, String toolTip, int callback, int order, String icon);
    
    void addAction(String label, String label2andTooltip, int callback);
    
    void removeAction(int panelIndex, int actionIndex);
    
    void hideAction(int actionIndex);
    
    void unHideActions(int panelIndex);
    
    boolean isDirty();
    
    void redrawActions();
    
    void refreshListItem();
    
    void AddHorScrollHeader();
    
    void AddHorScrollViews();
    
    void SetScrollHdrText(String text);
    
    boolean validateFields();
    
    DAOInstanceData getInstanceData(boolean skipDirty);
    
    void setComposite(Composite _composite);
    
    void showCheckinDialog(String hdr, ICallBack cback);
    
    void createPanel(IDevContainer panelContainer, int panelType);
    
    void createActionPanel(IDevContainer j2meTopBarPanel2);
    
    void autoOpenProperty();
    
    void Render();
}
