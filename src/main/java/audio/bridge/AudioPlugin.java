/*
 * Routes method-channel calls from the Dart side to Android audio focus, echo cancellation, audio
 * routing, Bluetooth name lookup, sharing, gallery saving, location and temp-file work, answering
 * through the supplied Result. The constructor wires an AudioFocusHelper to a FocusListener
 * holding this plugin and caches the AudioManager that several cases read. Most cases run
 * synchronously and turn any exception into an error reply with a per-case code and the exception
 * message as details. clearTemporaryFiles and fromUri instead submit tasks to ShareFileManager's
 * shared executor and pass them a ResultReporter. The share cases build content URIs through the
 * FileProvider authority named by the package name plus ".fileProvider", so that authority must be
 * declared for them to work.
 */
package audio.bridge;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import com.melleria.plugin.native_handler.audio_focus.AudioFocusHelper;
import com.melleria.plugin.native_handler.utils.AecEffect;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AudioPlugin implements MethodChannel.MethodCallHandler {
    public final MethodChannel channel;
    public final Context context;
    public final ShareFileManager fileManager;
    public final AudioFocusHelper audioFocus;
    public final AudioManager audioManager;

    /**
     * FocusListener receives this before any field is assigned, so anything it reads from the
     * plugin inside its own constructor would still be null; audioFocus.init runs only after
     * context and channel are set.
     */
    public AudioPlugin(Context context, MethodChannel channel) {
        FocusListener focusListener = new FocusListener(this);
        this.context = context;
        this.channel = channel;
        this.fileManager = new ShareFileManager(context);
        this.audioFocus = new AudioFocusHelper();
        this.audioFocus.init(context, focusListener);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Dispatches on the method name, and unknown names get notImplemented. Each failing case
     * replies through result.error with its own code string, so the Dart side can tell the
     * failures apart.
     */
    @Override
    public final void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {
        switch (methodCall.method) {
            // The Boolean argument selects the path: true releases the helper, false only abandons
            // focus. Both reply 0 on success and -1 otherwise. A null argument fails unboxing
            // inside the try and becomes ABANDON_AUDIO_FOCUS_ERROR.
            case "abandonAudioFocus": {
                Boolean enablePlay = methodCall.arguments();
                try {
                    if (enablePlay) {
                        boolean success = this.audioFocus.release();
                        result.success(success ? 0 : -1);
                    } else {
                        boolean success = audioFocus.abandonAudioFocus(true);
                        result.success(success ? 0 : -1);
                    }
                } catch (Exception e) {
                    result.error("ABANDON_AUDIO_FOCUS_ERROR", "Failed to get Abandon Audio Focus", e.getMessage());
                }
                break;
            }
            // Passes the Boolean to the helper and maps its outcome to 0 or -1, the same
            // convention as abandonAudioFocus.
            case "requestAudioFocus": {
                Boolean enablePlay = methodCall.arguments();
                try {
                    boolean success = audioFocus.requestAudioFocus(enablePlay);
                    result.success(success ? 0 : -1);
                } catch (Exception e) {
                    result.error("REQUEST_AUDIO_FOCUS_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            }
            // Replies 0 as soon as the helper has accepted the new play state; the helper reports
            // no success flag here.
            case "requestAudioFocusPlayState": {
                boolean enablePlay = methodCall.arguments();
                try {
                    this.audioFocus.setFocusPlayState(enablePlay);
                    result.success(0);
                } catch (Exception e) {
                    result.error("REQUEST_AUDIO_FOCUS_PLAY_STATE_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            }
            // Expects a map with an Integer delayMillis, widened to long for reRegister, and a
            // Boolean enablePlay. The reply is 0 once reRegister returns.
            case "reRegisterAudioFocus": {
                Integer delayMillisArg = methodCall.argument("delayMillis");
                Boolean enablePlayArg = methodCall.argument("enablePlay");
                long delayMillis = delayMillisArg;
                boolean enablePlay = enablePlayArg;
                try {
                    this.audioFocus.reRegister(delayMillis, enablePlay);
                    result.success(0);
                } catch (Exception e) {
                    result.error("RE_REGISTER_AUDIO_FOCUS_ERROR", "Failed to get Request Audio Focus", e.getMessage());
                }
                break;
            }
            // Requires a map holding a non-null Integer audioSessionId. A missing map, a missing
            // key or a null value all get the same INVALID_ARGUMENT reply. A value that is not an
            // Integer fails the cast inside the try and is reported as AEC_ERROR.
            case "initVoiceEnhance":
                try {
                    Map<String, Object> args = methodCall.arguments();
                    if (args != null && args.containsKey("audioSessionId")) {
                        Integer audioSessionId = (Integer) args.get("audioSessionId");
                        if (audioSessionId != null) {
                            AecEffect.initVoiceEnhance(audioSessionId);
                            result.success(null);
                        } else {
                            result.error("INVALID_ARGUMENT", "Missing or invalid audioSessionId", null);
                        }
                    } else {
                        result.error("INVALID_ARGUMENT", "Missing or invalid audioSessionId", null);
                    }
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to initialize voice enhancement", e.getMessage());
                }
                break;
            case "isAecAvailable":
                try {
                    result.success(AecEffect.isAvailable());
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to check AEC availability", e.getMessage());
                }
                break;
            case "releaseVoiceEnhance":
                try {
                    AecEffect.releaseVoiceEnhance();
                    result.success(null);
                } catch (Exception e) {
                    result.error("AEC_ERROR", "Failed to release voice enhancement", e.getMessage());
                }
                break;
            // Puts the device in communication mode and then turns the speakerphone on.
            // switchToDefaultAudio undoes both steps by restoring normal mode and turning the
            // speaker off.
            case "switchToSpeaker":
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.setSpeakerphoneOn(true);
                    result.success(null);
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to switch to speaker", e.getMessage());
                }
                break;
            case "switchToDefaultAudio":
                try {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                    audioManager.setSpeakerphoneOn(false);
                    result.success(null);
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to switch to default audio", e.getMessage());
                }
                break;
            // Replies with the raw AudioManager mode integer, for example the
            // MODE_IN_COMMUNICATION value after switchToSpeaker.
            case "getAudioMode":
                try {
                    result.success(this.audioManager.getMode());
                } catch (Exception e) {
                    result.error("AUDIO_ERROR", "Failed to get audio mode", e.getMessage());
                }
                break;
            // Collects the product names of current outputs of A2DP or SCO type. Names are not
            // de-duplicated, so a headset listed once per profile can appear twice. The reply is
            // an empty list when nothing matches.
            case "getBluetoothDevice":
                try {
                    AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                    List<String> deviceNames = new ArrayList<>();
                    for (AudioDeviceInfo deviceInfo : devices) {
                        int type = deviceInfo.getType();
                        if (type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                            String productName = deviceInfo.getProductName().toString();
                            if (productName != null && !productName.isEmpty())
                                deviceNames.add(productName);
                        }
                    }
                    result.success(deviceNames);
                } catch (Exception e) {
                    result.error("BLUETOOTH_ERROR", "Failed to get bluetooth devices", e.getMessage());
                }
                break;
            // Resolves a display name in three passes and returns at the first hit. First comes a
            // bonded device whose address equals the argument, ignoring case. Next is a bonded
            // device whose name equals the trimmed hint. Last is an A2DP or SCO output whose
            // trimmed product name equals the hint. For example, bleName "  Buds " trims to
            // "Buds", matches a bonded device named "BUDS", and the reply is "BUDS" in the
            // device's own spelling.
            case "getDeviceNameByAddress":
                try {
                    String address = methodCall.argument("address");
                    String hintName = methodCall.argument("bleName");

                    // A blank hint counts as absent, so "   " skips the second and third passes
                    // entirely.
                    String hintNameNormalized = hintName == null ? null : hintName.trim();
                    if (hintNameNormalized != null && hintNameNormalized.isEmpty()) hintNameNormalized = null;

                    // With no adapter, bonded stays null. That skips both bonded passes but still
                    // allows the audio-device pass when a hint is present.
                    BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                    Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();

                    if (address != null && !address.isEmpty() && bonded != null) {
                        for (BluetoothDevice device : bonded) {
                            if (device.getAddress().equalsIgnoreCase(address)) {
                                String name = device.getName();
                                // An address match whose device has no name replies with an empty
                                // string and ends the lookup; it does not fall through to the hint
                                // passes.
                                result.success(name != null ? name : "");
                                return;
                            }
                        }
                    }

                    if (hintNameNormalized != null && bonded != null) {
                        for (BluetoothDevice device : bonded) {
                            String name = device.getName();
                            if (name != null && name.equalsIgnoreCase(hintNameNormalized)) {
                                result.success(name);
                                return;
                            }
                        }
                    }

                    if (hintNameNormalized != null) {
                        AudioDeviceInfo[] devices = this.audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
                        for (AudioDeviceInfo deviceInfo : devices) {
                            int type = deviceInfo.getType();
                            if (type != AudioDeviceInfo.TYPE_BLUETOOTH_A2DP && type != AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
                                continue;
                            }
                            CharSequence productName = deviceInfo.getProductName();
                            if (productName == null) continue;
                            String name = productName.toString().trim();
                            if (hintNameNormalized.equalsIgnoreCase(name)) {
                                // Replies with the untrimmed product name, although the comparison
                                // used the trimmed form.
                                result.success(productName.toString());
                                return;
                            }
                        }
                    }

                    // Every miss ends here with an empty string rather than an error.
                    result.success("");
                } catch (Exception e) {
                    // Exceptions also reply with an empty string, so callers cannot tell a failure
                    // from a device that was not found.
                    result.success("");
                }
                break;
            // Starting an activity from a Context that may not be an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            case "openBluetoothSettings":
                try {
                    Intent picker = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
                    picker.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(picker);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SETTINGS_ERROR", "Failed to open settings", e.getMessage());
                }
                break;
            // Requires a non-empty path to an existing file. The file must also lie under a path
            // configured for the FileProvider authority; otherwise getUriForFile throws and the
            // reply is SHARE_ERROR.
            case "shareFile":
                try {
                    String filePath = methodCall.argument("filePath");
                    String title = methodCall.argument("title");

                    if (filePath == null || filePath.isEmpty()) {
                        result.error("INVALID_ARGUMENT", "filePath is required", null);
                        return;
                    }

                    File file = new File(filePath);
                    if (!file.exists()) {
                        result.error("FILE_NOT_FOUND", "File not found: " + filePath, null);
                        return;
                    }

                    Uri uri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileProvider",
                            file
                    );

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    String mimeType = null;
                    String extension = MimeTypeMap.getFileExtensionFromUrl(filePath);
                    if (extension != null) {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
                    }
                    if (mimeType == null) {
                        mimeType = "*/*";
                    }
                    shareIntent.setType(mimeType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    if (title != null && !title.isEmpty()) {
                        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
                    }
                    // The read grant lets the receiving app open the content URI. The chooser is
                    // flagged as a new task as well, because the wrapper intent is the one
                    // actually started.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The title is also used as the chooser heading; a null title leaves the
                    // system default.
                    Intent chooser = Intent.createChooser(shareIntent, title);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share file", e.getMessage());
                }
                break;
            // Writes the text as UTF-8 into share_temp under the cache directory and shares it as
            // text/plain. The default name is shared_text.txt, and an existing file with the same
            // name is truncated and overwritten. An empty string is allowed, but a null text is
            // rejected.
            case "shareText":
                try {
                    String content = methodCall.argument("text");
                    String fileName = methodCall.argument("fileName");

                    if (content == null) {
                        result.error("INVALID_ARGUMENT", "text is required", null);
                        return;
                    }
                    if (fileName == null || fileName.isEmpty()) {
                        fileName = "shared_text.txt";
                    }

                    File tempDir = new File(context.getCacheDir(), "share_temp");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    File textFile = new File(tempDir, fileName);
                    // Rejects names that escape share_temp after canonicalisation. For example,
                    // "../x.txt" resolves to the cache directory itself and gets INVALID_ARGUMENT
                    // before anything is written.
                    if (!isInsideDirectory(tempDir, textFile)) {
                        result.error("INVALID_ARGUMENT", "fileName is invalid", null);
                        return;
                    }
                    // The stream is closed before the URI is built, so the receiving app sees the
                    // complete content.
                    try (FileOutputStream fos = new FileOutputStream(textFile)) {
                        fos.write(content.getBytes("UTF-8"));
                        fos.flush();
                    }

                    Uri uri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileProvider",
                            textFile
                    );

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent chooser = Intent.createChooser(shareIntent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share text", e.getMessage());
                }
                break;
            case "shareBytes":
                try {
                    byte[] bytes = methodCall.argument("bytes");
                    String fileName = methodCall.argument("fileName");
                    String mimeType = methodCall.argument("mimeType");

                    if (bytes == null || bytes.length == 0) {
                        result.error("INVALID_ARGUMENT", "bytes is required", null);
                        return;
                    }
                    if (fileName == null || fileName.isEmpty()) {
                        fileName = "shared_file";
                    }
                    if (mimeType == null || mimeType.isEmpty()) {
                        mimeType = "*/*";
                    }

                    File tempDir = new File(context.getCacheDir(), "share_temp");
                    if (!tempDir.exists()) {
                        tempDir.mkdirs();
                    }
                    File tempFile = new File(tempDir, fileName);
                    if (!isInsideDirectory(tempDir, tempFile)) {
                        result.error("INVALID_ARGUMENT", "fileName is invalid", null);
                        return;
                    }
                    try (FileOutputStream fos = new FileOutputStream(tempFile)) {
                        fos.write(bytes);
                        fos.flush();
                    }

                    Uri uri = FileProvider.getUriForFile(
                            context,
                            context.getPackageName() + ".fileProvider",
                            tempFile
                    );

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType(mimeType);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    Intent chooser = Intent.createChooser(shareIntent, null);
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(chooser);
                    result.success(null);
                } catch (Exception e) {
                    result.error("SHARE_ERROR", "Failed to share bytes", e.getMessage());
                }
                break;
            // Stores the bytes as a PNG in the MediaStore images collection. A blank name becomes
            // a timestamped one, and ".png" is appended unless the name already ends with it in
            // any case. For example, "cat" becomes "cat.png", while "cat.PNG" is kept as given.
            case "saveImageToGallery":
                try {
                    byte[] imageBytes = methodCall.argument("bytes");
                    if (imageBytes == null || imageBytes.length == 0) {
                        result.error("INVALID_ARGUMENT", "图片数据为空", null);
                        return;
                    }
                    String displayName = methodCall.argument("name");
                    if (displayName == null || displayName.trim().isEmpty()) {
                        displayName = "ai_image_" + System.currentTimeMillis() + ".png";
                    }
                    if (!displayName.toLowerCase().endsWith(".png")) {
                        displayName = displayName + ".png";
                    }

                    ContentResolver resolver = context.getContentResolver();
                    int sdk = Build.VERSION.SDK_INT;
                    // From Android Q on, the item goes to the primary external volume in a fixed
                    // Pictures subfolder with IS_PENDING set to 1, which hides it until it is
                    // fully written. Older versions use the legacy external URI without those
                    // columns.
                    Uri collection = sdk >= Build.VERSION_CODES.Q
                            ? MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                            : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    if (sdk >= Build.VERSION_CODES.Q) {
                        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/VelveZo");
                        values.put(MediaStore.Images.Media.IS_PENDING, 1);
                    }
                    // insert can return null instead of throwing; that case is reported as
                    // SAVE_FAILED before any stream is opened.
                    Uri itemUri = resolver.insert(collection, values);
                    if (itemUri == null) {
                        result.error("SAVE_FAILED", "无法创建相册条目", null);
                        return;
                    }
                    try {
                        try (OutputStream os = resolver.openOutputStream(itemUri)) {
                            if (os == null) {
                                throw new IOException("无法打开输出流");
                            }
                            os.write(imageBytes);
                            os.flush();
                        }
                        // Clearing IS_PENDING publishes the finished image so other apps can see
                        // it.
                        if (sdk >= Build.VERSION_CODES.Q) {
                            ContentValues done = new ContentValues();
                            done.put(MediaStore.Images.Media.IS_PENDING, 0);
                            resolver.update(itemUri, done, null, null);
                        }
                        result.success(true);
                    } catch (Exception e) {
                        // A failure to write or to publish deletes the inserted row, so no empty
                        // gallery entry is left behind.
                        resolver.delete(itemUri, null, null);
                        result.error("SAVE_FAILED", e.getMessage(), null);
                    }
                } catch (SecurityException e) {
                    result.error("PERMISSION_DENIED", "相册权限未授权", null);
                } catch (Exception e) {
                    result.error("SAVE_FAILED", e.getMessage(), null);
                }
                break;
            // Needs the GPS provider to be enabled and then uses LocationHelper's last known fix.
            // A disabled provider and a missing fix give distinct LOCATION_ERROR messages. On
            // success, the reply value is built from the fix's latitude and longitude.
            case "getCurrentLocation":
                try {
                    LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        Location location = LocationHelper.getLastKnownLocation(context);
                        if (location != null) {
                            result.success(com.jieli.bluetooth.bean.device.alarm.a.locationMap(location.getLatitude(),
                                    location.getLongitude()));
                        } else {
                            result.error("LOCATION_ERROR", "No last known location available", null);
                        }
                    } else {
                        result.error("LOCATION_ERROR", "GPS provider is not enabled", null);
                    }
                } catch (Exception e) {
                    result.error("CurrentLocation Error", "Failed to get current location", e.getMessage());
                }
                break;
            // Submits a ClearTempTask to ShareFileManager's shared executor and returns without
            // replying. The reporter wrapping result goes to the task, and only a rejected
            // submission is answered here, as IO_EXCEPTION.
            case "clearTemporaryFiles": {
                ResultReporter reporter = new ResultReporter(result);
                try {
                    ShareFileManager.executor.submit(new ClearTempTask(fileManager.context, reporter));
                } catch (Exception e) {
                    reporter.error("IO_EXCEPTION", e.getMessage(), null);
                }
                break;
            }
            case "fromUri": {
                String argUri = methodCall.argument("uriString");
                ResultReporter reporter = new ResultReporter(result);

                try {
                    Uri uri = null;
                    if (argUri != null) {
                        try {
                            uri = Uri.parse(argUri);
                        } catch (Exception e) {
                            e.toString();
                        }
                        if (uri != null && uri.getScheme() != null && uri.getScheme().equals("content")) {
                            String fileName = fileManager.resolveFileName(uri);
                            ShareFileManager.executor.submit(new UriCopyTask(fileManager.context, reporter, uri, fileName));
                        } else
                            reporter.error("URI_NOT_SUPPORTED", "Uri not supported", null);
                    } else reporter.error("URI_NOT_SUPPORTED", "Uri not supported", null);
                } catch (Exception e) {
                    reporter.error("IO_EXCEPTION", e.getMessage(), null);
                }
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * appended separator keeps a sibling such as share_temp2/a from passing as inside share_temp,
     * and the directory itself does not count as inside. getCanonicalPath may throw IOException,
     * which the share cases report as SHARE_ERROR.
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String directoryPath = directory.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(directoryPath);
    }
}
