/*
 * Exercises LadderStageManager against FissionServer. Each test starts a new process state,
 * initialises the SDK as app-1, registers device dev-1, then works on its own ladder. Results
 * arrive through ResultCallback, and outcome turns them into one value so that success lists and
 * failures can be asserted alike. The cache file PATH plus the ladder id holds, under KEY, the
 * packet the manager saved, and cached() parses it back.
 */
package app.ladder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static testing.Fission.get;

import android.app.Application;

import com.richox.sdk.mission.ResultCallback;
import com.richox.sdk.mission.bean.StageItem;
import com.richox.sdk.mission.bean.WithdrawInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import app.sdk.core.SdkCore;
import app.sdk.internal.impl.model.StageInfo;
import app.sdk.util.LocalCache;
import standin.FissionServer;
import testing.Fission;

@RunWith(RobolectricTestRunner.class)
public class LadderStageManagerTest {
    /**
     * These must match the file and key the manager writes, or cached() would not see what was
     * saved.
     */
    private static final String PATH = "rich_ox_stage_strategy_path_";
    private static final String KEY = "rich_ox_stage_strategy_info_key";

    private Application application;
    private LadderStageManager ladders;
    private String ladderId;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        Fission.newProcess(application);
        SdkCore.getInstance().initialize(application, "app-1", null, null);
        Fission.register(application, "dev-1");
        ladders = LadderStageManager.getInstance();
        // The stand-in server lives as long as the process: each test climbs its own ladder.
        ladderId = "ladder-" + System.nanoTime();
    }

    /** The items of a success, or "code msg" of a failure. */
    private static Object outcome(Consumer<ResultCallback<List<StageItem>>> call) throws Exception {
        // A failure becomes "code message": for example, code 1003 with "unknown packet" gives
        // "1003 unknown packet". A success with a null list gives null.
        CompletableFuture<Object> future = new CompletableFuture<>();
        call.accept(new ResultCallback<List<StageItem>>() {
            @Override
            public void onSuccess(List<StageItem> items) {
                future.complete(items);
            }

            @Override
            public void onFailed(int code, String msg) {
                future.complete(code + " " + msg);
            }
        });
        return get(future);
    }

    @SuppressWarnings("unchecked")
    private List<StageItem> query() throws Exception {
        return (List<StageItem>) outcome(cb -> ladders.queryStages(ladderId, cb));
    }

    private StageInfo cached() {
        return StageInfo.parse(LocalCache.getInstance().getString(application, PATH + ladderId, KEY));
    }

    private static WithdrawInfo withdrawal(String stageItemId, String payMark) {
        // Only the stage item id and the pay mark vary between calls. The other fields are fixed,
        // with the comment and ID card left empty.
        return new WithdrawInfo(stageItemId, 2, payMark, "", "Li Lei", "", "13800000000", "wechat");
    }

    @Test
    public void queryStagesFetchesThenServesTheCacheUntilThePacketChanges() throws Exception {
        List<StageItem> items = query();
        assertEquals(FissionServer.PACKETS_PER_LADDER, items.size());
        assertEquals(ladderId + "_1", items.get(0).getId());
        assertEquals(ladderId, cached().id);

        // Unchanged on the server: the cached items come back.
        StageInfo local = cached();
        // The value 42 tells the two paths apart: the next query returns 42 if it was served from
        // the cache and 0 if it was fetched again.
        local.items.get(0).setPercent(42);
        ladders.saveStageInfo(local);
        assertEquals(42, query().get(0).getPercent(), 0);

        // A mission changes the packet on the server: it is fetched and saved again.
        String checksum = cached().checksum;
        outcome(cb -> ladders.submitMission(ladderId, ladderId + "_2", "m1", -1, cb));
        items = query();
        // Item _1 is back to 0 because the fetched packet replaced the edited cache, and item _2
        // now holds one MISSION_STEP.
        assertEquals(0, items.get(0).getPercent(), 0);
        assertEquals(FissionServer.MISSION_STEP, items.get(1).getPercent(), 0);
        assertNotEquals(checksum, cached().checksum);
    }

    @Test
    public void submitMissionWritesTheServersPercentIntoTheCache() throws Exception {
        // With no packet cached yet, the server's success still reaches the caller.
        assertNull(outcome(cb -> ladders.submitMission(ladderId, ladderId + "_3", "m0", -1, cb)));
        query();
        // The expected value is 25 from this call plus one MISSION_STEP from the next call, which
        // passes -1. Both the returned list and the cache must show that sum.
        outcome(cb -> ladders.submitMission(ladderId, ladderId + "_1", "m1", 25, cb));
        Object items = outcome(cb -> ladders.submitMission(ladderId, ladderId + "_1", "m2", -1, cb));
        assertEquals(25 + FissionServer.MISSION_STEP, ((List<StageItem>) items).get(0).getPercent(), 0);
        assertEquals(25 + FissionServer.MISSION_STEP, cached().items.get(0).getPercent(), 0);

        assertEquals("-1 some params should not be empty",
                outcome(cb -> ladders.submitMission(ladderId, ladderId + "_1", "", 5, cb)));
        assertEquals("1003 unknown packet", outcome(cb -> ladders.submitMission(ladderId, "nope", "m3", 5, cb)));
    }

    @Test
    public void withdrawMarksTheItemInTheCache() throws Exception {
        assertNull(outcome(cb -> ladders.withdraw(ladderId, withdrawal(ladderId + "_3", "alipay"), cb)));
        query();
        Object items = outcome(cb -> ladders.withdraw(ladderId, withdrawal(ladderId + "_2", "alipay"), cb));
        // Index 1 is item _2. Item _1 at index 0 keeps status 0, so only the withdrawn item
        // changes.
        assertEquals(100, ((List<StageItem>) items).get(1).getWithdrawStatus());
        assertEquals(100, cached().items.get(1).getWithdrawStatus());
        assertEquals(0, cached().items.get(0).getWithdrawStatus());

        assertEquals("1003 unknown packet", outcome(cb -> ladders.withdraw(ladderId, withdrawal("nope", "alipay"), cb)));
        // An empty stage item id and an empty pay mark each fail the same way, as does an empty
        // ladder id below.
        for (WithdrawInfo missing : new WithdrawInfo[]{withdrawal("", "alipay"), withdrawal(ladderId + "_2", "")}) {
            assertEquals("-1 some params should not be empty", outcome(cb -> ladders.withdraw(ladderId, missing, cb)));
        }
        assertEquals("-1 some params should not be empty",
                outcome(cb -> ladders.withdraw("", withdrawal(ladderId + "_2", "alipay"), cb)));
    }

    @Test
    public void unreadableRepliesAndNoServerFail() throws Exception {
        // The internal callbacks are given replies directly, and the raw ResultCallback cast lets
        // the list-typed test callback be passed to them. Three replies are tried: {"code":0} has
        // no packet, <html> is not JSON, and the third is empty. Each ends in the same parse
        // error.
        assertEquals("-1 Parse info error", outcome(cb -> new MissionSubmitCallback(ladders, (ResultCallback) cb)
                .onSuccess("{\"code\":0}")));
        assertEquals("-1 Parse info error", outcome(cb -> new WithdrawCallback(ladders, (ResultCallback) cb)
                .onSuccess("<html>")));
        assertEquals("-1 Parse info error", outcome(cb -> new ChangedCheckCallback(ladders, (ResultCallback) cb)
                .onSuccess("")));

        // With the server stopped, the query fails with code -1. The finally block restarts the
        // process state, so the server is back even if the assertion fails.
        FissionServer.stop();
        try {
            assertEquals("-1 Network err", outcome(cb -> ladders.queryStages(ladderId, cb)));
        } finally {
            Fission.newProcess(application);
        }
    }

    @Test
    public void oneStrategyPerLadder() {
        // getStrategy keeps one object per ladder id: the same id returns the same instance, and
        // another id returns a different one.
        assertSame(ladders.getStrategy("a"), ladders.getStrategy("a"));
        assertNotSame(ladders.getStrategy("a"), ladders.getStrategy("b"));
    }
}
