/*
 * Runs the earbuds plugin's method calls through Engine against Buds-A and Buds-B. It checks both
 * the replies and the callback lines the plugin pushes to Dart. Every test starts with Bluetooth
 * on and init done. Every test ends by destroying the RCSPController singleton and clearing the
 * earbuds system property, so the next test starts from a new controller. The call helper waits
 * after each call because replies and callbacks arrive later. The count helper searches all output
 * so far, letting tests assert how often an event occurred, not just what came last.
 */
package com.pelvolin.bluetoothmanager.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jieli.bluetooth.impl.rcsp.RCSPController;
import example.Engine;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The earbuds plugin's jobs, run as the host runs them, on the earbuds stand-in (Buds-A and Buds-B). */
@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    /**
     * A and B are JSON members without braces, spliced into argument objects such as connectDevice
     * {...}. DEV_A is the device map as it appears inside callback lines.
     */
    private static final String A = "\"name\": \"Buds-A\", \"address\": \"AA:BB:CC:DD:EE:01\"";
    private static final String B = "\"name\": \"Buds-B\", \"address\": \"AA:BB:CC:DD:EE:02\"";
    private static final String DEV_A = "device={address=\"AA:BB:CC:DD:EE:01\", name=\"Buds-A\"}";
    private final Engine engine = new Engine();

    @Before
    public void start() throws Exception {
        engine.attach(BluetoothManager.class.getName());
        engine.run("bluetooth on");
        // init is given 100 ms so the controller is set up before any test's first call.
        call("init", 100);
    }

    @After
    public void stop() {
        RCSPController.destroy();
        System.clearProperty("earbuds");
    }

    /** Calls method with its arguments, then lets the worker, the earbuds and the main looper run for ms. */
    private void call(String methodAndArguments, long ms) throws Exception {
        engine.run("call bluetooth_manager " + methodAndArguments);
        engine.waitFor(ms);
    }

    private String last(String method) {
        return engine.last("<< bluetooth_manager " + method);
    }

    /**
     * Counts the lines containing part anywhere in the output kept since the engine started, or
     * since the last out.clear().
     */
    private long count(String part) {
        return engine.out.stream().filter(line -> line.contains(part)).count();
    }

    /**
     * 500 ms is long enough for the connecting, connected and bond callbacks that follow
     * connectDevice to be printed.
     */
    private void connect(String device) throws Exception {
        call("connectDevice {" + device + "}", 500);
    }

    @Test
    public void setup() throws Exception {
        call("getPlatformVersion", 0);
        call("setLog {\"log\": false}", 0);
        call("configureMixedRcsp", 100);
        assertEquals("<< bluetooth_manager getPlatformVersion success \"Android 15\"", last("getPlatformVersion"));
        assertEquals("<< bluetooth_manager setLog success 0", last("setLog"));
        assertEquals("<< bluetooth_manager init success 0", last("init"));
        assertEquals("<< bluetooth_manager configureMixedRcsp success 0", last("configureMixedRcsp"));
    }

    @Test
    public void scanFindsTheEarbudsAndConnectsAHistoryDeviceWhileNoneIsConnected() throws Exception {
        // Scans for 600 ms and waits 700 ms. Buds-B is listed exactly once, unconnected, with rssi
        // -63, and no connection is made while nothing has been connected before.
        call("startScan {\"time\": 600}", 700);
        assertEquals("<< bluetooth_manager startScan success 0", last("startScan"));
        assertTrue(count("discoveryDevices {address=\"AA:BB:CC:DD:EE:02\", connected=false, name=\"Buds-B\", rssi=-63}") == 1);
        assertEquals(0, count("onConnection"));
        connect(A);
        // After A has connected once it is in the history. Disconnecting it leaves nothing
        // connected, so the next scan connects A with status 1 without a connectDevice call.
        call("disconnectDevice {" + A + "}", 100);
        call("startScan {\"time\": 600}", 800);
        assertTrue(last("onConnection").contains("connect_status=1, device={address=\"AA:BB:CC:DD:EE:01\""));
    }

    @Test
    public void connectReportsConnectingConnectedAndBonded() throws Exception {
        connect(A);
        assertEquals("<< bluetooth_manager connectDevice success 0", last("connectDevice"));
        // Status 3 with connected=false and status 1 with connected=true each appear exactly once
        // for A.
        assertEquals(1, count("onConnection {connect_status=3, device={address=\"AA:BB:CC:DD:EE:01\", connected=false"));
        assertEquals(1, count("onConnection {connect_status=1, device={address=\"AA:BB:CC:DD:EE:01\", connected=true"));
        // BOND_BONDING (11) is not forwarded, BOND_BONDED (12) is.
        assertEquals("<< bluetooth_manager onBondStatus {bond_status=12, " + DEV_A + "}", last("onBondStatus"));
        assertEquals(0, count("bond_status=11"));
    }

    @Test
    public void aNewPluginInstanceIsSetUpWhenTheEngineIsCreatedAgain() throws Exception {
        connect(A);
        // Detaching and attaching again creates a new plugin instance. The history from the first
        // instance still lists A, and connecting B succeeds through the new instance.
        engine.detach(BluetoothManager.class.getName());
        engine.attach(BluetoothManager.class.getName());
        call("init", 100);
        call("getHistoryDevice", 100);
        assertEquals("<< bluetooth_manager getHistoryDevice success [{address=\"AA:BB:CC:DD:EE:01\", connected=true, name=\"Buds-A\"}]",
                last("getHistoryDevice"));
        connect(B);
        assertEquals("<< bluetooth_manager connectDevice success 0", last("connectDevice"));
    }

    @Test
    public void disconnectAndSwitchMatchNameAndAddress() throws Exception {
        call("getConnectedDevice", 100);
        assertEquals("<< bluetooth_manager getConnectedDevice success []", last("getConnectedDevice"));
        connect(A);
        connect(B);
        // Switch and disconnect need both name and address to match one device. Buds-B with A's
        // address answers -1 to both.
        call("switchConnectedDevice {\"name\": \"Buds-B\", \"address\": \"AA:BB:CC:DD:EE:01\"}", 100);
        assertEquals("<< bluetooth_manager switchConnectedDevice success -1", last("switchConnectedDevice"));
        // Matching both of A's fields makes A the device reported by getUsingDevice.
        call("switchConnectedDevice {" + A + "}", 100);
        call("getUsingDevice", 100);
        assertEquals("<< bluetooth_manager getUsingDevice success {address=\"AA:BB:CC:DD:EE:01\", name=\"Buds-A\"}", last("getUsingDevice"));
        call("disconnectDevice {\"name\": \"Buds-A\", \"address\": \"AA:BB:CC:DD:EE:02\"}", 100);
        assertEquals("<< bluetooth_manager disconnectDevice success -1", last("disconnectDevice"));
        call("disconnectDevice {" + B + "}", 100);
        assertEquals("<< bluetooth_manager disconnectDevice success 0", last("disconnectDevice"));
        call("getConnectedDevice", 100);
        assertEquals("<< bluetooth_manager getConnectedDevice success [{address=\"AA:BB:CC:DD:EE:01\", name=\"Buds-A\"}, "
                + "{address=\"AA:BB:CC:DD:EE:01\", name=\"Buds-A\"}]", last("getConnectedDevice"));
    }

    @Test
    public void reconnectAnswersForHistoryAndOtherAddresses() throws Exception {
        connect(A);
        call("disconnectDevice {" + A + "}", 100);
        // reconnect answers 0 for an address in the history and -1 for one never connected.
        call("reconnect {\"address\": \"AA:BB:CC:DD:EE:01\"}", 500);
        assertEquals("<< bluetooth_manager reconnect success 0", last("reconnect"));
        call("reconnect {\"address\": \"AA:BB:CC:DD:EE:02\"}", 100);
        assertEquals("<< bluetooth_manager reconnect success -1", last("reconnect"));
        // In the history, but no device can be had while Bluetooth is off.
        engine.run("bluetooth off");
        // Clearing the output makes sure the -1 read next comes from this call, since the previous
        // reconnect also answered -1.
        engine.out.clear();
        call("reconnect {\"address\": \"AA:BB:CC:DD:EE:01\"}", 100);
        assertEquals("<< bluetooth_manager reconnect success -1", last("reconnect"));
    }

    @Test
    public void history() throws Exception {
        connect(A);
        connect(B);
        call("getHistoryDevice", 100);
        // History is ordered newest first: B, connected last, comes before A.
        assertEquals("<< bluetooth_manager getHistoryDevice success [{address=\"AA:BB:CC:DD:EE:02\", connected=true, name=\"Buds-B\"}, "
                + "{address=\"AA:BB:CC:DD:EE:01\", connected=true, name=\"Buds-A\"}]", last("getHistoryDevice"));
        // Removing by name and address drops only B. clearHistoryDeviceRecord then empties the
        // list.
        call("removeHistoryDevice {" + B + "}", 100);
        call("getHistoryDevice", 100);
        assertEquals("<< bluetooth_manager getHistoryDevice success [{address=\"AA:BB:CC:DD:EE:01\", connected=true, name=\"Buds-A\"}]",
                last("getHistoryDevice"));
        call("clearHistoryDeviceRecord", 100);
        call("getHistoryDevice", 100);
        assertEquals("<< bluetooth_manager getHistoryDevice success []", last("getHistoryDevice"));
    }

    @Test
    public void deviceInfoAdvInfoAndCallState() throws Exception {
        connect(A);
        // After connecting: the ADV info read (sdkType 4 takes the ADV path) and the earbuds' ADV notify (cmd 194).
        assertEquals(1, count("deviceName=\"Buds-A\""));
        assertEquals(1, count("deviceName=\"\""));
        call("getDeviceInfo", 100);
        // The EDR address is reported in lower case without colons, so AA:BB:CC:DD:EE:01 becomes
        // aabbccddee01. The battery level is 80 and sdkType is 4.
        assertTrue(last("getDeviceInfo").contains("edrAddr=\"aabbccddee01\""));
        assertTrue(last("getDeviceInfo").contains("name=\"Buds-A\", protocolVersion=\"1.0\", quantity=80, sdkType=4"));
        call("getAdvInfo", 100);
        // getAdvInfo does one more ADV read, which raises the Buds-A name count from one to two.
        assertEquals(2, count("deviceName=\"Buds-A\""));
        // A work mode change makes the earbuds ask for a new ADV read (cmd 196, op 0).
        call("setWorkMode 0", 100);
        // setWorkMode 0 shows up as workModel=1 in the next ADV info, and setWorkMode 1 later
        // shows up as workModel=2.
        assertTrue(last("onAdvInfo").contains("workModel=1"));
        call("getCallState", 0);
        assertEquals("<< bluetooth_manager getCallState success false", last("getCallState"));
        // The call state is false until a PHONE_STATE broadcast with state RINGING. After it, both
        // the incoming-call and call-state callbacks fire with status 1 and the connected device's
        // address as uuid.
        engine.run("broadcast android.intent.action.PHONE_STATE {\"state\": \"RINGING\"}");
        call("getCallState", 0);
        assertEquals("<< bluetooth_manager getCallState success true", last("getCallState"));
        assertEquals("<< bluetooth_manager onIncomingCallStateChanged {isIncomingCall=true, status=1, uuid=\"AA:BB:CC:DD:EE:01\"}",
                last("onIncomingCallStateChanged"));
        assertEquals("<< bluetooth_manager onCallStateChanged {isCalling=true, status=1, uuid=\"AA:BB:CC:DD:EE:01\"}",
                last("onCallStateChanged"));
    }

    @Test
    public void advInfoIsReadOnlyForSdkTypesThatUseTwsCommands() throws Exception {
        // The controller is destroyed first so that init builds a new one with the earbuds
        // property set, and the device at AA:BB:CC:DD:EE:09 named Plain is connected instead.
        RCSPController.destroy();
        System.setProperty("earbuds", "Plain,AA:BB:CC:DD:EE:09,-40,0");
        call("init", 100);
        connect("\"address\": \"AA:BB:CC:DD:EE:09\"");
        call("getAdvInfo", 100);
        // getAdvInfo still answers 0 and one onAdvInfo is sent, but no ADV read of the name
        // happens for this device.
        assertEquals("<< bluetooth_manager getAdvInfo success 0", last("getAdvInfo"));
        assertEquals(0, count("deviceName=\"Plain\""));
        assertEquals(1, count("onAdvInfo"));
    }

    @Test
    public void earbudSettings() throws Exception {
        connect(A);
        // A key setting sent as a list of maps comes back unchanged in the next ADV info.
        call("configureKeySetting [{\"keyNum\": 1, \"action\": 2, \"function\": 3}]", 100);
        call("getAdvInfo", 100);
        assertTrue(last("onAdvInfo").contains("keySettingsList=[{action=2, function=3, keyNum=1}]"));
        call("setWorkMode 1", 100);
        assertEquals("<< bluetooth_manager setWorkMode success 0", last("setWorkMode"));
        assertTrue(last("onAdvInfo").contains("workModel=2"));
        call("getEqInfo", 100);
        // The EQ query answers through the onEqPreset callback, here with number=3.
        assertTrue(last("onEqPreset").contains("number=3"));
        // The change callback reports count=3 from the three values and shows the value list as
        // bytes[3]. The freqs and mode come back as sent.
        call("configureEqInfo {\"mode\": 6, \"value\": [3, 2, 1], \"freqs\": [100, 1000, 10000]}", 100);
        assertEquals("<< bluetooth_manager onEqChange {" + DEV_A + ", eqInfo={count=3, dynamic=false, freqs=[100, 1000, 10000], "
                + "mode=6, value=bytes[3]}}", last("onEqChange"));
        // The five voice mode fields are echoed by the voiceModeInfo callback and again by a later
        // getVoiceMode.
        call("setVoiceMode {\"mode\": 1, \"leftMax\": 10, \"leftCurVal\": 7, \"rightMax\": 10, \"rightCurVal\": 6}", 100);
        assertEquals("<< bluetooth_manager setVoiceMode success 0", last("setVoiceMode"));
        assertEquals("<< bluetooth_manager voiceModeInfo {leftCurVal=7, leftMax=10, mode=1, rightCurVal=6, rightMax=10}",
                last("voiceModeInfo"));
        call("getVoiceMode", 100);
        assertEquals("<< bluetooth_manager getVoiceMode success {leftCurVal=7, leftMax=10, mode=1, rightCurVal=6, rightMax=10}",
                last("getVoiceMode"));
    }

    @Test
    public void alarmBell() throws Exception {
        // With no device connected, stopping the alarm bell answers -1. Once A is connected,
        // audition and stop both answer 0, and the controller's device info then holds two default
        // bells.
        call("stopPlayAlarmBell", 100);
        assertEquals("<< bluetooth_manager stopPlayAlarmBell success -1", last("stopPlayAlarmBell"));
        connect(A);
        call("auditionAlarmBell", 100);
        assertEquals("<< bluetooth_manager auditionAlarmBell success 0", last("auditionAlarmBell"));
        assertEquals(2, RCSPController.getInstance().getDeviceInfo().getAlarmDefaultBells().size());
        call("stopPlayAlarmBell", 100);
        assertEquals("<< bluetooth_manager stopPlayAlarmBell success 0", last("stopPlayAlarmBell"));
    }

    @Test
    public void customCommandJsonComesBackAsTranslateMode() throws Exception {
        connect(A);
        // A byte, which arrives as an Integer, goes instead of the text.
        call("sendCustomCmd {\"customCmdByte\": 7, \"customCmdText\": \"{\\\"cmd\\\": \\\"2\\\"}\"}", 100);
        assertEquals("<< bluetooth_manager sendCustomCmd success 0", last("sendCustomCmd"));
        assertEquals(0, count("onTranslateMode"));
        // Without the byte, the JSON text is sent and comes back as onTranslateMode: mode is the
        // cmd value "2" and keyword is the whole JSON text.
        call("sendCustomCmd {\"customCmdText\": \"{\\\"cmd\\\": \\\"2\\\"}\"}", 100);
        assertEquals("<< bluetooth_manager sendCustomCmd success 0", last("sendCustomCmd"));
        assertEquals("<< bluetooth_manager onTranslateMode {audioType=0, channel=1, " + DEV_A + ", keyword=\"{\"cmd\": \"2\"}\", "
                + "mode=\"2\", sampleRate=16000}", last("onTranslateMode"));
        // Text with no cmd member, such as {"wake": 1}, comes back as mode "100".
        call("sendCustomCmd {\"customCmdText\": \"{\\\"wake\\\": 1}\"}", 100);
        assertTrue(last("onTranslateMode").contains("mode=\"100\""));
    }

    @Test
    public void translationStreamsRawAndDecodedAudioAndExitsBeforeEntering() throws Exception {
        connect(A);
        call("initTranslate", 100);
        assertEquals("<< bluetooth_manager initTranslate success 0", last("initTranslate"));
        // Entering mode 1 starts streaming audio. Within 200 ms more than five frames arrive
        // without a dataSource, and at least one arrives with dataSource 1.
        call("enterTranslateMode {\"mode\": 1, \"audioType\": 4, \"strategy\": 0}", 200);
        assertTrue(last("onTranslateMode").contains("mode=1"));
        assertTrue(count("onTranslateData") > 5);
        assertTrue(count(", dataSource=null, " + DEV_A) > 5);
        assertTrue(count(", dataSource=1, " + DEV_A) > 0);
        call("sendTranslateData {\"audio\": {\"$bytes\": \"AAAAAA==\"}, \"audioType\": 4, \"dataSource\": 1}", 100);
        assertEquals("<< bluetooth_manager sendTranslateData success 0", last("sendTranslateData"));
        // Switching from mode 1 to mode 2 reports mode 0 exactly once and then mode 2, so the
        // earlier mode is exited before the new one is entered.
        call("enterTranslateMode {\"mode\": 2, \"audioType\": 2, \"strategy\": 1}", 100);
        assertEquals(1, count("onTranslateMode {audioType=0, channel=1, " + DEV_A + ", mode=0"));
        assertTrue(last("onTranslateMode").contains("mode=2"));
        call("exitTranslateMode", 100);
        assertTrue(last("onTranslateMode").contains("mode=0"));
        // A session must produce no translate error and no line saying a message was sent off the
        // main thread.
        assertEquals(0, count("onTranslateError"));
        assertEquals(0, count("sent off the main thread"));
        call("disconnectDevice {" + A + "}", 100);
        // Once A is disconnected, entering translate mode answers onTranslateError with code 4097
        // and an empty device map.
        call("enterTranslateMode {\"mode\": 1}", 100);
        assertEquals("<< bluetooth_manager onTranslateError {code=4097, device={}, message=\"no device connected\"}",
                last("onTranslateError"));
    }

    @Test
    public void otaSendsTheFileAndEndsAfterTheReboot() throws Exception {
        // Without a connection startOTA answers -1. With one, a missing file is reported as an
        // onError status instead of a reply code.
        call("startOTA {\"otaFile\": \"x.ufw\"}", 100);
        assertEquals("<< bluetooth_manager startOTA success -1", last("startOTA"));
        connect(A);
        call("startOTA {\"otaFile\": \"missing.ufw\"}", 100);
        assertTrue(last("onOTAStatus").contains("function=\"onError\""));
        File firmware = File.createTempFile("firmware", ".ufw");
        // A 600-byte firmware file and a 1600 ms wait let the update run to the end: one start,
        // three progress reports (one at progress 100.0 with type 1), one reconnect request, and
        // onStopOTA as the final status.
        Files.write(firmware.toPath(), new byte[600]);
        call("startOTA {\"otaFile\": \"" + firmware + "\"}", 1600);
        assertEquals("<< bluetooth_manager startOTA success 0", last("startOTA"));
        assertEquals(1, count("onOTAStatus {arg={}, " + DEV_A + ", function=\"onStartOTA\"}"));
        assertEquals(3, count("function=\"onProgress\""));
        assertEquals(1, count("arg={progress=100.0, type=1}"));
        assertEquals(1, count("function=\"onNeedReconnect\""));
        assertEquals("<< bluetooth_manager onOTAStatus {arg={}, " + DEV_A + ", function=\"onStopOTA\"}", last("onOTAStatus"));
        assertTrue(count("onOTAStatus {arg={status=1}") >= 2);
    }

    @Test
    public void dhfBox() throws Exception {
        // Dropping the earphone's EDR link with nothing connected answers the NOT_CONNECTED error.
        call("dhfDisconnectEarphoneEdr", 100);
        assertTrue(last("dhfDisconnectEarphoneEdr").startsWith("<< bluetooth_manager dhfDisconnectEarphoneEdr error \"NOT_CONNECTED\""));
        connect(A);
        call("dhfBoxConfigure", 100);
        call("dhfBoxConnect {\"address\": \"11:22:33:44:55:66\"}", 200);
        // dhfBoxConnect does not answer by itself. Its reply is held until the gatt command
        // reports a result for that address, and then it answers success with the address.
        assertNull(last("dhfBoxConnect"));
        engine.run("gatt 11:22:33:44:55:66 0 2");
        assertEquals("<< bluetooth_manager dhfBoxConnect success {address=\"11:22:33:44:55:66\", type=\"success\"}", last("dhfBoxConnect"));
        // With the box connected, dropping the earphone's EDR link answers 0, and an onConnection
        // with status 0 follows.
        call("dhfDisconnectEarphoneEdr", 100);
        assertEquals("<< bluetooth_manager dhfDisconnectEarphoneEdr success 0", last("dhfDisconnectEarphoneEdr"));
        assertTrue(last("onConnection").contains("connect_status=0"));
        call("dhfBoxDisconnect", 100);
        call("dhfBoxDestroy", 100);
        assertEquals("<< bluetooth_manager dhfBoxDestroy success 0", last("dhfBoxDestroy"));
        // After destroy, a new connect can be made. A gatt result with status 133 answers it as a
        // failure whose reason names that status.
        call("dhfBoxConnect {\"address\": \"11:22:33:44:55:66\"}", 200);
        engine.run("gatt 11:22:33:44:55:66 133 0");
        assertEquals("<< bluetooth_manager dhfBoxConnect success {reason=\"GATT status 133\", type=\"failure\"}", last("dhfBoxConnect"));
    }
}
