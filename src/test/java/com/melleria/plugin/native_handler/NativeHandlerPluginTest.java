/*
 * Exercises the native_handler plugin through Engine. Each test sends method calls with JSON
 * arguments and checks the reply text. For side effects it inspects Robolectric shadows of the
 * application, the content resolver, and the audio and location services. The call helper strips
 * the channel and method prefix, so assertions compare only the outcome part. The started helper
 * takes the next activity intent the plugin launched. Each test gets a new plugin attachment from
 * the @Before method.
 */
package com.melleria.plugin.native_handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentUris;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import example.Engine;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NativeHandlerPluginTest {
    private final Engine engine = new Engine();

    @Before
    public void attach() {
        // Each test has a data folder of its own, while the sandbox keeps FileProvider's roots.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        engine.attach(NativeHandlerPlugin.class.getName());
    }

    /**
     * Returns the reply without its prefix. For example, "<< native_handler getAudioMode success
     * 3" becomes "success 3"; the prefix length is the channel, the method and the spaces around
     * them.
     */
    private String call(String method, String args) throws Exception {
        engine.run("call native_handler " + method + " " + args);
        return engine.last("<< native_handler " + method).substring(("<< native_handler " + method + " ").length());
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call sees the next launch in
     * order.
     */
    private Intent started() {
        return Shadows.shadowOf(engine.activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void focusIsGrantedAndAHeadsetButtonReachesDartOnce() throws Exception {
        // Focus is requested first so that a media session exists to receive the simulated headset
        // key. A play key must then produce exactly one onMediaButtonEvent line.
        assertEquals("success 0", call("requestAudioFocus", "true"));
        engine.run("button KEYCODE_MEDIA_PLAY");
        assertEquals(1, engine.out.stream().filter(l -> l.startsWith("<< native_handler onMediaButtonEvent")).count());
        assertEquals("<< native_handler onMediaButtonEvent \"play\"", engine.last("<< native_handler onMediaButtonEvent"));
        // A key that is no media button is dropped.
        engine.run("button KEYCODE_A");
        assertEquals(1, engine.out.stream().filter(l -> l.startsWith("<< native_handler onMediaButtonEvent")).count());
        // The player of audio_focus_assistant is made from the raw resource.
        assertEquals("success 0", call("reRegisterAudioFocus", "{\"delayMillis\": 0, \"enablePlay\": true}"));
        assertEquals("success 0", call("abandonAudioFocus", "false"));
        // An abandoned session is inactive: the button no longer reaches it.
        engine.run("button KEYCODE_MEDIA_PAUSE");
        assertEquals("<< native_handler onMediaButtonEvent \"play\"", engine.last("<< native_handler onMediaButtonEvent"));
        // A second abandon, with a null argument after the session is gone, answers
        // ABANDON_AUDIO_FOCUS_ERROR rather than success.
        assertTrue(call("abandonAudioFocus", "null").startsWith("error \"ABANDON_AUDIO_FOCUS_ERROR\""));
    }

    @Test
    public void voiceEnhancementAnswersAndNeedsASessionId() throws Exception {
        assertEquals("success null", call("initVoiceEnhance", "{\"audioSessionId\": 5}"));
        assertEquals("success false", call("isAecAvailable", ""));
        assertEquals("success null", call("releaseVoiceEnhance", ""));
        // A missing session id answers INVALID_ARGUMENT, while a string id answers AEC_ERROR
        // instead.
        assertEquals("error \"INVALID_ARGUMENT\" \"Missing or invalid audioSessionId\" null", call("initVoiceEnhance", "{}"));
        assertTrue(call("initVoiceEnhance", "{\"audioSessionId\": \"x\"}").startsWith("error \"AEC_ERROR\""));
    }

    @Test
    public void speakerRoutingChangesTheModeAndBack() throws Exception {
        AudioManager audio = engine.activity.getSystemService(AudioManager.class);
        call("switchToSpeaker", "");
        // 3 is AudioManager.MODE_IN_COMMUNICATION and 0 is MODE_NORMAL. Switching to the speaker
        // and back toggles both the mode and the speakerphone flag.
        assertEquals("success 3", call("getAudioMode", ""));
        assertTrue(audio.isSpeakerphoneOn());
        call("switchToDefaultAudio", "");
        assertEquals("success 0", call("getAudioMode", ""));
        assertFalse(audio.isSpeakerphoneOn());
    }

    @Test
    public void bluetoothNamesComeBackByAddressHintOrOutput() throws Exception {
        // Before the pair command no bonded device has this address, so the answer is an empty
        // string, not an error.
        assertEquals("success \"\"", call("getDeviceNameByAddress", "{\"address\": \"00:11:22:33:44:55\"}"));
        engine.run("pair 00:11:22:33:44:55 Buds Pro");
        assertEquals("success [\"Buds Pro\"]", call("getBluetoothDevice", ""));
        assertEquals("success \"Buds Pro\"", call("getDeviceNameByAddress", "{\"address\": \"00:11:22:33:44:55\"}"));
        // An unknown address still finds the device through bleName, which matches after trimming
        // spaces and ignoring case. A blank bleName matches nothing and gives the empty string.
        assertEquals("success \"Buds Pro\"", call("getDeviceNameByAddress", "{\"address\": \"AA:BB:CC:DD:EE:FF\", \"bleName\": \" buds pro \"}"));
        assertEquals("success \"\"", call("getDeviceNameByAddress", "{\"address\": \"AA:BB:CC:DD:EE:FF\", \"bleName\": \"  \"}"));
        call("openBluetoothSettings", "");
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, started().getAction());
    }

    @Test
    public void aShareStartsAChooserWithAContentUri() throws Exception {
        assertEquals("success null", call("shareText", "{\"text\": \"hello\", \"fileName\": \"note.txt\"}"));
        // The started intent is a chooser. The share intent travels inside it as EXTRA_INTENT and
        // carries the file as a FileProvider content URI under cache/share_temp, named by
        // fileName.
        Intent share = started().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.example.app.fileProvider/cache/share_temp/note.txt", uri.toString());
        // Reading the URI back through the content resolver shows the text was written to that
        // file as UTF-8.
        assertEquals("hello", new String(engine.activity.getContentResolver().openInputStream(uri).readAllBytes(), "UTF-8"));

        // A fileName like ../x, which would leave the share folder, is refused. An empty byte
        // payload is refused as missing.
        assertEquals("error \"INVALID_ARGUMENT\" \"fileName is invalid\" null", call("shareBytes", "{\"bytes\": {\"$bytes\": \"AQ==\"}, \"fileName\": \"../x\"}"));
        assertEquals("error \"INVALID_ARGUMENT\" \"bytes is required\" null", call("shareBytes", "{\"bytes\": {\"$bytes\": \"\"}}"));
        // createTempFile puts the file in the JVM temp folder, outside the app's files, and
        // shareFile refuses it with SHARE_ERROR. A file under getFilesDir is shared, and its MIME
        // type follows the .pdf extension.
        File outside = File.createTempFile("outside", ".txt");
        assertTrue(call("shareFile", "{\"filePath\": \"" + outside + "\"}").startsWith("error \"SHARE_ERROR\""));
        File kept = new File(engine.activity.getFilesDir(), "a.pdf");
        Files.write(kept.toPath(), new byte[] {1});
        assertEquals("success null", call("shareFile", "{\"filePath\": \"" + kept + "\", \"title\": \"T\"}"));
        assertEquals("application/pdf", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
    }

    @Test
    public void anImageLandsInMediaStoreAsPng() throws Exception {
        ShadowContentResolver resolver = Shadows.shadowOf(engine.activity.getContentResolver());
        // Registering an output stream for image row 1 makes the shadow resolver capture the bytes
        // the plugin writes to the URI its insert gets back.
        Uri item = ContentUris.withAppendedId(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 1);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        resolver.registerOutputStream(item, written);
        assertEquals("success true", call("saveImageToGallery", "{\"bytes\": {\"$bytes\": \"iVBORw==\"}, \"name\": \"a.jpg\"}"));
        // The display name gets .png appended even when it already ends in .jpg, so a.jpg becomes
        // a.jpg.png.
        assertEquals("a.jpg.png", resolver.getInsertStatements().get(0).getContentValues().get(MediaStore.Images.Media.DISPLAY_NAME));
        // All four payload bytes reach the stream. The later update sets IS_PENDING to 0 once
        // writing is done.
        assertEquals(4, written.size());
        assertEquals(0, resolver.getUpdateStatements().get(0).getContentValues().get(MediaStore.Images.Media.IS_PENDING));
        assertEquals("error \"INVALID_ARGUMENT\" \"图片数据为空\" null", call("saveImageToGallery", "{\"name\": \"b\"}"));
    }

    @Test
    public void aLocationAnswersOnceOneIsKnown() throws Exception {
        // No location is known until the location command supplies one. Turning the GPS provider
        // off then answers a different LOCATION_ERROR, even though a fix is known.
        assertEquals("error \"LOCATION_ERROR\" \"No last known location available\" null", call("getCurrentLocation", ""));
        engine.run("location 31.5 121.25");
        assertEquals("success {latitude=31.5, longitude=121.25}", call("getCurrentLocation", ""));
        Shadows.shadowOf(engine.activity.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("error \"LOCATION_ERROR\" \"GPS provider is not enabled\" null", call("getCurrentLocation", ""));
    }

    @Test
    public void fromUriCopiesContentUntilTheTemporaryFilesAreCleared() throws Exception {
        call("shareText", "{\"text\": \"copied\", \"fileName\": \"in.txt\"}");
        // fromUri replies asynchronously, so the test waits before reading its reply, which is the
        // copy's path between quotes.
        engine.run("call native_handler fromUri {\"uriString\": \"content://com.example.app.fileProvider/cache/share_temp/in.txt\"}");
        engine.waitFor(200);
        String reply = engine.last("<< native_handler fromUri");
        File copy = new File(reply.substring(reply.indexOf('"') + 1, reply.lastIndexOf('"')));
        assertTrue(copy.getPath().endsWith("uri_temp/in.txt"));
        assertEquals("copied", new String(Files.readAllBytes(copy.toPath()), "UTF-8"));
        assertEquals("error \"URI_NOT_SUPPORTED\" \"Uri not supported\" null", call("fromUri", "{\"uriString\": \"file:///x\"}"));

        // clearTemporaryFiles also replies later. It removes the copy that fromUri made.
        engine.run("call native_handler clearTemporaryFiles");
        engine.waitFor(200);
        assertEquals("<< native_handler clearTemporaryFiles success true", engine.last("<< native_handler clearTemporaryFiles"));
        assertFalse(copy.exists());
    }
}
