/*
 * Keeps each ladder's stage packet in a local cache and keeps it in step with the fission server.
 * queryStages either serves the cached items after a checksum check or fetches and stores a fresh
 * packet. withdraw and submitMission post a signed request and, on success, patch the cached items
 * and save them before answering. Every request reads the server URL and signing key from string
 * resources, signs its parameters with NetUtils and is sent through postSigned, and one of the
 * small ResponseCallback classes parses the reply. The singleton and the per-ladder strategy map
 * share a lock on SdkCore.class.
 */
package app.ladder;

import android.content.Context;
import android.text.TextUtils;

import app.sdk.core.NetUtils;
import app.sdk.core.SdkCore;

import app.sdk.internal.impl.util.TextHelper;
import app.sdk.internal.impl.net.RequestBuilder;
import app.sdk.internal.impl.net.ResponseCallback;
import app.sdk.util.LocalCache;
import app.sdk.internal.impl.model.MissionResult;
import app.sdk.internal.impl.model.StageInfo;

import com.richox.sdk.ROXStageStrategy;
import com.richox.sdk.mission.ResultCallback;
import com.richox.sdk.mission.bean.StageItem;
import com.richox.sdk.mission.bean.WithdrawInfo;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class LadderStageManager {
    /**
     * volatile so a thread that sees a non-null instance outside the lock also sees it fully
     * constructed, which the double-checked getInstance relies on.
     */
    public static volatile LadderStageManager instance;

    /**
     * One ROXStageStrategy per ladder id, created lazily by getStrategy.
     */
    public ConcurrentHashMap<String, ROXStageStrategy> strategies = new ConcurrentHashMap<>();

    public static LadderStageManager getInstance() {
        // The first check skips the lock once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (SdkCore.class) {
                if (instance == null) {
                    instance = new LadderStageManager();
                }
            }
        }
        return instance;
    }

    /**
     * Looks up a string resource by its name at run time, so the fission URL and key come from the
     * host app's resources. It returns null when no string of that name exists, which callers
     * reject just as they reject an empty value.
     */
    public final String getStringRes(Context context, String key) {
        int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
        // getIdentifier returns 0 when the resource does not exist
        if (resId != 0) {
            return context.getResources().getString(resId);
        }
        return null;
    }

    /**
     * Reads only the local cache, so it returns null for a ladder never fetched or whose stored
     * text StageInfo.parse turns into null.
     */
    public List<StageItem> getStageItems(String ladderId) {
        StageInfo info = loadStageInfo(ladderId);
        if (info != null) {
            return info.items;
        }
        return null;
    }

    /**
     * Fetches a ladder's full packet. Missing config or an empty ladder id fails with -1 before
     * any network call. The info is handed to the caller but not cached here, so callers that want
     * it kept call saveStageInfo themselves.
     */
    public final void fetchPacket(Context context, String ladderId, final ResultCallback<StageInfo> callback) {
        String sdkUrl = getStringRes(context, "rox_fission_url");
        String sdkKey = getStringRes(context, "rox_fission_key");
        if (TextUtils.isEmpty(sdkUrl) || TextUtils.isEmpty(sdkKey)) {
            callback.onFailed(-1, "err fission config");
            return;
        }
        if (TextUtils.isEmpty(ladderId)) {
            callback.onFailed(-1, "ladder id is empty");
            return;
        }
        // In test mode every request goes to a fixed sandbox endpoint instead of joining the path
        // to the configured URL.
        String url = SdkCore.getInstance().testMode
                ? "http://sandbox-server.example/ladder/api/v1/packet/get"
                : TextHelper.join(sdkUrl, "/ladder/api/v1/packet/get");
        HashMap<String, Object> content = new HashMap<>();
        content.put("ladder_id", ladderId);
        content.put("user_id", SdkCore.getInstance().getFissionUid());
        // The signed map, not content, is what gets posted.
        HashMap<String, Object> signed = NetUtils.signParams(context, content, sdkKey);
        postSigned(url, null, signed, new ResponseCallback() {
            @Override
            public void onFail(int code) {
                callback.onFailed(code, "Network err");
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    int status = object.optInt("code");
                    if (status == 0) {
                        // StageInfo.parse is given the whole response text, not only a data field,
                        // and a null result is reported as a parse error.
                        StageInfo info = StageInfo.parse(result);
                        if (info != null) {
                            callback.onSuccess(info);
                        } else {
                            callback.onFailed(-1, "Parse info error");
                        }
                    } else {
                        callback.onFailed(status, object.optString("msg"));
                    }

                } catch (Exception | Error e) {
                    // Malformed JSON, or any Exception or Error thrown inside the try block, is
                    // reported as -1.
                    e.printStackTrace();
                    callback.onFailed(-1, "Parse info error");
                }
            }
        });
    }

    /**
     * Synchronized like loadStageInfo, so a save and a load on this manager never interleave. The
     * packet is stored as JSON in LocalCache under a path made from the fixed prefix and info.id,
     * with one fixed key.
     */
    public final synchronized void saveStageInfo(StageInfo info) {
        Context appContext = SdkCore.getInstance().context;
        String path = TextHelper.startBuilder("rich_ox_stage_strategy_path_").append(info.id).toString();
        String key = "rich_ox_stage_strategy_info_key";
        String json = info.toJson();
        LocalCache.getInstance().putString(appContext, path, key, json);
    }

    /**
     * Without a cached packet, it fetches, saves and returns the items. With one, it asks the
     * server whether the cached checksum is still current: if it has changed, it re-fetches and
     * saves through StageRefreshCallback; if not, it answers from the cache. A failure at any step
     * reaches the caller with the same code and message.
     */
    public void queryStages(final String ladderId, final ResultCallback<List<StageItem>> callback) {

        final Context appContext = SdkCore.getInstance().context;
        StageInfo info = loadStageInfo(ladderId);
        if (info == null) {
            fetchPacket(appContext, ladderId, new ResultCallback<StageInfo>() {
                @Override
                public void onFailed(int errCode, String msg) {
                    callback.onFailed(errCode, msg);
                }


                @Override
                public void onSuccess(StageInfo result) {
                    saveStageInfo(result);
                    callback.onSuccess(result.items);
                }
            });
        } else {
            // The checksum stored with the cached packet is what the server compares against.
            String checksum = info.checksum;
            ResultCallback<Boolean> checkCallback = new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean changed) {
                    if (changed) {
                        fetchPacket(appContext, ladderId, new StageRefreshCallback(LadderStageManager.this, callback));
                    } else {
                        // Reloads from the cache instead of reusing info, so the items reflect
                        // what is stored when the answer arrives.
                        callback.onSuccess(getStageItems(ladderId));
                    }
                }

                @Override
                public void onFailed(int errCode, String msg) {
                    callback.onFailed(errCode, msg);
                }
            };
            String sdkUrl = getStringRes(appContext, "rox_fission_url");
            String sdkKey = getStringRes(appContext, "rox_fission_key");
            // Validation failures go through checkCallback, which forwards them unchanged, so
            // every failure path ends in callback.onFailed.
            if (TextUtils.isEmpty(sdkUrl) || TextUtils.isEmpty(sdkKey)) {
                checkCallback.onFailed(-1, "err fission config");
                return;
            }
            // An empty stored checksum fails here with -1 instead of triggering a fresh fetch.
            if (TextUtils.isEmpty(ladderId) || TextUtils.isEmpty(checksum)) {
                checkCallback.onFailed(-1, "ladder id or checksum is empty");
                return;
            }
            String url = SdkCore.getInstance().testMode
                    ? "http://sandbox-server.example/ladder/api/v1/packet/check"
                    : TextHelper.join(sdkUrl, "/ladder/api/v1/packet/check");
            HashMap<String, Object> content = new HashMap<>();
            content.put("ladder_id", ladderId);
            content.put("checksum", checksum);
            HashMap<String, Object> signed = NetUtils.signParams(appContext, content, sdkKey);
            // ChangedCheckCallback receives this manager but keeps only checkCallback.
            postSigned(url, null, signed, new ChangedCheckCallback(this, checkCallback));
        }
    }


    /**
     * After the server confirms the withdrawal, the matching cached item is updated and the whole
     * list is saved before the caller receives it. With no packet cached for the ladder, the caller
     * receives null.
     */
    public void withdraw(final String ladderId, final WithdrawInfo info, final ResultCallback<List<StageItem>> callback) {
        final Context appContext = SdkCore.getInstance().context;
        ResultCallback<String> withdrawCallback = new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {

                // The cache is reloaded after the server answers, so the patch applies to whatever
                // is stored at that moment.
                StageInfo stageInfo = getStageInfo(LadderStageManager.this, ladderId);
                if (stageInfo == null) {
                    callback.onSuccess(null);
                    return;
                }
                List<StageItem> items = stageInfo.items;
                String stageId = info.getStageItemId();
                // Every item whose id equals the withdrawn stage id gets status 100; with no
                // match, the list is still saved and returned unchanged.
                for (StageItem item : items) {
                    if (stageId.equals(item.getId())) {
                        item.setWithdrawStatus(100);
                    }
                }
                // Saving before answering means a later query answered from the cache shows the
                // new status.
                saveStageInfo(stageInfo);
                callback.onSuccess(items);
            }

            @Override
            public void onFailed(int errCode, String msg) {
                callback.onFailed(errCode, msg);
            }
        };
        String sdkUrl = getStringRes(appContext, "rox_fission_url");
        String sdkKey = getStringRes(appContext, "rox_fission_key");
        if (TextUtils.isEmpty(sdkUrl) || TextUtils.isEmpty(sdkKey)) {
            withdrawCallback.onFailed(-1, "err fission config");
            return;
        }
        // The stage item id and pay mark are required; the optional fields below are sent only
        // when non-empty, so an empty value is never posted.
        if (TextUtils.isEmpty(ladderId) || TextUtils.isEmpty(info.getStageItemId()) || TextUtils.isEmpty(info.getPayMark())) {
            withdrawCallback.onFailed(-1, "some params should not be empty");
            return;
        }
        String url = SdkCore.getInstance().testMode
                ? "http://sandbox-server.example/withdraw/api/v1/ladder_withdraw"
                : TextHelper.join(sdkUrl, "/withdraw/api/v1/ladder_withdraw");
        HashMap<String, Object> content = new HashMap<>();
        content.put("user_id", SdkCore.getInstance().getFissionUid());
        content.put("ladder_id", ladderId);
        content.put("packet_id", info.getStageItemId());
        // The grade is sent as its decimal text, e.g. 3 becomes "3".
        content.put("user_degree", info.getGrade() + "");
        content.put("pay_remark", info.getPayMark());
        if (!TextUtils.isEmpty(info.getComment())) {
            content.put("comment", info.getComment());
        }
        if (!TextUtils.isEmpty(info.getUserName())) {
            content.put("real_name", info.getUserName());
        }

        if (!TextUtils.isEmpty(info.getUserIDCard())) {
            content.put("id_card", info.getUserIDCard());
        }

        if (!TextUtils.isEmpty(info.getPhoneNumber())) {
            content.put("phone_no", info.getPhoneNumber());
        }

        if (!TextUtils.isEmpty(info.getWithdrawChannel())) {
            content.put("withdraw_channel", info.getWithdrawChannel());
        }
        HashMap<String, Object> signed = NetUtils.signParams(appContext, content, sdkKey);
        postSigned(url, null, signed, new WithdrawCallback(this, withdrawCallback));

    }

    /**
     * Passing -1 for bonus leaves "bonus" out of the request. On success, the server's percent is
     * written into the cached item whose id matches packetId. With no packet cached for the
     * ladder, the caller receives null.
     */
    public void submitMission(final String ladderId, final String packetId,
                              String missionId, double bonus, final ResultCallback<List<StageItem>> callback) {
        final Context appContext = SdkCore.getInstance().context;
        ResultCallback<MissionResult> submitCallback = new ResultCallback<MissionResult>() {
            @Override
            public void onSuccess(MissionResult result) {
                // MissionSubmitCallback passes only non-null results, so this branch is not
                // reached through it.
                if (result == null) {
                    return;
                }
                StageInfo stageInfo = getStageInfo(LadderStageManager.this, ladderId);
                if (stageInfo == null) {
                    callback.onSuccess(null);
                    return;
                }

                List<StageItem> items = stageInfo.items;
                for (StageItem item : items) {
                    // Only the percent of items matching packetId changes; the others are saved as
                    // they were.
                    if (packetId.equals(item.getId())) {

                        item.setPercent(result.percent);
                    }
                }
                saveStageInfo(stageInfo);
                callback.onSuccess(items);
            }


            @Override
            public void onFailed(int errCode, String msg) {
                callback.onFailed(errCode, msg);
            }
        };
        String sdkUrl = getStringRes(appContext, "rox_fission_url");
        String sdkKey = getStringRes(appContext, "rox_fission_key");
        if (TextUtils.isEmpty(sdkUrl) || TextUtils.isEmpty(sdkKey)) {
            submitCallback.onFailed(-1, "err fission config");
            return;
        }
        if (TextUtils.isEmpty(ladderId) || TextUtils.isEmpty(packetId) || TextUtils.isEmpty(missionId)) {
            submitCallback.onFailed(-1, "some params should not be empty");
            return;
        }
        String url = SdkCore.getInstance().testMode
                ? "http://sandbox-server.example/ladder/api/v1/mission/submit"
                : TextHelper.join(sdkUrl, "/ladder/api/v1/mission/submit");
        HashMap<String, Object> content = new HashMap<>();
        content.put("user_id", SdkCore.getInstance().getFissionUid());
        content.put("ladder_id", ladderId);
        content.put("packet_id", packetId);
        content.put("mission_id", missionId);
        // bonus is compared exactly against -1; any other value, e.g. 0.5, is sent as the string
        // "0.5".
        if (bonus != -1) {
            content.put("bonus", bonus + "");
        }
        HashMap<String, Object> signed = NetUtils.signParams(appContext, content, sdkKey);
        postSigned(url, null, signed, new MissionSubmitCallback(this, submitCallback));
    }

    /**
     * Headers are null at every call in this class. RequestBuilder builds the request from the URL
     * and signed parameters, and NetUtils.execute delivers the reply to cb.
     */
    public final void postSigned(String url, HashMap<String, String> header,
                                 HashMap<String, Object> signed, ResponseCallback cb) {
        NetUtils.execute(RequestBuilder.build(url, header, signed), header, cb);
    }

    /**
     * Reads the JSON stored for the ladder and parses it. The path here is the fixed prefix joined
     * with ladderId through TextHelper.join, while saveStageInfo builds its path from info.id.
     */
    public final synchronized StageInfo loadStageInfo(String ladderId) {
        Context appContext = SdkCore.getInstance().context;
        String path = TextHelper.join("rich_ox_stage_strategy_path_", ladderId);
        String key = "rich_ox_stage_strategy_info_key";
        String content = LocalCache.getInstance().getString(appContext, path, key);
        return StageInfo.parse(content);
    }

    /**
     * Static helper used from the anonymous callbacks; it delegates to loadStageInfo on the given
     * manager.
     */
    public static StageInfo getStageInfo(LadderStageManager manager, String ladderId) {
        return manager.loadStageInfo(ladderId);
    }

    /**
     * Reads without locking when the ladder already has a strategy. Otherwise the check repeats
     * under the SdkCore.class lock, so if two callers ask for a new id "a" at once, one creates
     * the strategy and the other finds and returns that same object.
     */
    public ROXStageStrategy getStrategy(String ladderId) {
        if (strategies.containsKey(ladderId)) {
            return strategies.get(ladderId);
        }
        synchronized (SdkCore.class) {
            if (!strategies.containsKey(ladderId)) {
                strategies.put(ladderId, new ROXStageStrategy(ladderId));
            }
            return strategies.get(ladderId);
        }
    }
}
