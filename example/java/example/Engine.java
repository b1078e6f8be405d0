/*
 * Hosts the app's Flutter plugins under Robolectric and drives them from text lines, playing both
 * the engine and the Dart side. Plugins are built by class name and given a messenger, a plugin
 * binding and an activity binding, through which they register channel handlers, pigeon codecs,
 * platform view factories and permission listeners in this object's maps. Each line of a calls
 * file either encodes a call into a registered handler and prints the reply, or changes device
 * state through Robolectric shadows. Whatever a plugin sends back goes through the messenger and
 * is decoded by channel kind. Every printed line lands in out, and mark tells await where the
 * current line's output begins. Plugins must be attached before lines run, since handlers and
 * factories exist only once onAttachedToEngine has run.
 */
package example;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.ISessionManager;
import android.media.session.MediaSessionManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.ViewGroup;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import io.flutter.plugin.platform.PlatformViewRegistry;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Flutter engine's part, under Robolectric: one Activity, the plugin bindings, every plugin
 * attached as a generated registrant would, and the Dart side played by a calls file. Every reply
 * and every message a plugin sends towards Dart is printed and kept in {@link #out}.
 */
public final class Engine {
    /** The plugins of the app, as its generated registrant lists them. */
    static final String[] PLUGINS = {
        "com.example.log_collector.LogCollectorPlugin",
        "com.example.theme_helper.ThemeHelperPlugin",
        "com.pelvolin.bluetoothmanager.plugin.BluetoothManager",
        "com.example.spark_chain.SparkChainPlugin",
        "com.velvezo.plugins.azurespeech.AzureSpeechPlugin",
        "com.bririlor.scanner2.Scanner2Plugin",
        "com.example.flutter_amap.FlutterAmapPlugin",
        "com.pelvolin.plugin.ocr.ppocr_plugin.PpocrPlugin",
        "com.ixnevex.utils.audio_opus.AudioOpusPlugin",
        "com.selrinor.record.RecordManager",
        "com.melleria.plugin.native_handler.NativeHandlerPlugin",
    };

    /**
     * Synchronized because plugins print from their own threads. Iterating a synchronized list
     * still needs the list's own lock, which is why await and last hold it while scanning.
     */
    public final List<String> out = Collections.synchronizedList(new ArrayList<>());
    /** The system's media session service: a `button` line goes to the last session made active. */
    final List<ISessionCallback> activeSessions = new CopyOnWriteArrayList<>();

    /**
     * setup() takes the activity through creation to the resumed state, so plugins attach to a
     * running activity.
     */
    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    {
        // Swaps the media session manager's service field for a proxy whose calls go to
        // SessionService, so sessions the plugins create report their activation to this engine.
        ReflectionHelpers.setField(activity.getApplicationContext().getSystemService(MediaSessionManager.class), "mService",
                ReflectionHelpers.createDelegatingProxy(ISessionManager.class, new SessionService()));
        // The device's media player: a raw resource of the app plays once it opens from the resource apk.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The player's data source is read from its field and parsed as a URI. Only
            // android.resource URIs are answered; any other scheme gets null.
            Uri uri = Uri.parse(ReflectionHelpers.getField(source, "dataSource"));
            if (!"android.resource".equals(uri.getScheme())) {
                return null;
            }
            // The last path segment is taken as a raw resource id, and opening it checks that the
            // resource exists; a non-numeric segment throws NumberFormatException. The provider
            // cannot throw checked exceptions, so an IOException is rethrown unchecked. The
            // descriptor is closed at once because only its existence matters.
            try (AssetFileDescriptor raw = activity.getResources().openRawResourceFd(Integer.parseInt(uri.getLastPathSegment()))) {
                return new ShadowMediaPlayer.MediaInfo();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    /**
     * Keyed by class name in attach order. detach removes entries.
     */
    public final Map<String, Object> plugins = new LinkedHashMap<>();
    /**
     * Platform views by the id given in the view line; tap looks them up here.
     */
    public final Map<Integer, PlatformView> views = new LinkedHashMap<>();
    /**
     * Channel name to the handler a plugin registered. A ConcurrentHashMap, because registration
     * may happen off the main thread while deliver reads it.
     */
    final Map<String, BinaryMessenger.BinaryMessageHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Codec of each pigeon file, keyed by pigeonPrefix. It lets pigeon() encode, and towardsDart
     * decode, custom data classes.
     */
    final Map<String, MessageCodec<Object>> pigeonCodecs = new ConcurrentHashMap<>();
    /**
     * Platform view factories by view type, filled through the plugin binding's registry.
     */
    final Map<String, PlatformViewFactory> factories = new LinkedHashMap<>();
    /** The event channels that a `listen` line subscribed to: what arrives on them is an event envelope. */
    final Set<String> listened = ConcurrentHashMap.newKeySet();
    /**
     * Called by answerPermissionRequest with a copy of this list, so a listener that removes
     * itself during the callback does not disturb the loop.
     */
    final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    /**
     * Posts Dart's replies to plugin sends; they run at the next idle or waitFor.
     */
    final Handler main = new Handler(Looper.getMainLooper());
    final HostLifecycle lifecycle = new HostLifecycle();
    /**
     * Frames produced so far, so each read continues the sine where the previous read stopped
     * instead of restarting its phase.
     */
    long micFrames;
    /**
     * The last request handed to listeners, so a second grant line does not answer the same dialog
     * twice.
     */
    ShadowActivity.PermissionsRequest answeredRequest;
    /**
     * Index into out where the output of the current line begins; await searches from here.
     */
    int mark;

    {
        // The device's microphone, which Robolectric lacks: a 440 Hz tone at half of full scale,
        // 16-bit, handed over at the pace a real microphone fills a read.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // Fills size bytes as 16-bit little-endian samples. Interleaved channels of one frame
            // share the same frame index, because i / 2 / channels advances once per channels
            // samples. Example: mono at 16000 Hz and size 3200 gives 1600 frames, so micFrames
            // grows by 1600 and the read sleeps 3200 * 1000 / (2 * 1 * 16000) = 100 ms.
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int channels = record.getChannelCount();
                int rate = record.getSampleRate();
                for (int i = 0; i + 1 < size; i += 2) {
                    long frame = micFrames + i / 2 / channels;
                    short sample = (short) (16384 * Math.sin(2 * Math.PI * 440 * frame / rate));
                    data[offset + i] = (byte) sample;
                    data[offset + i + 1] = (byte) (sample >> 8);
                }
                micFrames += size / 2 / channels;
                try {
                    Thread.sleep(size * 1000L / (2L * channels * rate));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
    }

    /**
     * The plugins' side of the wire: everything they send towards Dart is printed here.
     */
    final BinaryMessenger messenger = new BinaryMessenger() {
        @Override
        public void send(String channel, ByteBuffer message) {
            send(channel, message, null);
        }

        @Override
        public void send(String channel, ByteBuffer message, BinaryReply callback) {
            // A send from any thread other than the main looper's is printed with a warning, and
            // its callback is never answered.
            boolean offMain = Looper.myLooper() != Looper.getMainLooper();
            print("<< " + channel + " " + towardsDart(channel, message)
                    + (offMain ? "   (!! sent off the main thread: lost on a device)" : ""));
            if (callback != null && !offMain) {
                // Dart answers a pigeon Flutter API with success, and has no handler for a method call.
                ByteBuffer reply = channel.startsWith("dev.flutter.pigeon.")
                        ? StandardMessageCodec.INSTANCE.encodeMessage(new ArrayList<>()) : null;
                // Posted rather than called inline, so the reply reaches the plugin through the
                // main looper, as an engine's would.
                main.post(() -> callback.reply(reply));
            }
        }

        @Override
        public void setMessageHandler(String channel, BinaryMessageHandler handler) {
            // A null handler unregisters the channel, so later deliveries print "no handler".
            if (handler == null) {
                handlers.remove(channel);
                return;
            }
            handlers.put(channel, handler);
            // Only a BasicMessageChannel handler carries a codec. Pigeon registers its host API
            // through such channels, so capturing the codec here gives the whole pigeon file's
            // codec before any pigeon line runs.
            if (handler instanceof BasicMessageChannel.IncomingMessageHandler) {
                @SuppressWarnings("unchecked")
                MessageCodec<Object> codec = ((BasicMessageChannel.IncomingMessageHandler<Object>) handler).codec;
                pigeonCodecs.put(pigeonPrefix(channel), codec);
            }
        }
    };

    /**
     * Activity binding for ActivityAware plugins. Its permission listeners are fed by
     * answerPermissionRequest, and its lifecycle is the always-resumed HostLifecycle wrapped as
     * the engine hands it out.
     */
    final ActivityPluginBinding activityBinding = new ActivityPluginBinding() {
        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public Object getLifecycle() {
            return new HiddenLifecycleReference(lifecycle);
        }

        @Override
        public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) {
            permissionListeners.add(l);
        }

        @Override
        public void removeRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener l) {
            permissionListeners.remove(l);
        }
    };

    /**
     * Plugin binding built on the application context. Its view registry records each factory by
     * type for view() and reports the registration as accepted.
     */
    final FlutterPlugin.FlutterPluginBinding pluginBinding = new FlutterPlugin.FlutterPluginBinding(
            activity.getApplicationContext(), messenger, (PlatformViewRegistry) (type, factory) -> {
                factories.put(type, factory);
                return true;
            });

    /** Attaches every plugin of {@link #PLUGINS}, naming those that are not in the build. */
    public Engine attachAll() {
        for (String name : PLUGINS) {
            attach(name);
        }
        return this;
    }

    /**
     * Builds the plugin through its no-argument constructor, then attaches it to the engine before
     * the activity, as the engine does. A class missing from the classpath is printed and gives
     * null. Any other reflective failure becomes IllegalStateException. The class must implement
     * FlutterPlugin, or the cast fails.
     */
    public Object attach(String className) {
        Object plugin;
        try {
            plugin = Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            print("-- skipped (not in the build): " + className);
            return null;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ((FlutterPlugin) plugin).onAttachedToEngine(pluginBinding);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(activityBinding);
        }
        plugins.put(className, plugin);
        print("-- attached " + className);
        return plugin;
    }

    /** Detaches a plugin, as the engine does when it is destroyed. */
    public void detach(String className) {
        Object plugin = plugins.remove(className);
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        ((FlutterPlugin) plugin).onDetachedFromEngine(pluginBinding);
        print("-- detached " + className);
    }

    /** Runs every line of a calls file; lines starting with # are comments. */
    public void runFile(String path) throws Exception {
        for (String line : Files.readAllLines(Paths.get(path))) {
            run(line);
        }
    }

    /**
     * Runs one line of a calls file:
     * call CHANNEL METHOD [JSON] | pigeon CHANNEL [JSON list] | view TYPE ID [JSON] |
     * wait MS | await PREFIX | grant PERMISSION | broadcast ACTION [JSON extras] | tap VIEW_ID X Y |
     * button KEYCODE | location LAT LON | pair ADDRESS NAME | bluetooth on|off |
     * gatt ADDRESS STATUS NEWSTATE | start CLASS ARGS | listen CHANNEL.
     */
    public void run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+", 4);
        // Handled before mark moves, so await searches the output of the line before it.
        // substring(6) drops the word await.
        if (words[0].equals("await")) {
            await(line.substring(6).trim());
            return;
        }
        mark = out.size();
        switch (words[0]) {
            case "call":
                call(words[1], words[2], words.length > 3 ? parse(words[3]) : null);
                break;
            case "pigeon": {
                // Split into three, because the JSON follows the channel directly.
                String[] rest = line.split("\\s+", 3);
                pigeon(rest[1], rest.length > 2 ? parse(rest[2]) : null);
                break;
            }
            case "view":
                view(words[1], Integer.parseInt(words[2]), words.length > 3 ? parse(words[3]) : null);
                break;
            // The channel is recorded before the listen call, so events and the end of stream the
            // plugin sends from then on are printed as event envelopes.
            case "listen": // Dart listens to an event channel's stream
                listened.add(words[1]);
                call(words[1], "listen", null);
                break;
            case "wait":
                waitFor(Long.parseLong(words[1]));
                break;
            case "grant":
                // The permission is granted before the dialog is answered, so the grant results
                // reflect it.
                Shadows.shadowOf(activity.getApplication()).grantPermissions(words[1]);
                print("-- granted " + words[1]);
                answerPermissionRequest();
                break;
            case "tap": {
                // tap VIEW_ID X Y: a finger down and up at (X, Y) px of a platform view
                View view = views.get(Integer.parseInt(words[1])).getView();
                long t = SystemClock.uptimeMillis();
                for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    view.dispatchTouchEvent(MotionEvent.obtain(t, t, action,
                            Float.parseFloat(words[2]), Float.parseFloat(words[3]), 0));
                }
                print("-- tapped view " + words[1] + " at " + words[2] + "," + words[3]);
                break;
            }
            case "start": // a loopback stand-in service of stubs/, through its main(ARGS)
                // Calls the class's static main with every word after the class name. The line
                // must have at least one such word, or indexing [2] fails.
                Class.forName(words[1]).getMethod("main", String[].class)
                        .invoke(null, (Object) line.split("\\s+", 3)[2].split("\\s+"));
                break;
            case "broadcast": {
                // Split into three so the extras JSON keeps its spaces; without it the extras are
                // an empty map.
                String[] rest = line.split("\\s+", 3);
                broadcast(rest[1], rest.length > 2 ? (Map<?, ?>) parse(rest[2]) : Collections.emptyMap());
                break;
            }
            case "button":
                button(words[1]);
                break;
            case "pair": {
                String[] rest = line.split("\\s+", 3);
                pair(rest[1], rest[2]);
                break;
            }
            case "location": {
                // A fix of the GPS provider, as the device's receiver would report it.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(Double.parseDouble(words[1]));
                location.setLongitude(Double.parseDouble(words[2]));
                location.setTime(System.currentTimeMillis());
                Shadows.shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(location);
                print("-- location " + words[1] + " " + words[2]);
                break;
            }
            case "bluetooth": {
                // The phone's Bluetooth switch.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                // The printed state comes from the adapter call's result: for off, a disable()
                // that returns true prints off.
                boolean on = words[1].equals("on") ? adapter.enable() : !adapter.disable();
                print("-- bluetooth " + (on ? "on" : "off"));
                break;
            }
            case "gatt":
                // A BLE peripheral answers the app's GATT connection: gatt ADDRESS STATUS NEWSTATE.
                Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(words[1]))
                        .simulateGattConnectionChange(Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                print("-- gatt " + words[1] + " status " + words[2] + " state " + words[3]);
                break;
            default:
                throw new IllegalArgumentException("Unknown calls file line: " + line);
        }
        // Runs every main-looper task already due without advancing the clock, including replies
        // posted by the messenger.
        idle();
    }

    /** The user answers the last permission dialog: the activity hands the result to the plugins. */
    private void answerPermissionRequest() {
        ShadowActivity.PermissionsRequest request = Shadows.shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answeredRequest) {
            return;
        }
        answeredRequest = request;
        int[] grants = new int[request.requestedPermissions.length];
        for (int i = 0; i < grants.length; i++) {
            grants[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
        }
        for (PluginRegistry.RequestPermissionsResultListener l : new ArrayList<>(permissionListeners)) {
            l.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, grants);
        }
    }

    /**
     * Writes the method name and then the arguments with the standard codec, the layout a method
     * call has on the wire. A null reply means no handler answered the method and is printed as
     * notImplemented.
     */
    public void call(String channel, String method, Object arguments) {
        print(">> " + channel + " " + method + " " + show(arguments));
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        Codec.INSTANCE.write(stream, method);
        Codec.INSTANCE.write(stream, arguments);
        deliver(channel, Codec.buffer(stream), reply -> {
            if (reply == null) {
                print("<< " + channel + " " + method + " notImplemented");
                return;
            }
            print("<< " + channel + " " + method + " " + envelope(reply, "success"));
        });
    }

    /** A method envelope as printed: WORD VALUE for a success, error CODE MESSAGE DETAILS for an error. */
    private static String envelope(ByteBuffer reply, String word) {
        reply.order(ByteOrder.nativeOrder());
        if (reply.get() == 0) {
            return word + " " + show(Codec.INSTANCE.read(reply));
        }
        return "error " + show(Codec.INSTANCE.read(reply)) + " " + show(Codec.INSTANCE.read(reply)) + " "
                + show(Codec.INSTANCE.read(reply));
    }

    public void pigeon(String channel, Object message) {
        print(">> " + channel + " " + show(message));
        // Falls back to the standard codec when no pigeon handler of that file has registered a
        // codec yet. The reply is decoded with the same codec.
        MessageCodec<Object> codec = pigeonCodecs.getOrDefault(pigeonPrefix(channel), StandardMessageCodec.INSTANCE);
        deliver(channel, codec.encodeMessage(message),
                reply -> print("<< " + channel + " reply " + show(codec.decodeMessage(reply))));
    }

    /**
     * Prints and returns null when no factory has that type.
     */
    public PlatformView view(String type, int id, Object params) {
        PlatformViewFactory factory = factories.get(type);
        if (factory == null) {
            print("-- no platform view type " + type);
            return null;
        }
        MessageCodec<Object> codec = factory.getCreateArgsCodec();
        // The params go through the factory's create-args codec and back, so the plugin gets the
        // same types it would decode from Dart's bytes.
        PlatformView view = factory.create(activity, id, codec.decodeMessage(codec.encodeMessage(params)));
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view.getView());
        views.put(id, view);
        print("-- view " + id + " " + type + ": " + view.getClass().getName());
        return view;
    }

    /**
     * Each extra's type follows the parsed Java class. Example: {"n": 5} puts an int, {"n":
     * {"$long": 5}} a long, and {"d": 1.5} the string "1.5", because a Double falls through to
     * String.valueOf like lists and maps. Keys must be strings, or the cast fails.
     */
    public void broadcast(String action, Map<?, ?> extras) {
        Intent intent = new Intent(action);
        for (Map.Entry<?, ?> extra : extras.entrySet()) {
            String key = (String) extra.getKey();
            Object value = extra.getValue();
            if (value instanceof byte[]) {
                intent.putExtra(key, (byte[]) value);
            } else if (value instanceof Integer) {
                intent.putExtra(key, (int) (Integer) value);
            } else if (value instanceof Long) {
                intent.putExtra(key, (long) (Long) value);
            } else if (value instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) value);
            } else {
                intent.putExtra(key, String.valueOf(value));
            }
        }
        print("-- broadcast " + action + " " + show(extras));
        activity.sendBroadcast(intent);
    }

    /**
     * Lets the loopers and the clock run until a line starting with prefix is printed after the
     * previous calls-file line began (at most 20 s); answers that line.
     */
    public String await(String prefix) throws InterruptedException {
        for (int waited = 0; waited < 20000; waited += 10) {
            synchronized (out) {
                for (int i = mark; i < out.size(); i++) {
                    if (out.get(i).startsWith(prefix)) {
                        return out.get(i);
                    }
                }
            }
            waitFor(10);
        }
        throw new AssertionError("No line starting with: " + prefix);
    }

    /** A headset media button pressed and released (KEYCODE_MEDIA_PLAY or its number), as the system routes it. */
    public void button(String key) throws RemoteException {
        print("-- button " + key);
        int code = KeyEvent.keyCodeFromString(key);
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
            if (!activeSessions.isEmpty()) {
                activeSessions.get(activeSessions.size() - 1).onMediaButton(activity.getPackageName(), 0, 0, intent, 0, null);
            }
        }
    }

    /** A Bluetooth headset paired (bonded) and connected as the A2DP audio output. */
    public void pair(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(address);
        Shadows.shadowOf(device).setName(name);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        Shadows.shadowOf(adapter).setBondedDevices(bonded);
        AudioDeviceInfo output = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        ReflectionHelpers.setField(ReflectionHelpers.getField(output, "mPort"), "mName", name);
        Shadows.shadowOf(activity.getSystemService(AudioManager.class)).addOutputDevice(output, false);
        print("-- paired " + address + " " + name);
    }

    /** Lets the main looper and the clock run for ms, while other threads run in real time. */
    public void waitFor(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 10) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    public void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The handler runs on the calling thread, which is the main thread when driven by run, and
     * gets the reply callback directly.
     */
    private void deliver(String channel, ByteBuffer message, BinaryMessenger.BinaryReply reply) {
        BinaryMessenger.BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            print("<< " + channel + " no handler");
            return;
        }
        handler.onMessage(message, reply);
    }

    /**
     * Listened channels are checked first, because their messages are envelopes; there, a null
     * message ends the stream. On other channels a pigeon message is decoded with its file's codec
     * when one is known, else the bytes are read as a method name followed by its arguments.
     */
    private String towardsDart(String channel, ByteBuffer message) {
        if (listened.contains(channel)) {
            return message == null ? "end of stream" : envelope(message, "event");
        }
        if (message == null) {
            return "null";
        }
        message.order(ByteOrder.nativeOrder());
        if (channel.startsWith("dev.flutter.pigeon.")) {
            MessageCodec<Object> codec = pigeonCodecs.get(pigeonPrefix(channel));
            return show(codec != null ? codec.decodeMessage(message) : Codec.INSTANCE.read(message));
        }
        return Codec.INSTANCE.read(message) + " " + show(Codec.INSTANCE.read(message));
    }

    /** Pigeon channels of one generated file share its codec: dev.flutter.pigeon.PACKAGE. */
    private static String pigeonPrefix(String channel) {
        String[] parts = channel.split("\\.");
        return parts.length > 3 ? String.join(".", parts[0], parts[1], parts[2], parts[3]) : channel;
    }

    /**
     * Every printed line is kept for await and last, in the order printed.
     */
    public void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    /** The last printed line that starts with prefix, or null. */
    public String last(String prefix) {
        synchronized (out) {
            for (int i = out.size() - 1; i >= 0; i--) {
                if (out.get(i).startsWith(prefix)) {
                    return out.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Renders values so that output compares stably. Maps are sorted by their rendered entries,
     * longs carry an L to tell them from ints, strings are quoted, and byte arrays show only their
     * length. Example: a map b to 1 and a to "x" prints {a="x", b=1}. Integers, doubles and
     * booleans have no toList, so they reach String.valueOf.
     */
    public static String show(Object value) {
        if (value instanceof byte[]) {
            return "bytes[" + ((byte[]) value).length + "]";
        } else if (value instanceof int[]) {
            return Arrays.toString((int[]) value);
        } else if (value instanceof List) {
            List<String> items = new ArrayList<>();
            for (Object item : (List<?>) value) {
                items.add(show(item));
            }
            return "[" + String.join(", ", items) + "]";
        } else if (value instanceof Map) {
            List<String> items = new ArrayList<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                items.add(e.getKey() + "=" + show(e.getValue()));
            }
            Collections.sort(items);
            return "{" + String.join(", ", items) + "}";
        } else if (value instanceof String) {
            return "\"" + value + "\"";
        } else if (value instanceof Long) {
            return value + "L";
        } else if (value == null) {
            return "null";
        }
        try { // a pigeon data class: its name and its fields as its toList gives them
            return value.getClass().getSimpleName() + show(value.getClass().getMethod("toList").invoke(value));
        } catch (ReflectiveOperationException e) {
            return String.valueOf(value);
        }
    }

    /**
     * JSON with a small notation: {"$bytes": base64}, {"$file": path} (its bytes), {"$long": n},
     * {"$double": n}, {"$pigeon": class, "fields": [...]} (built through its fromList). A whole
     * number that fits 32 bits is an Integer, else a Long, as the engine hands them over.
     */
    public static Object parse(String json) throws Exception {
        return convert(new JSONTokener(json).nextValue());
    }

    /**
     * Marker keys are checked before plain objects and in the listed order, so an object holding
     * "$bytes" becomes bytes and its other keys are ignored. A $pigeon object is built through the
     * static Companion field's fromList, with its fields converted first.
     */
    private static Object convert(Object json) throws Exception {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(convert(array.get(i)));
            }
            return list;
        } else if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.has("$bytes")) {
                return Base64.decode(object.getString("$bytes"), Base64.DEFAULT);
            } else if (object.has("$file")) {
                return Files.readAllBytes(Paths.get(object.getString("$file")));
            } else if (object.has("$long")) {
                return object.getLong("$long");
            } else if (object.has("$double")) {
                return object.getDouble("$double");
            } else if (object.has("$pigeon")) {
                Class<?> type = Class.forName(object.getString("$pigeon"));
                Object companion = type.getField("Companion").get(null);
                return companion.getClass().getMethod("fromList", List.class)
                        .invoke(companion, convert(object.getJSONArray("fields")));
            }
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, convert(object.get(key)));
            }
            return map;
        } else if (json instanceof Number && !(json instanceof Double)) {
            long n = ((Number) json).longValue();
            return n == (int) n ? (Object) (int) n : (Object) n;
        } else if (json == JSONObject.NULL) {
            return null;
        }
        return json;
    }

    /** The standard codec, read and written from the engine's side. */
    static final class Codec extends StandardMessageCodec {
        static final Codec INSTANCE = new Codec();

        void write(ByteArrayOutputStream stream, Object value) {
            writeValue(stream, value);
        }

        Object read(ByteBuffer buffer) {
            return readValue(buffer);
        }

        /**
         * Copies the bytes into a direct buffer of the exact size. The flip sets the position back
         * to 0 and the limit to the size, so readers see the whole message.
         */
        static ByteBuffer buffer(ByteArrayOutputStream stream) {
            ByteBuffer buffer = ByteBuffer.allocateDirect(stream.size());
            buffer.put(stream.toByteArray());
            buffer.flip();
            return buffer;
        }
    }

    /** The media session service's part that sessions use: each session's callback, kept while it is active. */
    final class SessionService {
        public ISession createSession(String packageName, ISessionCallback callback, String tag, Bundle info, int userId) {
            return ReflectionHelpers.createDelegatingProxy(ISession.class, new Object() {
                public ISessionController getController() {
                    return ReflectionHelpers.createDeepProxy(ISessionController.class);
                }

                public void setActive(boolean active) {
                    // Removed first, so a session set active again moves to the end and becomes
                    // the one that receives button lines.
                    activeSessions.remove(callback);
                    if (active) {
                        activeSessions.add(callback);
                    }
                }

                public void destroySession() {
                    activeSessions.remove(callback);
                }
            });
        }
    }

    /** The activity's lifecycle as the engine hands it to plugins: resumed while the host runs. */
    static final class HostLifecycle extends Lifecycle {
        final List<LifecycleObserver> observers = new ArrayList<>();

        @Override
        public void addObserver(LifecycleObserver observer) {
            observers.add(observer);
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return State.RESUMED;
        }
    }
}
