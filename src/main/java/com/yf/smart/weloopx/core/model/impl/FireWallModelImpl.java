/*
 * Implements the incoming-call firewall on top of local DAOs, covering call records, crank-call
 * numbers, per-type blocking switches, black and white lists and the version of the downloaded
 * spam library. init creates every DAO from the context, and most DAO wrappers return an empty
 * result or do nothing while their DAO is null, so calls made before init are quiet no-ops.
 * checkIncomingCall looks a number up through a remote service, caches tagged numbers as crank
 * calls, saves the call record and ends the call when the switch for the tag's type is on.
 * downloadHarassFile and uploadCrankCallRecords2 sync crank calls with the server using the
 * registered UserManager's token. The last incoming number and time are kept in app preferences so
 * that updateConnectedState can find the matching record later.
 */
package com.yf.smart.weloopx.core.model.impl;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.yf.gattlib.app.GattApp;
import com.yf.lib.crypto.DateUtils;
import com.yf.lib.log.Logger;
import com.yf.lib.telephony.TelephonyUtil;
import com.yf.lib.util.gson.GsonUtils;
import com.yf.smart.weloopx.core.model.HarassModel;
import com.yf.smart.weloopx.core.model.UserManager;
import com.yf.smart.weloopx.core.model.call.CallTypeMapper;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallRecordEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCallSwitchEntity;
import com.yf.smart.weloopx.core.model.entity.firewall.IncomingCrankCallEntity;
import com.yf.smart.weloopx.core.model.net.FireWallApi;
import com.yf.smart.weloopx.core.model.net.http.ResponseCallback;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordResult;
import com.yf.smart.weloopx.core.model.net.result.HarassRecordsResult;
import com.yf.smart.weloopx.core.model.net.result.ServerResult;
import com.yf.smart.weloopx.core.model.storage.db.dao.firewall.BlackListDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.firewall.CallSwitchDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.CrankCallDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.firewall.RecordDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.firewall.VersionDao;
import com.yf.smart.weloopx.core.model.storage.db.dao.firewall.WhiteListDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 智能防火墙相关Model
 */
public class FireWallModelImpl extends HarassModel {

    private static final String TAG = "FireWallModelImpl";
    /**
     * All DAOs are created together in init and stay null before it; most wrappers below test them
     * for null instead of failing.
     */
    private CrankCallDao crankCallDao;
    private CallSwitchDao switchDao;
    private RecordDao recordDao;
    private BlackListDao blackListDao;
    private WhiteListDao whiteListDao;
    private VersionDao versionDao;
    private Context context;
    /**
     * Supplies the auth token for server sync; while it is unset or its token is empty,
     * downloadHarassFile and uploadCrankCallRecords2 skip the network call.
     */
    private UserManager listener;


    @Override
    public void init(Context context) {
        this.context = context;
        crankCallDao = new CrankCallDao(context);
        switchDao = new CallSwitchDao(context);
        recordDao = new RecordDao(context);
        blackListDao = new BlackListDao(context);
        versionDao = new VersionDao(context);
        whiteListDao = new WhiteListDao(context);


    }

    @Override
    public void setListener(UserManager listener) {
        this.listener = listener;
    }

    @Override
    public void updateSignState(boolean state, IncomingCallRecordEntity record) {
        // 标记为已处理并设置标记状态
        record.setIsHandle(1);
        // The sign state is stored as 1 for marked and 0 for not, and the record is written back
        // at once; unlike most wrappers this calls recordDao directly, so it needs init to have
        // run.
        record.setSignState(state ? 1 : 0);
        recordDao.update(record);
    }

