/*
 * Plays an on-demand playlist through ExoPlayer and reports its state, progress and notifications
 * to the rest of the player framework. startStreaming picks a URL: the high-quality one when there
 * is no low-quality URL or the device is on Wi-Fi or LAN. It builds a data source from the URL
 * scheme (http through OkHttp limited to HTTP/1.1, file, or content) and an HLS or progressive
 * media source, then prepares the main player on the main looper. With gapless playback on, a
 * second player prepares the next item paused, and startStreaming swaps the two players and their
 * listeners once that player is ready. exoPlayerEventListener turns state changes of the active
 * player into PlayerState events, listener calls, notifications, the start-position seek and
 * auto-advance. The flags stopping, starting, paused and prepared are shared between these paths
 * and decide what isPlaying, getDuration and getPosition report.
 */
package com.renvolia.framework.player;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.audio.MediaCodecAudioRenderer;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.renvolia.framework.R;
import com.renvolia.framework.model.MetaData;
import com.renvolia.framework.player.StreamingApplication.PlayerState;
import com.renvolia.framework.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;

/**
 * Registers this instance with the main player as metadata, event and analytics listener. The
 * metadata and timeline callbacks here are empty; state handling lives in the two listener fields
 * further down.
 */
public class OnDemandServiceBinderExo extends OnDemandServiceBinder implements MetadataOutput, Player.EventListener,
		AnalyticsListener {

	private static final String TAG = "OnDemandServiceBdrExo";

	public static boolean useOkHttpIcyDataSource = true;
	/**
	 * Static, so every binder in the process shares this list.
	 */
	private static ArrayList<Interceptor> streamInterceptors = new ArrayList<Interceptor>();
	/**
	 * Null is ignored, so the list never holds null entries; duplicates are kept, because
	 * ArrayList.add does not check for them.
	 */
	public static void addStreamInterceptor(Interceptor interceptor) {
		if (interceptor == null)
			return;
		streamInterceptors.add(interceptor);
	}

	/**
	 * The player that is heard. The gapless swap in startStreaming exchanges it with
	 * exoPlayerPending, so this field does not always point at the player the constructor built.
	 */
	private SimpleExoPlayer exoPlayer;
	/**
	 * Prepares the next playlist item silently with playWhenReady false. previous and
	 * setCurrentPlaylistIdx stop it because it was prepared relative to the old index.
	 */
	private SimpleExoPlayer exoPlayerPending;
	private MediaCodecAudioRenderer audioRenderer;
	private MediaCodecAudioRenderer audioRendererPending;
	private HLSOnDemandEventHandler hlsEventHandler;
	/**
	 * Keeps the current pitch and replaces only the speed. For example, speed 1.5 with pitch 1.0
	 * plays faster at the same pitch. Before a player exists the call does nothing.
	 */
	public void setPlaybackSpeed(float speed) {
		if (exoPlayer == null)
			return;
		PlaybackParameters params = exoPlayer.getPlaybackParameters();
		exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, params.pitch));
	}
	/**
	 * Set by stopStreaming and cleared by the next state callback or error on the active player.
	 * While it is true, isPlaying reports false even if the player is still buffering.
	 */
	private boolean stopping = false;
	/**
	 * True from the buffering path of startStreaming until the first state callback. It makes
	 * isPlaying report true while the worker thread is still building the source, before prepare
	 * has run.
	 */
	private boolean starting = false;
	protected String userAgent = null;
	/**
	 * Exchanged with streamer during the gapless swap and interrupted by stopStreaming.
	 */
	protected volatile Thread streamerPending;
	protected Map<String, String> headers;
	/**
	 * Set true only when the pending player reaches STATE_READY. It is cleared by previous,
	 * setCurrentPlaylistIdx, a fresh setupPendingStream or a pending error. startStreaming takes
	 * the swap path only while it is true.
	 */
	private boolean exoPlayerPendingReady = false;
	private boolean enableGaplessPlayback = false;
	private boolean parseShoutcastMetaData = true;
	/**
	 * Holds the player volume read by the last mute or unMute, or -1 when no player existed at
	 * that call.
	 */
	private float volume = -1.0F;

	/**
	 * Falls back to the JVM's http.agent system property when no user agent was set. Every
	 * OkHttpDataSourceFactory built here receives this value.
	 */
	public String getUserAgent() {
		if (userAgent == null)
			return System.getProperty("http.agent");
		return userAgent;
	}

	@Override
	public void previous() {
		// Stops the pending player and clears readiness before moving back. The next
		// startStreaming then buffers the new item instead of swapping in the item prepared for
		// the old position.
		if (enableGaplessPlayback && exoPlayerPending != null) {
			exoPlayerPending.stop();
			exoPlayerPendingReady = false;
		}
		super.previous();
	}

	@Override
	public void setCurrentPlaylistIdx(int idx) {
		// Same reset as previous, applied for a direct jump to idx.
		if (enableGaplessPlayback && exoPlayerPending != null) {
			exoPlayerPending.stop();
			exoPlayerPendingReady = false;
		}
		super.setCurrentPlaylistIdx(idx);
	}

	public OnDemandServiceBinderExo(OnDemandService service) {
		Log.d(TAG, "OnDemandServiceBinderExo ()");
		// Adaptive track selection plus the default load control; extension renderers are allowed
		// through EXTENSION_RENDERER_MODE_ON.
		AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(service, trackSelectionFactory);
		DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(service);
		renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
		exoPlayer = new SimpleExoPlayer.Builder(service, renderersFactory).setTrackSelector(trackSelector)
				.setLoadControl(new DefaultLoadControl()).build();
		// The item is set up on a worker thread, as ExoPlayer before 2.14 allowed.
		exoPlayer.setThrowsWhenUsingWrongThread(false);
		AudioAttributes attributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA)
				.setContentType(C.CONTENT_TYPE_MUSIC).build();
		// The true flag lets ExoPlayer itself request and drop audio focus for media/music usage.
		// This class also calls tryToGetAudioFocus and giveUpAudioFocus.
		exoPlayer.setAudioAttributes(attributes, true);
		exoPlayer.addMetadataOutput(this);
		// The state-driven exoPlayerEventListener is not added here; startStreaming attaches it,
		// and the gapless swap moves it.
		exoPlayer.addListener(this);
		exoPlayer.addAnalyticsListener(this);
	}

	/**
	 * Read only when startStreaming runs, so switching it on takes effect at the next start, which
	 * also begins preparing the following item.
	 */
	public void setGaplessAudioEnable(boolean enableGaplessPlayback) {
		this.enableGaplessPlayback = enableGaplessPlayback;
	}

	/**
	 * Posts all work to the main looper. It selects the URL as startStreaming does, builds a
	 * source and prepares exoPlayerPending paused with the pending listener attached.
	 * exoPlayerPendingReady is reset after prepare and set again only when that player reaches
	 * STATE_READY. Any exception is logged and swallowed.
	 */
	public void setupPendingStream(final OnDemandItem item) {
		Log.d(TAG, "EXO setupPendingStream()");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					String mediaURL = null;
					// For example, with lqUrl set, mobile data selects lqUrl and Wi-Fi selects
					// hqUrl. With lqUrl null, hqUrl is always used.
					if (item.lqUrl == null || (item.lqUrl != null && Utils.isNetworkWiFiOrLan(appContext))) {
						Log.d(TAG, "EXO Selected high quality stream (" + item.hqUrl + ")");
						mediaURL = item.hqUrl;
					} else {
						Log.d(TAG, "EXO Selected low quality stream (" + item.lqUrl + ")");
						mediaURL = item.lqUrl;
					}
					Log.d(TAG, "EXO mediaURL (" + mediaURL + ")");
					String mimeType = item.mimeType;
					Log.d(TAG, "EXO mimeType: " + mimeType);
					DataSource.Factory dataSourceFactory = null;
					// The "http" prefix also matches https. A URL with none of the three prefixes
					// leaves the factory null at this point.
					if (mediaURL.startsWith("http"))
						dataSourceFactory = getOkHttpDataSourceFactory();
					else if (mediaURL.startsWith("file"))
						dataSourceFactory = getRawFileDataSourceFactory(mediaURL);
					else if (mediaURL.startsWith("content"))
						dataSourceFactory = getContentFileDataSourceFactory(mediaURL);
					List<Protocol> protocols = new ArrayList<>();
					protocols.add(Protocol.HTTP_1_1);
					// Derives a client from the shared okHttpClient limited to HTTP/1.1;
					// newBuilder leaves the original client's settings untouched.
					OkHttpClient client = okHttpClient.newBuilder().protocols(protocols).build();
					BaseMediaSource mediaSource = null;
					// Utils.isHLS decides from the mime type and URL. In this method HLS always
					// reads through OkHttp, replacing the scheme-based factory. Everything else
					// goes through ProgressiveMediaSource with AimExtractorsFactory.
					if (Utils.isHLS(mimeType, mediaURL)) {
						Log.d(TAG, "EXO HLS");
						DataSource.Factory tmpDsF = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
						dataSourceFactory = tmpDsF;
						Log.d(TAG, "EXO HLS");
						HlsMediaSource.Factory fac = new HlsMediaSource.Factory(dataSourceFactory);
						mediaSource = fac.createMediaSource(Uri.parse(mediaURL));
					} else {
						Log.d(TAG, "EXO Other (AAC+, MP3)");
						AimExtractorsFactory extractorsFactory = new AimExtractorsFactory();
						mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
								.createMediaSource(Uri.parse(mediaURL));
					}
					exoPlayerPending.addListener(exoPlayerPendingEventListener);
					// With playWhenReady false, the player buffers up to STATE_READY without
					// sound. The pending listener then sets exoPlayerPendingReady.
					exoPlayerPending.setPlayWhenReady(false);
					exoPlayerPending.prepare(mediaSource);
					exoPlayerPendingReady = false;
				} catch (Exception e) {
					Log.e(TAG, "Exception: " + e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Delegates with the parseShoutcastMetaData field, which starts as true.
	 */
	@Override
	public void startStreaming() {
		startStreaming(parseShoutcastMetaData);
	}

	/**
	 * Returns without action when there is no playlist, the index is past its end, or the item is
	 * null. Otherwise it updates the remote control, registers noisyAudioStreamReceiver, requests
	 * audio focus, and then either swaps in the pending player or buffers the item on a new
	 * thread.
	 */
	public void startStreaming(boolean parseMetaData) {
		Log.d(TAG, "EXO startStreaming()");
		if (playlist == null || playlistIdx >= playlist.size())
			return;
		final OnDemandItem item = playlist.get(playlistIdx);
		if (item == null)
			return;
		super.startStreaming();
		updateRemoteControlClientCompat(item.title, item.description, mDummyAlbumArt);
		appContext.registerReceiver(noisyAudioStreamReceiver, intentFilter);
		tryToGetAudioFocus();
		paused = false;
		// The swap is taken only when gapless is on and the pending player has already reached
		// STATE_READY; otherwise the item is buffered from scratch.
		if (enableGaplessPlayback && exoPlayerPendingReady) {
			Log.d(TAG, "EXO Use pending audio track");
			// Swap the already prepared pending player in as the active one
			final SimpleExoPlayer tmpExoPlayer = exoPlayer;
			final Thread tmpStreamer = streamer;
			final MediaCodecAudioRenderer tmpAudioRenderer = audioRenderer;
			exoPlayer = exoPlayerPending;
			// Listeners travel with the players. exoPlayerEventListener always watches the active
			// player, and the pending listener only ever changes exoPlayerPendingReady.
			exoPlayer.removeListener(exoPlayerPendingEventListener);
			exoPlayer.addListener(exoPlayerEventListener);
			exoPlayer.setPlayWhenReady(true);
			streamer = streamerPending;
			audioRenderer = audioRendererPending;
			// The previously active player becomes the pending one. It is paused here, and
			// setupPendingStream below re-prepares it with the item after the new current one.
			exoPlayerPending = tmpExoPlayer;
			exoPlayerPending.removeListener(exoPlayerEventListener);
			exoPlayerPending.addListener(exoPlayerPendingEventListener);
			exoPlayerPending.setPlayWhenReady(false);
			streamerPending = tmpStreamer;
			audioRendererPending = tmpAudioRenderer;
			try {
				if (enableGaplessPlayback) {
					// When there is no next item (the -1 that STATE_ENDED tests for), playlist.get
					// throws and the catch only logs it, so no pending stream is set up.
					OnDemandItem pendingOnDemandItem = playlist.get(getOnDemandNextPlaylistIdx());
					if (pendingOnDemandItem != null)
						setupPendingStream(pendingOnDemandItem);
				}
			} catch (Exception e) {
				Log.e(TAG, "EXO Exception: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "EXO Buffer normally (enableGaplessPlayback == false || exoPlayerPendingReady == false)");
			// Interrupts and drops the previous streamer thread before the new worker starts.
			if (streamer != null) {
				streamer.interrupt();
				streamer = null;
			}
			// Lets isPlaying report true until the first state callback clears it.
			starting = true;
			// Source building runs off the main thread; only prepare is posted back to the main
			// looper.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// The buffering notification is skipped when minimalNotifications is set.
						if (!minimalNotifications && notify != null) {
							notify.createNotification(12345678, notificationSmallImageId,
									notificationLargeImage, appContext.getString(R.string.notification_buffering),
									item.title, item.description, isPlaying(), paused);
						}
						String mediaURL = null;
						if (item.lqUrl == null || (item.lqUrl != null && Utils.isNetworkWiFiOrLan(appContext))) {
							Log.d(TAG, "EXO Selected high quality stream (" + item.hqUrl + ")");
							mediaURL = item.hqUrl;
						} else {
							Log.d(TAG, "EXO Selected low quality stream (" + item.lqUrl + ")");
							mediaURL = item.lqUrl;
						}
						Log.d(TAG, "EXO mediaURL (" + mediaURL + ")");
						String mimeType = item.mimeType;
						Log.d(TAG, "EXO mimeType: " + mimeType);
						MediaSource mediaSource = null;
						DataSource.Factory dataSourceFactory = null;
						List<Protocol> protocols = new ArrayList<>();
						protocols.add(Protocol.HTTP_1_1);
						OkHttpClient client = okHttpClient.newBuilder().protocols(protocols).build();
						if (mediaURL != null && Utils.isHLS(mimeType, mediaURL)) {
							Log.d(TAG, "EXO HLS");
							if (mediaURL.startsWith("http"))
								dataSourceFactory = getOkHttpDataSourceFactory();
							else if (mediaURL.startsWith("file"))
								dataSourceFactory = getRawFileDataSourceFactory(mediaURL);
							else if (mediaURL.startsWith("content"))
								dataSourceFactory = getContentFileDataSourceFactory(mediaURL);
							DataSource.Factory tmpDsF = new OkHttpDataSourceFactory(client, getUserAgent(), headers);
							if (dataSourceFactory == null)
								dataSourceFactory = tmpDsF;
							Log.d(TAG, "EXO HLS");
							HlsMediaSource.Factory fac = new HlsMediaSource.Factory(dataSourceFactory);
							mediaSource = fac.createMediaSource(Uri.parse(mediaURL));
						} else if (mediaURL != null) {
							// Non-HLS media choose the factory by scheme only.
							if (mediaURL.startsWith("http")) {
								Log.d(TAG, "EXO Other (AAC+, MP3)");
								dataSourceFactory = getOkHttpDataSourceFactory();
							} else if (mediaURL.startsWith("file"))
								dataSourceFactory = getRawFileDataSourceFactory(mediaURL);
							else if (mediaURL.startsWith("content"))
								dataSourceFactory = getContentFileDataSourceFactory(mediaURL);
							AimExtractorsFactory extractorsFactory = new AimExtractorsFactory();
							mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
									.createMediaSource(Uri.parse(mediaURL));
						}
						// With a pre-roll URL, startPreRoll runs first. If stopStreamDuringPreRoll
						// is set, the thread ends here, before the listener is added and prepare
						// is posted, so this thread does not prepare the main item.
						if (preRollUrl != null) {
							startPreRoll();
							if (stopStreamDuringPreRoll)
								return;
						}
						// The listener is added before prepare so the first BUFFERING and READY
						// callbacks reach it. playWhenReady true makes playback begin as soon as
						// the player is READY.
						exoPlayer.addListener(exoPlayerEventListener);
						exoPlayer.setPlayWhenReady(true);
						final MediaSource finalMediaSource = mediaSource;
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								exoPlayer.prepare(finalMediaSource);
							}
						});
					} catch (Exception e) {
						Log.e(TAG, "EXO Exception: " + e.getMessage());
						e.printStackTrace();
						// After a failure, clears the stopping flag left by an earlier
						// stopStreaming.
						stopping = false;
					}
				}
			}).start();
			try {
				// Pending setup is posted to the main looper while the worker thread is still
				// building the current item's source.
				if (enableGaplessPlayback) {
					OnDemandItem pendingOnDemandItem = playlist.get(getOnDemandNextPlaylistIdx());
					if (pendingOnDemandItem != null)
						setupPendingStream(pendingOnDemandItem);
				}
			} catch (Exception e) {
				Log.e(TAG, "EXO Exception: " + e.getMessage());
				e.printStackTrace();
			}
			// Shows the connecting notification with notificationLine1 and notificationLine2 while
			// the worker buffers.
			notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
					appContext.getString(R.string.notification_connecting), notificationLine1, notificationLine2,
					isPlaying(), false);
			if (onDemandServiceListener != null) {
				// The listener learns BUFFERING and the current index before the player reports
				// its own state.
				onDemandServiceListener.setState(PlayerState.BUFFERING);
				onDemandServiceListener.setPlaylistIdx(playlistIdx);
			}
			fireAudioEvent(PlayerState.BUFFERING);
		}
	}

	/**
	 * Each call builds a new HTTP/1.1 client and a new factory carrying the user agent and
	 * headers.
	 */
	private DataSource.Factory getOkHttpDataSourceFactory() {
		List<Protocol> protocols = new ArrayList<>();
		protocols.add(Protocol.HTTP_1_1);
		OkHttpClient client = okHttpClient.newBuilder().protocols(protocols).build();
		return new OkHttpDataSourceFactory(client, getUserAgent(), headers);
	}

	/**
	 * Creates one InputStreamDataSource for the URI and returns that same instance from every
	 * createDataSource call. A null URI yields a null factory.
	 */
	private DataSource.Factory getContentFileDataSourceFactory(String contentURI) {
		if (contentURI == null)
			return null;
		Uri uri = Uri.parse(contentURI);
		DataSpec dataSpec = new DataSpec(uri);
		final InputStreamDataSource ipsDataSource = new InputStreamDataSource(appContext, dataSpec);
		return new DataSource.Factory() {
			@Override
			public DataSource createDataSource()
			{
				return ipsDataSource;
			}
		};
	}

	/**
	 * Opens and closes the file once up front; a FileDataSourceException there is only printed,
	 * and the factory is still returned. Every createDataSource call returns the same
	 * FileDataSource.
	 */
	private DataSource.Factory getRawFileDataSourceFactory(String fileURI) {
		if (fileURI == null)
			return null;
		Uri uri = Uri.parse(fileURI);
		DataSpec dataSpec = new DataSpec(uri);
		final FileDataSource fileDataSource = new FileDataSource();
		try {
			fileDataSource.open(dataSpec);
			fileDataSource.close();
		} catch (FileDataSource.FileDataSourceException e) {
			e.printStackTrace();
		}
		return new DataSource.Factory() {
			@Override
			public DataSource createDataSource()
			{
				return fileDataSource;
			}
		};
	}

	@Override
	public void pauseResumeStreaming() {
		// super runs first. The toggle then reads paused: not paused leads to pause, paused leads
		// to resume. Without a player, only super runs.
		super.pauseResumeStreaming();
		if (exoPlayer == null)
			return;
		if (!paused)
			pause();
		else
			resume();
	}

	@Override
	public void resume() {
		super.resume();
		tryToGetAudioFocus();
		// Playback resumes from the current position; the player is not prepared again.
		exoPlayer.setPlayWhenReady(true);
		currentState = PlayerState.PLAYING;
		// Must follow currentState = PLAYING, because the updater checks that state before doing
		// anything or rescheduling itself.
		primarySeekBarProgressUpdater();
		if (onDemandServiceListener != null)
			onDemandServiceListener.setState(PlayerState.PLAYING);
		fireAudioEvent(PlayerState.PLAYING);
		paused = false;
		if (remoteControlRefreshEnabled)
			updateRemoteControlPlayerState(PlayerState.PLAYING);
		if (!minimalNotifications && notify != null && playlist != null && playlistIdx < playlist.size()) {
			final OnDemandItem item = playlist.get(playlistIdx);
			notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
					appContext.getString(R.string.notification_buffering), item.title, item.description, isPlaying(),
					paused);
		}
	}

	@Override
	public void pause() {
		// Clears restartOnGainedAudioFocus and gives up focus before silencing the player.
		super.pause();
		restartOnGainedAudioFocus = false;
		giveUpAudioFocus();
		exoPlayer.setPlayWhenReady(false);
		if (onDemandServiceListener != null)
			onDemandServiceListener.setState(PlayerState.PAUSED);
		// Leaving PLAYING ends the one-second progress loop at its next tick.
		currentState = PlayerState.PAUSED;
		fireAudioEvent(PlayerState.PAUSED);
		paused = true;
		if (remoteControlRefreshEnabled)
			updateRemoteControlPlayerState(PlayerState.PAUSED);
		if (!minimalNotifications && notify != null && playlist != null && playlistIdx < playlist.size()) {
			final OnDemandItem item = playlist.get(playlistIdx);
			notify.createNotification(12345678, notificationSmallImageId, notificationLargeImage,
					appContext.getString(R.string.notification_buffering), item.title, item.description, isPlaying(),
					paused);
		}
	}

	@Override
	public void stopStreaming() {
		// Returns early when the player is neither playing nor paused.
		if (!isPlaying() && !isPaused())
			return;
		try {
			// unregisterReceiver throws when the receiver is not registered; the empty catch makes
			// a repeated unregister harmless.
			appContext.unregisterReceiver(noisyAudioStreamReceiver);
		} catch (Exception e) {}
		giveUpAudioFocus();
		if (remoteControlRefreshEnabled)
			updateRemoteControlPlayerState(PlayerState.STOPPED);
		lock(false);
		paused = false;
		prepared = false;
		if (streamer != null) {
			streamer.interrupt();
			streamer = null;
		}
		if (streamerPending != null) {
			streamerPending.interrupt();
			streamerPending = null;
		}
		// stop keeps the player reusable for the next prepare, unlike release in clean.
		if (exoPlayer != null)
			exoPlayer.stop();
		// Set after stop so isPlaying reports false until the next state callback clears it.
		stopping = true;
		if (onDemandServiceListener != null)
			onDemandServiceListener.setState(PlayerState.STOPPED);
		fireAudioEvent(PlayerState.STOPPED);
		restartOnGainedAudioFocus = false;
		lock(false);
		hideNotification();
	}

	/**
	 * True while the player is BUFFERING or READY, or while starting is set. READY counts even
	 * with playWhenReady false, so a paused but prepared player counts as playing. A set stopping
	 * flag overrides all of this.
	 */
	@Override
	public boolean isPlaying() {
		if (stopping)
			return false;
		return (exoPlayer !=  null && (exoPlayer.getPlaybackState() == Player.STATE_BUFFERING ||
				exoPlayer.getPlaybackState() == Player.STATE_READY || starting));
	}

	@Override
	public int getDuration() {
		// Returns 0 until STATE_READY sets prepared. Otherwise the player's millisecond duration
		// is narrowed to int.
		if (!prepared || exoPlayer == null)
			return 0;
		return (int) exoPlayer.getDuration();
	}

	@Override
	public int getPosition() {
		if (!prepared || exoPlayer == null)
			return 0;
		return (int) exoPlayer.getCurrentPosition();
	}

	@Override
	public void seekTo(int i) {
		// super records the seek first; the player seeks only if it exists.
		super.seekTo(i);
		if (exoPlayer == null)
			return;
		exoPlayer.seekTo(i);
	}

	@Override
	public void clean() {
		Log.d(TAG, "clean ()");
		// After release, neither player can be used again; clean also cancels the notification and
		// stops the service.
		stopStreaming();
		if (exoPlayer != null)
			exoPlayer.release();
		if (exoPlayerPending != null)
			exoPlayerPending.release();
		lock(false);
		if (notify != null)
			notify.cancel(12345678);
		if (onDemandService != null)
			onDemandService.stopSelf();
	}

	@Override
	protected void lock(boolean lock) {
		Log.d(TAG, "lock(" + lock + ")");
		// Each lock is acquired or released only when its held state differs. Repeated calls such
		// as the two lock(false) calls in stopStreaming therefore change nothing the second time.
		if (lock && !wakeLock.isHeld())
			wakeLock.acquire();
		else if (!lock && wakeLock.isHeld())
			wakeLock.release();
		if (lock && !wifiLock.isHeld())
			wifiLock.acquire();
		else if (!lock && wifiLock.isHeld())
			wifiLock.release();
	}

	/**
	 * Runs while the state is PLAYING and the playlist is non-empty. It reads duration, position
	 * and buffer, fires a PROGRESS event with a bundle, updates the listener and infoManager, and
	 * reschedules itself. An exception before postDelayed ends the loop.
	 */
	private void primarySeekBarProgressUpdater() {
		try {
			if (exoPlayer != null && currentState == PlayerState.PLAYING && !stopping && playlist != null &&
					playlist.size() > 0) {
				long duration = exoPlayer.getDuration();
				// C.TIME_UNSET, an unknown duration, is reported as 0.
				int durationMs = duration == C.TIME_UNSET ? 0 : (int) duration;
				// For example, position 45000 ms of 180000 ms gives 25 percent through the
				// division below.
				int progressMs = (int) exoPlayer.getCurrentPosition();
				// Float division: when durationMs is 0 or negative, the percent is reported as 0.
				int progressPercent = durationMs > 0 ? (int) (((float) progressMs / (float) durationMs) * 100f) : 0;
				int bufferPercentage = exoPlayer.getBufferedPercentage();
				Bundle bundle = new Bundle();
				bundle.putInt("bufferedPercent", bufferPercentage);
				bundle.putInt("progressPercent", progressPercent);
				bundle.putInt("progressMs", progressMs);
				bundle.putInt("durationMs", durationMs);
				fireAudioEvent(PlayerState.PROGRESS, bundle);
				if (onDemandServiceListener != null) {
					onDemandServiceListener.setProgressPercent(progressPercent);
					onDemandServiceListener.setBufferPercent(bufferPercentage);
				}
				Runnable r = new Runnable() {
					@Override
					public void run() {
						primarySeekBarProgressUpdater();
					}

				};
				// Reschedules itself 1000 ms later; the chain stops once the condition above
				// fails.
				handler.postDelayed(r, 1000);
				if (infoManager != null && playlistIdx < playlist.size()) {
					OnDemandItem item = playlist.get(playlistIdx);
					// Progress is keyed by item.id, with hqUrl used when id is null.
					infoManager.updateOnDemandInfo((item.id != null ? item.id : item.hqUrl), (int) exoPlayer.getCurrentPosition(), (int) exoPlayer.getDuration());
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Exception: " + e.getMessage());
		}
	}

	@Override
	public void unMute() {
		super.unMute();
		if (exoPlayer != null) {
			// Records the current volume before setting full volume 1. With no player, the field
			// becomes -1 instead.
			volume = exoPlayer.getVolume();
			if (volume >= 0)
				exoPlayer.setVolume(1);
		} else {
			volume = -1;
		}
	}

	/**
	 * Stores the player's current volume and sets the player volume to 0.
	 */
	@Override
	public void mute() {
		super.mute();
		if (exoPlayer != null) {
			volume = exoPlayer.getVolume();
			if (volume >= 0)
				exoPlayer.setVolume(0);
		} else {
			volume = -1;
		}
	}

	@Override
	public void onMetadata(Metadata markerGroup) {}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {}

	/**
	 * Attached only to the active player. Every state change clears stopping and starting, and
	 * ends with refreshRemotControl.
	 */
	private Player.EventListener exoPlayerEventListener = new Player.EventListener() {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

		@Override
		public void onLoadingChanged(boolean isLoading) {}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			Log.d(TAG, "BUFFER onPlayerStateChanged (" + playWhenReady + ", " + playbackState + ")");
			stopping = false;
			starting = false;
			switch (playbackState) {
			// Only marks the state STOPPED; no event or listener call is made.
			case Player.STATE_IDLE:
				Log.d(TAG, "EXO STATE_IDLE");
				currentState = PlayerState.STOPPED;
				break;
			case Player.STATE_BUFFERING:
				Log.d(TAG, "EXO STATE_BUFFERING");
				if (onDemandServiceListener != null)
					onDemandServiceListener.setState(PlayerState.BUFFERING);
				currentState = PlayerState.BUFFERING;
				fireAudioEvent(PlayerState.BUFFERING);
				break;
			case Player.STATE_READY:
				Log.d(TAG, "EXO STATE_READY");
				// Marks the player prepared, so getDuration and getPosition start returning real
				// values. A start position is applied once and reset to -1, which means none.
				prepared = true;
				if (seekAtStartPosition != -1) {
					exoPlayer.seekTo(seekAtStartPosition);
					seekAtStartPosition = -1;
				}
				// READY also arrives while paused, so paused chooses between PLAYING with the
				// progress loop and PAUSED.
				if (!paused) {
					if (onDemandServiceListener != null)
						onDemandServiceListener.setState(PlayerState.PLAYING);
					currentState = PlayerState.PLAYING;
					fireAudioEvent(PlayerState.PLAYING);
					primarySeekBarProgressUpdater();
				} else {
					if (onDemandServiceListener != null)
						onDemandServiceListener.setState(PlayerState.PAUSED);
					fireAudioEvent(PlayerState.PAUSED);
				}
				if (notify != null && playlist != null && playlistIdx < playlist.size()) {
					// For example, a title of "Episode 3" replaces #STREAM# in the playing string.
					// minimalNotifications chooses between creating and updating the notification.
					if (isPlaying() || paused) {
						OnDemandItem item = playlist.get(playlistIdx);
						if (minimalNotifications) {
							notify.createNotification(12345678, notificationSmallImageId,
									notificationLargeImage, appContext.getString(R.string.notification_playing).
											replace("#STREAM#", item.title), item.title, item.description, isPlaying(),
									paused);
						} else {
							notify.updateNotification(12345678, notificationSmallImageId,
									notificationLargeImage, appContext.getString(R.string.notification_playing).
											replace("#STREAM#", item.title), item.title, item.description, isPlaying(),
									paused);
						}
					} else {
						hideNotification();
					}
				}
				break;
			// An index of 0 or more advances: NEXT and STOPPED are fired, then the item restarts
			// at the new index, which may use the pending player. At the end of the playlist,
			// COMPLETE then STOPPED go to both the listener and the event stream, and focus is
			// given up.
			case Player.STATE_ENDED:
				Log.d(TAG, "EXO STATE_ENDED");
				prepared = false;
				int nextTrackIndex = getOnDemandNextPlaylistIdx();
				if (nextTrackIndex > -1) {
					playlistIdx = nextTrackIndex;
					fireAudioEvent(PlayerState.NEXT);
					fireAudioEvent(PlayerState.STOPPED);
					stopStreaming();
					startStreaming();
				} else {
					if (notify != null)
						notify.cancel(12345678);
					if (onDemandServiceListener != null) {
						onDemandServiceListener.setState(PlayerState.COMPLETE);
						onDemandServiceListener.setState(PlayerState.STOPPED);
					}
					currentState = PlayerState.COMPLETE;
					fireAudioEvent(PlayerState.COMPLETE);
					currentState = PlayerState.STOPPED;
					fireAudioEvent(PlayerState.STOPPED);
					giveUpAudioFocus();
				}
				break;
			}
			// The remote control is refreshed after every state, including IDLE.
			refreshRemotControl();
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

		// Resets stopping and prepared, cancels the notification, releases the locks, and reports
		// an empty error string and STOPPED. currentState changes only when a listener is set.
		@Override
		public void onPlayerError(ExoPlaybackException e) {
			Log.e(TAG, "EXO onPlayerError ()");
			Log.e(TAG, "EXO ExoPlaybackException: " + e.getMessage());
			e.printStackTrace();
			stopping = false;
			prepared = false;
			if (notify != null)
				notify.cancel(12345678);
			lock(false);
			if (onDemandServiceListener != null) {
				onDemandServiceListener.setError("");
				onDemandServiceListener.setState(PlayerState.STOPPED);
				currentState = PlayerState.STOPPED;
			}
			fireAudioEvent(PlayerState.STOPPED);
		}

	};

	/**
	 * Attached only to the player preparing ahead. It never touches currentState, notifications or
	 * the service listener, so background buffering stays invisible to them.
	 */
	private Player.EventListener exoPlayerPendingEventListener = new Player.EventListener() {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}

		@Override
		public void onLoadingChanged(boolean isLoading) {}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			Log.d(TAG, "BUFFER onPlayerStateChanged (" + playWhenReady + ", " + playbackState + ") [PENDING]");
			switch (playbackState) {
			case Player.STATE_IDLE:
				Log.d(TAG, "EXO STATE_IDLE [PENDING]");
				break;
			case Player.STATE_BUFFERING:
				Log.d(TAG, "EXO STATE_BUFFERING [PENDING]");
				break;
			case Player.STATE_READY:
				Log.d(TAG, "EXO STATE_READY [PENDING]");
				exoPlayerPendingReady = true;
				break;
			case Player.STATE_ENDED:
				Log.d(TAG, "EXO STATE_ENDED [PENDING]");
				break;
			}
		}

		@Override
		public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {}

		@Override
		public void onPlayerError(ExoPlaybackException e) {
			Log.e(TAG, "EXO onPlayerError()");
			Log.e(TAG, "EXO Error: " + e.getMessage() + " [PENDING]");
			// Clearing readiness makes the next startStreaming buffer normally instead of swapping
			// in this player.
			exoPlayerPendingReady = false;
		}

	};

	private boolean isPlayingOnly() {
		return isPlaying();
	}

	/**
	 * The text is dropped entirely when there is no listener. Otherwise each text is stored in
	 * metaDataList with the current time, and sendMetaDataTask is posted only while isPlaying is
	 * true.
	 */
	public void playerMetadata(String text) {
		Log.d(TAG, "EXO playerMetadata (" + text + ")");
		if (onDemandServiceListener == null)
			return;
		metaDataList.add(new MetaData(text, new Date().getTime()));
		if (isPlayingOnly()) {
			Log.d(TAG, "EXO metadataText: " + text);
			handler.post(sendMetaDataTask);
		}
	}

	/**
	 * Logs each message it receives after the default Handler handling.
	 */
	private class HLSOnDemandEventHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, msg.toString());
		}

	}

}
