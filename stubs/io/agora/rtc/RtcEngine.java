// Stand-in for Agora RTC's engine (camera, renderer and media server; none can be had here).
// Engines in one process that join the same channel see each other: the joiner gets
// onJoinChannelSuccess, then each side gets onFirstRemoteVideoDecoded for the other; every member
// gets onRtcStats every 2 s (users = members, itself included); leaving gives the others
// onUserOffline. As in the real SDK, callbacks come on the engine's own thread.
package io.agora.rtc;

import android.content.Context;
import android.util.Log;
import android.view.SurfaceView;

import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RtcEngine {
    private static final int ERR_INVALID_ARGUMENT = 2, ERR_JOIN_CHANNEL_REJECTED = 17;
    private static final int CONNECTION_STATE_DISCONNECTED = 1, CONNECTION_STATE_CONNECTED = 3;
    private static final int CONNECTION_CHANGED_JOIN_SUCCESS = 1, CONNECTION_CHANGED_LEAVE_CHANNEL = 5;
    private static final int USER_OFFLINE_QUIT = 0;
    private static final ScheduledExecutorService EVENTS = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "rtc-engine-events");
        thread.setDaemon(true);
        return thread;
    });
    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Random UIDS = new Random();

    private final IRtcEngineEventHandler handler;
    private VideoEncoderConfiguration.VideoDimensions dimensions = VideoEncoderConfiguration.VD_640x360;
    private String channel;
    private int uid;
    private long joinedAtNanos;
    private ScheduledFuture<?> stats;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    /**
     * The context and appId are ignored, so no app id is checked here.
     */
    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        return new RtcEngine(handler);
    }

    /**
     * The real SDK keeps one engine per process and this releases it. Here each user of a run has
     * an engine of its own, and one that has left its channel holds nothing: nothing to release.
     */
    public static void destroy() {
    }

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    /**
     * These switches return success and change nothing, since no media is captured or sent.
     */
    public int enableVideo() {
        return 0;
    }

    public int disableVideo() {
        return 0;
    }

    public int enableAudio() {
        return 0;
    }

    public int disableAudio() {
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        return 0;
    }

    public int switchCamera() {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        synchronized (RtcEngine.class) {
            dimensions = configuration.dimensions;
        }
        return 0;
    }

    /**
     * Canvases are ignored: no video is ever drawn into their views, and onFirstRemoteVideoFrame
     * is never fired.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * The token and optionalInfo are ignored.
     */
    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        synchronized (RtcEngine.class) {
            if (channelName == null || channelName.isEmpty()) return -ERR_INVALID_ARGUMENT;
            if (channel != null) return -ERR_JOIN_CHANNEL_REJECTED;
            channel = channelName;
            uid = optionalUid != 0 ? optionalUid : 1 + UIDS.nextInt(Integer.MAX_VALUE - 1);
            joinedAtNanos = System.nanoTime();
            int myUid = uid;
            post(() -> {
                handler.onConnectionStateChanged(CONNECTION_STATE_CONNECTED, CONNECTION_CHANGED_JOIN_SUCCESS);
                // Elapsed is always 0 here rather than the time the join took.
                handler.onJoinChannelSuccess(channelName, myUid, 0);
            });
            List<RtcEngine> members = CHANNELS.computeIfAbsent(channelName, k -> new ArrayList<>());
            for (RtcEngine other : members) {
                meet(other, this);
                meet(this, other);
            }
            members.add(this);
            stats = EVENTS.scheduleAtFixedRate(() -> guarded(this::reportStats), 2, 2, TimeUnit.SECONDS);
        }
        return 0;
    }

    /**
     * Unlike the SDK, this engine's own handler gets no onLeaveChannel; it gets only the
     * connection state change.
     */
    public int leaveChannel() {
        synchronized (RtcEngine.class) {
            if (channel == null) return 0;
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
            stats.cancel(false);
            channel = null;
            int myUid = uid;
            for (RtcEngine other : members) {
                IRtcEngineEventHandler otherHandler = other.handler;
                post(() -> otherHandler.onUserOffline(myUid, USER_OFFLINE_QUIT));
            }
            post(() -> handler.onConnectionStateChanged(CONNECTION_STATE_DISCONNECTED, CONNECTION_CHANGED_LEAVE_CHANNEL));
        }
        return 0;
    }

    /** Tells viewer that the first video frame of sender has been decoded. */
    private static void meet(RtcEngine viewer, RtcEngine sender) {
        int senderUid = sender.uid;
        VideoEncoderConfiguration.VideoDimensions size = sender.dimensions;
        // The size is the sender's encoder setting and elapsed is 0, not a measured decode.
        post(() -> viewer.handler.onFirstRemoteVideoDecoded(senderUid, size.width, size.height, 0));
    }

    private void reportStats() {
        IRtcEngineEventHandler.RtcStats now;
        synchronized (RtcEngine.class) {
            if (channel == null) return;
            now = currentStats();
        }
        handler.onRtcStats(now);
    }

    private IRtcEngineEventHandler.RtcStats currentStats() {
        IRtcEngineEventHandler.RtcStats now = new IRtcEngineEventHandler.RtcStats();
        now.totalDuration = (int) TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - joinedAtNanos);
        now.users = CHANNELS.get(channel).size();
        return now;
    }

    private static void post(Runnable event) {
        EVENTS.execute(() -> guarded(event));
    }

    private static void guarded(Runnable event) {
        try {
            event.run();
        } catch (RuntimeException e) {
            Log.e("RtcEngine", "event handler failed", e);
        }
    }
}