    @Override
    public List<IncomingCallRecordEntity> getIncomingRecords() {
        if (recordDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return recordDao.getAll();
    }


    @Override
    public void deleteIncomingRecord(IncomingCallRecordEntity entity) {
        if (recordDao == null) {
            return;
        }
        recordDao.delete(entity);
    }

    @Override
    public void replaceIncomingRecord(IncomingCallRecordEntity entity) {
        if (recordDao == null) {
            return;
        }
        recordDao.replace(entity);
    }


    @Override
    public void saveCrankCall(IncomingCrankCallEntity entity) {
        if (crankCallDao == null) {
            return;
        }
        crankCallDao.insertCrankCall(entity);
    }

    @Override
    public void deleteCrankCall(String number) {
        if (crankCallDao == null) {
            return;
        }
        crankCallDao.deleteCrankCall(number);
    }

    @Override
    public List<IncomingCallSwitchEntity> getCallSwitches() {
        if (switchDao == null) {
            // Without a DAO, four freshly constructed default entities are returned, so callers
            // still receive a full set of switch rows.
            List<IncomingCallSwitchEntity> switches = new ArrayList<>(4);
            for (int i = 0; i < 4; i++) {
                switches.add(new IncomingCallSwitchEntity());
            }
            return switches;
        }
        return switchDao.getAll();
    }

    @Override
    public List<IncomingCrankCallEntity> getCrankCalls() {
        if (crankCallDao == null) {
            return new ArrayList<IncomingCrankCallEntity>(0);
        }
        return crankCallDao.getManualCrankCalls();
    }

    @Override
    public List<IncomingCallRecordEntity> getSpamRecords() {
        if (recordDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return recordDao.getSpam();
    }

    @Override
    public boolean isSwitchEnabled(int type) {
        if (switchDao == null) {
            return false;
        }
        // Returns false when the DAO is missing, so no call type counts as blocked before init.
        return switchDao.isEnabled(type);
    }

    @Override
    public void updateSwitch(int type, int enabled) {
        if (switchDao == null) {
            return;
        }
        switchDao.updateSwitch(type, enabled);
    }


    @Override
    public void updateConnectedState(int state) {
        // The record to update is found by the number and time of the most recent incoming call,
        // as saved in preferences by the two setters below.
        final String number = getLastIncomingPhoneNum();
        final String timeMills = getLastIncomingTime();
        Logger.debug(TAG, " updateIncomingCallConnectedState() state = "
                + state + ", timeMills = "
                + timeMills + ", phoneNum = " + number
        );
        // The update is skipped if either key is empty, for example when no incoming call was
        // saved or an earlier state change already consumed the keys.
        if (!TextUtils.isEmpty(number) && !TextUtils.isEmpty(timeMills)) {
            boolean isUpdateSuccess = recordDao.updateConnectedState(number, state, timeMills);
            Logger.info(TAG, " isUpdateSuccess = " + isUpdateSuccess);
        }
        // Both keys are cleared whether or not the update happened, so a later state change cannot
        // be applied to the same record again.
        setLastIncomingPhoneNum("");
        setLastIncomingTime("");
    }


    // 保存来电记录
    @Override
    public void insertIncomingRecord(final IncomingCallRecordEntity record) {
        if (recordDao == null) {
            return;
        }
        recordDao.insert(record);
    }

    /**
     * KEY_LAST_INCOMING_PHONE_NUM：保存最近一次来电号码
     */
    @Override
    public void setLastIncomingPhoneNum(String number) {
        // updateConnectedState reads this key back and resets it to an empty string after use.
        GattApp.getInstance().getPrefs().putString("KEY_LAST_INCOMING_PHONE_NUM", number);
    }

    public String getLastIncomingPhoneNum() {
        // Returns an empty string when nothing has been stored, which updateConnectedState treats
        // as no pending call.
        return GattApp.getInstance()
                .getPrefs()
                .getString("KEY_LAST_INCOMING_PHONE_NUM", "");
    }

    /**
     * KEY_LAST_INCOMING_TIME：保存最近一次来电时间
     */
    @Override
    public void setLastIncomingTime(String timeMills) {
        GattApp.getInstance().getPrefs().putString("KEY_LAST_INCOMING_TIME", timeMills);
    }

    public String getLastIncomingTime() {
        // Returns an empty string when nothing has been stored; the value is the string passed to
        // setLastIncomingTime, unparsed.
        return GattApp.getInstance()
                .getPrefs()
                .getString("KEY_LAST_INCOMING_TIME", "");
    }


    @Override
    public List<IncomingCallRecordEntity> getBlackList() {
        if (blackListDao == null) {
            return new ArrayList<IncomingCallRecordEntity>(0);
        }
        return blackListDao.getAll();
    }


    @Override
    public void saveBlackListRecord(IncomingCallRecordEntity record) {
        // The entity is logged even when the DAO is missing and nothing is saved.
        Logger.debug(TAG, " saveIncomingCallBlackListRecord Will save black list , entity = " + record);
        if (blackListDao == null) {
            return;
        }
        blackListDao.insert(record);
    }

    @Override
    public void removeBlackListNumber(String number) {
        if (blackListDao == null) {
            return;
        }
        blackListDao.remove(number);
    }

    @Override
    public boolean isBlackListed(String number) {
        // Returns false before init, so no number counts as blacklisted.
        if (blackListDao == null) {
            return false;
        }
        return blackListDao.contains(number);
    }

    /**
     * 保存白名单
     */
    @Override
    public void saveWhiteListRecord(IncomingCallRecordEntity IncomingCallRecordEntity) {
        if (whiteListDao == null) {
            return;
        }
        whiteListDao.insert(IncomingCallRecordEntity);
    }

    /**
     * 移除白名单
     */
    @Override
    public void removeWhiteListNumber(final String number) {
        if (whiteListDao == null) {
            return;
        }
        whiteListDao.remove(number);
    }

    /**
     * 判断这个号码是不是白名单
     */
    @Override
    public boolean isWhiteListed(String number) {
        if (whiteListDao == null) {
            // A missing DAO is logged as a warning and the number is treated as not whitelisted.
            Logger.warn(TAG, "白名单数据库异常 ： " + whiteListDao);
            return false;
        } else {
            return whiteListDao.contains(number);
        }
    }

    /**
     * 通过第三方接口查询来电号码是否为骚扰电话
     */
    @Override
    public void checkIncomingCall(String number, final String requestId, final IncomingCallRecordEntity record,
                                  final QueryCallback
                                          callback) {
        log(" -----> start invokeOpenQueryInterface()");
        // The result arrives asynchronously through callback, and the call record is inserted on
        // every path: success with no tag, success with a tag, and failure.
        FireWallApi.queryNumber(number, new ResponseCallback<IncomingCrankCallEntity>() {
            @Override
            public void onSuccess(IncomingCrankCallEntity data) {
                String tag = data.getTag();
                // An empty tag means the service reported a normal number: the record is marked
                // with sign state 0, the callback gets type 0, code 0 and a true final flag, and
                // the call is not ended.
                if (TextUtils.isEmpty(tag)) {
                    updateSignState(false, record);
                    callback.onCheckResult(number, requestId, 0, (byte) 0, "", true);
                    log("该号码通过第三方接口查询显示为正常号码，不拦截");
                    HarassModel.getInstance().insertIncomingRecord(record);
                } else {
                    // For a tagged number the tag is mapped to a call type, and the service's
                    // entity is stamped with that type, source 1, upload flag 0, the number and
                    // the current time before being cached as a crank call.
                    int type = CallTypeMapper.toCallType(tag);
                    data.setType(type);
                    data.setFrom(1);
                    data.setIsUpload(0);
                    data.setNumber(number);
                    data.setDate(System.currentTimeMillis());
                    Logger.info(TAG, " Will save tag  entity =  " + data);
                    //第三方接口云查询，保存到本地
                    crankCallDao.insertCrankCall(data);
                    record.setSignType(type);
                    Logger.info(TAG, " Will save call record entity = " + record);
                    HarassModel.getInstance().insertIncomingRecord(record);
                    // The switch for the mapped type decides blocking: when it is enabled the
                    // record gets sign state 1, the callback gets code 14 and the call is ended;
                    // otherwise the record gets sign state 0 and the callback gets code 13.
                    boolean isBlocked = switchDao.isEnabled(type);
                    updateSignState(isBlocked, record);
                    if (isBlocked) {
                        callback.onCheckResult(number, requestId, type, (byte) 14, "posted", false);
                        TelephonyUtil.endCall();
                        log("该号码通过第三方接口查询显示为有问题电话，并拦截");
                    } else {
                        callback.onCheckResult(number, requestId, type, (byte) 13, "posted", false);
                        log("该号码通过第三方接口查询显示为有问题电话，但不拦截");
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                log(message);
                // A failed lookup is handled like a normal number, with type 0, code 0 and a true
                // flag; nothing is blocked and the record is still saved, but its sign state is
                // not updated here.
                callback.onCheckResult(number, requestId, 0, (byte) 0, "", true);
                HarassModel.getInstance().insertIncomingRecord(record);
            }
        });
    }


    /**
     * 从服务器端下载最新的骚扰库
     */
    @Override
    public void downloadHarassFile() {
        Logger.info(TAG, " Get server harass file ");
        // Needs a listener holding a non-empty token; otherwise the method only logs.
        if (listener != null && !listener.isTokenEmpty()) {
            FireWallApi.fetchHarassRecords(listener.getToken(), new ResponseCallback<HarassRecordResult>
                    () {
                @Override
                public void onSuccess(HarassRecordResult data) {


                    int currentVersion = versionDao.getVersion();
                    String url = data.getDataList().getUrl();
                    String fileName = data.getDataList().getFileName();
                    int version = data.getDataList().getVersion();
                    Logger.info(TAG, " onSuccess() fileName = " + fileName
                            + ", serverVersion = " + version
                            + ", currentVersion = " + currentVersion + ", url = "
                            + url
                    );
                    // Downloads only when the server gives a URL and a strictly newer version; for
                    // example, local 3 and server 4 downloads, while server 3 or an empty URL is
                    // skipped.
                    if (!TextUtils.isEmpty(url) && (currentVersion < version)) {
                        // The version is saved only after the downloaded records are stored, so a
                        // failed download is fetched again for the same server version.
                        String dbPath = context.getDatabasePath("root.db").getAbsolutePath();
                        // The file is written beside root.db: cutting the database path at its
                        // last slash turns a path ending in /databases/root.db into the directory
                        // ending in /databases.
                        final String rootPath = dbPath.substring(0, dbPath.lastIndexOf("/"));
                        log(" Download file url = " + url + ", rootPath = " + rootPath + ", fileName = " + fileName);
                        FireWallApi.downloadFile(url, rootPath, fileName, new ResponseCallback<HarassRecordsResult>
                                () {
                            @Override
                            public void onSuccess(HarassRecordsResult data) {
                                List<IncomingCrankCallEntity> crankCalls =
                                        new ArrayList<IncomingCrankCallEntity>();

                                List<IncomingCrankCallEntity> records = data.getDataList();

                                // An empty or missing list returns before the check time, the
                                // records or the version are touched, so the next run downloads
                                // the same version again.
                                if (records == null || records.size() <= 0) {
                                    return;
                                }
                                //记录检查骚扰电话的时间---时间格式 "yyyy-MM-dd HH:mm";
                                String timeStamp =
                                        DateUtils.format("yyyy-MM-dd HH:mm");

                                // The check time is saved with minute precision, in the pattern
                                // noted above, only after the download produced records.
                                GattApp.getInstance()
                                        .getPrefs()
                                        .putString("KEY_LAST_CHECK_HARASS_VERSION_TIME",
                                                timeStamp);

                                Logger.info(TAG, " timeStamp =  " + timeStamp);
                                // Each downloaded entry gets a type mapped from its tag, as in
                                // checkIncomingCall, and the whole batch then goes to
                                // replaceCrankCalls in one call.
                                for (IncomingCrankCallEntity record : records) {
                                    int type = CallTypeMapper.toCallType(record.getTag());
                                    record.setType(type);
                                    crankCalls.add(record);
                                }
                                Logger.info(TAG, " ||--------------> Will save crank records size = " + crankCalls.size());
                                crankCallDao.replaceCrankCalls(crankCalls);
                                versionDao.setVersion(version);
                            }

                            @Override
                            public void onFailure(int errorCode, String message) {
                                log(" down Harass File fail: " + message);
                            }
                        });
                    } else {
                        Logger.info(TAG, " No need exe download harass file");
                    }
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    log(" down Harass File fail: " + message);
                }
            });
        } else {
            Logger.info(TAG, "empty token");
        }
    }


    @Override
    public synchronized void uploadCrankCallRecords2() {
        log("invoke uploadCrankCallRecords()");
        // The lock covers only reading the uploadable list and sending the request; marking the
        // records happens later on a separate thread, outside the lock.
        final List<IncomingCrankCallEntity> crankCalls = crankCallDao.getUploadableCrankCalls();
        Gson gson = GsonUtils.getGson();
        // Nothing is sent when no records are uploadable.
        if (crankCalls.size() == 0) {
            return;
        }
        // The whole list is sent as one JSON array built with the shared Gson instance.
        String jsonString = gson.toJson(crankCalls);
        Logger.info(TAG, " " + jsonString);
        if (listener != null && !listener.isTokenEmpty()) {
            FireWallApi.uploadCrankCallRecords(listener.getToken(), jsonString, new ResponseCallback<ServerResult>() {
                @Override
                public void onSuccess(ServerResult data) {
                    // 更新数据
                    new Thread() {
                        @Override
                        public void run() {
                            log("上传骚扰记录成功");
                            crankCallDao.markUploaded(crankCalls, 1);
                        }
                    }
                            .start();
                }

                @Override
                public void onFailure(int errorCode, String message) {
                    log("上传骚扰记录失败");
                }
            });
        } else {
            Logger.warn(TAG, "cancel upload crank, empty token");
        }
    }

    @Override
    public IncomingCrankCallEntity findCrankCall(final String number) {
        if (crankCallDao == null) {
            // Returns a new empty entity rather than null when the DAO is missing.
            return new IncomingCrankCallEntity();
        }
        return crankCallDao.getCrankCallByNumber(number);
    }


    private void log(String msg) {
        // Messages from the lookup and sync paths are written at verbose level with a leading
        // space.
        Logger.verbose(TAG, " " + msg);
    }


}
