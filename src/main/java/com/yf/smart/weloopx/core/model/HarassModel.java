/*
 * Declares the call-firewall operations as abstract methods and hands out one shared
 * implementation. getInstance builds a FireWallModelImpl, runs init with the application context
 * and registers the UserManager instance as its listener, all before publishing it. It builds a
 * fresh instance whenever the application context differs from the one the current instance was
 * made with. download just forwards to downloadHarassFile.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;

import com.yf.smart.weloopx.app.WeLoopApplication;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.impl.FireWallModelImpl;

import java.util.List;

/**
 * The call firewall: incoming-call records, the crank-call list and its download, block switches,
 * black and white lists. The instance is {@link FireWallModelImpl}, set up on first use.
 */
public abstract class HarassModel {

    /**
     * Both fields are read and written only inside the class lock in getInstance, so the instance
     * and the context it was built for always change together.
     */
    private static HarassModel instance;
    private static Context instanceContext;

    /** Told what the check of an incoming number found (code 14 blocked, 13 flagged, 0 normal). */
    public interface QueryCallback {
        void onCheckResult(String number, String requestId, int type, byte code, String msg, boolean pass);
    }

    /** The firewall of the running application (set up again when the application is new). */
    public static HarassModel getInstance() {
        // Fetched outside the lock. The comparison is by reference, and a null context is stored
        // and compared like any other, so a later non-null context causes a rebuild.
        Context context = WeLoopApplication.getAppContext();
        synchronized (HarassModel.class) {
            if (instance == null || instanceContext != context) {
                // The new model is set up fully, init then listener, in a local variable before it
                // is assigned, so no caller of getInstance receives one that is half set up.
                HarassModel model = new FireWallModelImpl();
                model.init(context);
                model.setListener(UserManager.getInstance());
                instance = model;
                instanceContext = context;
            }
            return instance;
        }
    }

    /** Fetches the newest harass list when the server holds a newer version. */
    public void download() {
        downloadHarassFile();
    }

    public abstract void init(Context context);

    public abstract void setListener(UserManager listener);

    public abstract void updateSignState(boolean state, IncomingCallRecordEntity record);

    public abstract List<IncomingCallRecordEntity> getIncomingRecords();

    public abstract void deleteIncomingRecord(IncomingCallRecordEntity entity);

    public abstract void replaceIncomingRecord(IncomingCallRecordEntity entity);

    public abstract void saveCrankCall(IncomingCrankCallEntity entity);

    public abstract void deleteCrankCall(String number);

    public abstract List<IncomingCallSwitchEntity> getCallSwitches();

    public abstract List<IncomingCrankCallEntity> getCrankCalls();

    public abstract List<IncomingCallRecordEntity> getSpamRecords();

    public abstract boolean isSwitchEnabled(int type);

    public abstract void updateSwitch(int type, int enabled);

    public abstract void updateConnectedState(int state);

    public abstract void insertIncomingRecord(IncomingCallRecordEntity record);

    public abstract void setLastIncomingPhoneNum(String number);

    public abstract void setLastIncomingTime(String timeMills);

    public abstract List<IncomingCallRecordEntity> getBlackList();

    public abstract void saveBlackListRecord(IncomingCallRecordEntity record);

    public abstract void removeBlackListNumber(String number);

    public abstract boolean isBlackListed(String number);

    public abstract void saveWhiteListRecord(IncomingCallRecordEntity record);

    public abstract void removeWhiteListNumber(String number);

    public abstract boolean isWhiteListed(String number);

    public abstract void checkIncomingCall(String number, String requestId, IncomingCallRecordEntity record,
                                           QueryCallback callback);

    public abstract void downloadHarassFile();

    public abstract void uploadCrankCallRecords2();

    public abstract IncomingCrankCallEntity findCrankCall(String number);
}
