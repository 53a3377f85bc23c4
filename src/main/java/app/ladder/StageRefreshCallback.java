/*
 * queryStages uses this after the server reports a changed checksum. The fresh packet from
 * fetchPacket is saved through the manager before its items reach the caller, and a failed fetch
 * passes on the same code and message.
 */
package app.ladder;

import com.richox.sdk.mission.ResultCallback;
import com.richox.sdk.mission.bean.StageItem;

import java.util.List;

import app.sdk.internal.impl.model.StageInfo;

// Stores a re-fetched packet and passes its items to the waiting caller.
public class StageRefreshCallback implements ResultCallback<StageInfo> {
    public final LadderStageManager manager;
    public final ResultCallback<List<StageItem>> callback;

    public StageRefreshCallback(LadderStageManager manager, ResultCallback<List<StageItem>> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onFailed(int errCode, String msg) {
        callback.onFailed(errCode, msg);
    }


    @Override
    public void onSuccess(StageInfo result) {
        manager.saveStageInfo(result);
        callback.onSuccess(result.items);
    }
}
