/*
 * Declares what the framework asks of the host application: killing the process or app, going
 * back, showing screens and reading the screen stack, progress and sync indicators, queuing and
 * running work, connectivity, push-notification registration, and access to device info and the
 * device factory.
 */
package renvolia.mobile.framework;

import renvolia.mobile.framework.common.IDevInfo;

public interface IDevApp {
    void killProcess();
    void hideProgress();
    void SimulateBack();
    void getSettingDialog();
    void KillTheApp();
    void End(Object stopScreen);
    void Display(Object layout);
    void End1(Object stopScreen);
    void Enqueue(Runnable runnable);
    void EnqueueAndWait(Runnable runnable);
    int getStackIndex(Object o);
    Object getCurrentScreen();
    IDevUtil.ConnectStatus isConnected();
    void showSyncProgress();
    void showSyncProgress(boolean show);
    boolean isStackableScreen(Object o);
    void stopSyncProgress();
    void runTask(ICustomRunnable r);
    void showProgress(String msg);
    void registerForPN();
    void handlePNRegRequest(int pnStatusId, String newPNRegId, int userId, int eventId);
    void setUserNavigating(boolean flag);
    IDevInfo getDeviceInfo();
    IDevFactory GetDeviceFactory();
}
