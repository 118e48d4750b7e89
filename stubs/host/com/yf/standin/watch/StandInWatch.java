// Stand-in for the smart watch: a plain device behind Robolectric's Bluetooth shadows, found by the
// app's Bluetooth LE scans under its advertised name, that answers the app's packets (the [cmd][n], H2DR/D2HP and A5 families) from the bytes it gets and its own
// state (clock, profile, settings, alarms, notifications, the activity data a run gives it); in
// bootloader mode (setDfuMode) it offers only the DFU service and takes a firmware image.
package com.yf.standin.watch;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.yf.lib.bluetooth.core.protocol.ChecksumUtil;
import com.yf.lib.bluetooth.core.protocol.CommandBuilder;
import com.yf.lib.bluetooth.device.GattUuids;
import com.yf.lib.bluetooth.device.callback.PacketUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * A watch at one address. {@link #attach} makes the adapter and its scans find it; the app's connectGatt then
 * reaches it through {@link ShadowWatchGatt}. Replies are posted on the main looper, never sent
 * inside the app's write.
 */
public class StandInWatch {

    public static final String DEFAULT_ADDRESS = "C0:4B:13:00:2A:01";
    public static final String DEFAULT_NAME = "WeLoop Now2 2A01";

    private static final Map<String, StandInWatch> watches = new ConcurrentHashMap<>();
    private static final int FRAME_BYTES = 128;
    private static final int CMD_DATA = 0x63;

    /** A block of activity data and the time it starts at. */
    private static final class Block {
        final Calendar start;
        final byte[] data;

        Block(Calendar start, byte[] data) {
            this.start = start;
            this.data = data;
        }
    }

    private enum Sync { idle, metaEcho, readRequest, streaming, totalsEcho, totalsFinal }

    private final String address;
    private final String name;
    private final Handler main = new Handler(Looper.getMainLooper());
    private ShadowWatchGatt link;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private List<BluetoothGattService> services;
    private volatile boolean silent;
    private volatile boolean shortHandshakeReply;
    private volatile boolean corruptNextBlock;

    private int battery = 80;
    private String firmwareVersion = "1.3.0";
    private String hardwareVersion = "H2";
    private String serialNumber = "SN2A01";
    private long clockBase2014 = -1;
    private long clockSetAtMs;
    private byte[] profile;
    private int goal = 8000;
    private final byte[] reminderSlots = {9, 0, 15, 30};
    private final byte[] notDisturb = {22, 0, 7, 0};
    /** Start and end of the sitting reminder (A5 0x60); equal times when it is off. */
    private volatile byte[] sedentary = {9, 0, 18, 0};
    private final int counterIndex = 3;
    private final int counterValue = 1234;
    private final String firmwareName = "NOW2";
    private final byte[] macBytes;
    private final List<byte[]> notifications = new CopyOnWriteArrayList<>();
    private final List<byte[]> acks = new CopyOnWriteArrayList<>();
    private final List<byte[]> writes = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> settings = new ConcurrentHashMap<>();
    private final byte[][] alarmSlots = {{7, 30, 0x1f}, {(byte) (0x80 | 8), 0, 0x60}, {0, 0, 0},
            {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}, {0, 0, 0}};
    private volatile boolean refuseSettings;
    private int rawExpected = -1;
    private final List<byte[]> rawCommands = new CopyOnWriteArrayList<>();
    private int[] faceInfo = {0x0102, 0x0007, 0x0013};
    private enum Dial { idle, meta, frameMeta, frame }
    private Dial dial = Dial.idle;
    private int dialInfoStep;
    private byte[] dialData;
    private int dialOffset;
    private int dialFrameLeft;
    private short dialCrc;
    private int dialMode;
    private final List<byte[]> faces = new CopyOnWriteArrayList<>();
    private final Map<Integer, byte[]> files = new ConcurrentHashMap<>();
    private final Map<Integer, byte[]> partialFiles = new ConcurrentHashMap<>();
    private volatile byte[] epoHeader;
    private final Map<Integer, java.util.Set<Integer>> heldBlocks = new ConcurrentHashMap<>();
    private final List<String> fileHeaders = new CopyOnWriteArrayList<>();
    private volatile boolean failNextBlockCrc;
    private int fileIndex = -1;
    private int blockOffset;
    private int blockLen;
    private short blockCrc;
    private final ByteArrayOutputStream blockBytes = new ByteArrayOutputStream();
    /** Current fonts until a run sets others: areas ending with the signatures 10608 and 28716. */
    private final byte[][] fontAreas = {{0x70, 0x29}, {0x2C, 0x70}, null};
    private final List<String> fontWrites = new CopyOnWriteArrayList<>();
    private int fontArea;
    private int fontOffset;
    private int fontLeft;
    private int fontFrame;
    private int frameBytes;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private int incomingCmd = -1;

    private final Deque<Block> blocks = new ArrayDeque<>();
    private int[] totals = new int[]{0, 0, 0, 0};

    /** The Nordic DFU service of a watch in its bootloader ("DfuTarg"): write 1531, notify 1532. */
    public static final java.util.UUID DFU_SERVICE = java.util.UUID.fromString("00001530-1212-efde-1523-785feabcd123");
    /**
     * In the legacy DFU bootloader this UUID is the control point, which takes the opcodes and
     * also notifies the replies, while 1532 is the packet characteristic that takes the image
     * bytes. Here 1531 takes opcodes and image bytes alike, and 1532 only notifies.
     */
    public static final java.util.UUID DFU_WRITE = java.util.UUID.fromString("00001531-1212-efde-1523-785feabcd123");
    public static final java.util.UUID DFU_NOTIFY = java.util.UUID.fromString("00001532-1212-efde-1523-785feabcd123");
    private volatile boolean dfuMode;
    private volatile boolean corruptNextDfuPacket;
    private final ByteArrayOutputStream dfuBytes = new ByteArrayOutputStream();
    private int dfuSize = -1;
    private short dfuCrc;
    private int dfuPackets;
    private volatile byte[] dfuValidated;
    private volatile byte[] firmwareImage;
    private Sync sync = Sync.idle;
    private int channel;
    private Block current;
    private int sent;
    private boolean fillerSent;

    private StandInWatch(String address, String name) {
        this.address = address;
        this.name = name;
        String[] parts = address.split(":");
        macBytes = new byte[6];
        for (int i = 0; i < 6; i++) {
            macBytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
    }

    /**
     * Puts a watch at the address, advertising its name to Bluetooth LE scans; Bluetooth is on
     * and allowed.
     */
    public static StandInWatch attach(String address, String name) {
        StandInWatch watch = new StandInWatch(address, name);
        watches.put(address, watch);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -60, 0));
        log("attached " + name + " at " + address);
        return watch;
    }

    public static StandInWatch attach() {
        return attach(DEFAULT_ADDRESS, DEFAULT_NAME);
    }

    static StandInWatch find(String address) {
        return address == null ? null : watches.get(address);
    }

    public void detach() {
        watches.remove(address);
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    // ---- what a run gives the watch and reads back ----

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public void setFirmware(String firmwareVersion, String hardwareVersion, String serialNumber) {
        this.firmwareVersion = firmwareVersion;
        this.hardwareVersion = hardwareVersion;
        this.serialNumber = serialNumber;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    /** Activity bytes (a whole number of 16-bit words) recorded from start on; synced oldest first. */
    public synchronized void addActivity(Calendar start, byte[] data) {
        if (data.length % 2 != 0) {
            throw new IllegalArgumentException("activity data is counted in 16-bit words");
        }
        blocks.add(new Block((Calendar) start.clone(), data.clone()));
    }

    /** A block of records built with ActivityRecords, synced as the watch's own data. */
    public void addActivity(ActivityRecords records) {
        addActivity(records.getStart(), records.toBytes());
    }

    public synchronized int pendingActivityBlocks() {
        return blocks.size();
    }

    /** Today's totals: steps, distance in cm, calories (cal, as the app stores them), active minutes. */
    public void setTotals(int steps, int distanceCm, int kcal, int minutes) {
        totals = new int[]{steps, distanceCm, kcal, minutes};
    }

    /** The watch takes packets but answers none (for timeouts). */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /** The next handshake reply is cut to 20 bytes. */
    public void setShortHandshakeReply(boolean shortReply) {
        this.shortHandshakeReply = shortReply;
    }

    /** The next activity block goes out with one byte flipped (its CRC then fails). */
    public void corruptNextBlock() {
        this.corruptNextBlock = true;
    }

    /** Settings and alarms (A5 writes) are answered [A5,cmd,00]: refused. */
    public void setRefuseSettings(boolean refuse) {
        this.refuseSettings = refuse;
    }

    /** Alarm slot (0-9) as kept: hour (bit 7 set when off), minute, week mask (bit 0 = Monday). */
    public byte[] getAlarm(int slot) {
        synchronized (alarmSlots) {
            return alarmSlots[slot].clone();
        }
    }

    /** Payloads (checksum checked and dropped) of the raw commands received. */
    public List<byte[]> getRawCommands() {
        return Collections.unmodifiableList(rawCommands);
    }

    /** The watch was renamed on its own menu and tells the phone: [D2HP][45][n][name][sum]. */
    public void sendName(String newName) {
        byte[] text = newName.getBytes(StandardCharsets.UTF_8);
        byte[] packet = new byte[7 + text.length];
        System.arraycopy(CommandBuilder.build("D2HP", 0x45, text.length, 0), 0, packet, 0, 6);
        System.arraycopy(text, 0, packet, 6, text.length);
        ChecksumUtil.fillChecksum(packet);
        notifyCmd(packet);
    }

    /** The user chose "forget phone" on the watch. */
    public void sendForgetPhone() {
        notifyCmd(tagged(0x46, 0, 0));
    }

    /** The remote shutter, command 89: channel bits 4-5 device mode, 2-3 mode, 0-1 data. */
    public void sendCamera(int channel) {
        notifyCmd(tagged(89, 0, channel));
    }

    /** The watch shows its photo (0) or video (1) screen, command 92. */
    public void sendRecordScreen(int data) {
        notifyCmd(tagged(92, 0, data));
    }

    /** A5 0x64: mode byte (high nibble 0 ride / else run, low nibble 1 going on), seconds, distance. */
    public void sendSportStatus(int mode, int seconds, int distance) {
        ByteBuffer out = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) 0xA5).put((byte) 0x64).put((byte) 7).put((byte) mode).putInt(seconds).putShort((short) distance);
        notifyCmd(out.array());
    }

    /** What the watch reports in its 0x9A face info: device id, face id, resource version. */
    public void setFaceInfo(int deviceId, int faceId, int resourceVersion) {
        faceInfo = new int[]{deviceId, faceId, resourceVersion};
    }

    /** The watch faces received whole with a matching CRC, oldest first. */
    public List<byte[]> getFaces() {
        return Collections.unmodifiableList(faces);
    }

    /** The mode byte of the last face transfer's meta. */
    public int getFaceMode() {
        return dialMode;
    }

    /** Files received whole by index (80 weather, 13 EPO, 7 firmware, 8-10 faces, 0/1 fonts). */
    public byte[] getFile(int index) {
        return files.get(index);
    }

    /** The extra bytes of the EPO file's (13) first block header, or null before one. */
    public byte[] getEpoHeader() {
        return epoHeader == null ? null : epoHeader.clone();
    }

    /** The block headers (0x78) received as "index@offset+length". */
    public List<String> getFileHeaders() {
        return Collections.unmodifiableList(fileHeaders);
    }

    /** The next whole file block is answered "CRC error" once. */
    public void failNextBlockCrc() {
        failNextBlockCrc = true;
    }

    /** Forgets the whole files but keeps the blocks held so far (a transfer broken off). */
    public void keepOnlyBlocksOf(int index, int blocks) {
        files.remove(index);
        java.util.Set<Integer> held = heldBlocks.get(index);
        if (held != null) {
            held.removeIf(offset -> offset >= blocks * 4096);
        }
    }

    public boolean isConnected() {
        return link != null && link.isOpen();
    }

    /** The handshake's profile bytes as received (21 bytes), or null before a handshake. */
    public byte[] getProfile() {
        return profile == null ? null : profile.clone();
    }

    public int getProfileGender() {
        return profile[6];
    }

    public int getProfileAge() {
        return profile[7];
    }

    public int getProfileHeight() {
        return profile[8] & 0xff;
    }

    public int getProfileWeight() {
        return ByteBuffer.wrap(profile, 9, 2).order(ByteOrder.LITTLE_ENDIAN).getShort();
    }

    /** Seconds since 2014-01-01 UTC on the watch's clock; -1 before the phone set it. */
    public long getClock() {
        if (clockBase2014 < 0) {
            return -1;
        }
        return clockBase2014 + (System.currentTimeMillis() - clockSetAtMs) / 1000L;
    }

    /** Payloads of the notifications (command 0x79) received. */
    public List<byte[]> getNotifications() {
        return Collections.unmodifiableList(notifications);
    }

    /** The phone's answers to packets the watch sent unasked. */
    public List<byte[]> getAcks() {
        return Collections.unmodifiableList(acks);
    }

    /** Every packet written on the command characteristic. */
    public List<byte[]> getWrites() {
        return Collections.unmodifiableList(writes);
    }

    /** The last A5 or H2DR setting received for a command id (A5 byte 1, H2DR byte 4). */
    public byte[] getSetting(int command) {
        return settings.get(command);
    }

    /** Sends a packet the watch starts (music, camera, phone, run state...) on the command channel. */
    public void send(byte[] packet) {
        notifyCmd(packet);
    }

    /** The link drops from the watch's side (out of range). */
    public void dropLink() {
        ShadowWatchGatt l = link;
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        link = null;
        if (l == null) {
            return;
        }
        log("link dropped");
        main.post(() -> {
            if (l.isOpen()) {
                cb.onConnectionStateChange(g, 8, BluetoothGatt.STATE_DISCONNECTED);
            }
        });
    }

    /** From the next link on, the watch is in its bootloader: it offers only the DFU service. */
    public void setDfuMode(boolean dfuMode) {
        this.dfuMode = dfuMode;
    }

    /** The next DFU data packet is taken with one byte changed, so the image's CRC fails. */
    public void corruptNextDfuPacket() {
        corruptNextDfuPacket = true;
    }

    /** The firmware image the watch activated after a DFU transfer, or null. */
    public byte[] getFirmwareImage() {
        byte[] image = firmwareImage;
        return image == null ? null : image.clone();
    }

    /** The phone fixes received (14-byte raw commands): {time s, lon 1e-6 deg, lat 1e-6 deg, altitude m}. */
    public List<int[]> getGpsLocations() {
        List<int[]> fixes = new ArrayList<>();
        for (byte[] raw : rawCommands) {
            if (raw.length == 14) {
                ByteBuffer in = ByteBuffer.wrap(raw).order(ByteOrder.LITTLE_ENDIAN);
                fixes.add(new int[]{in.getInt(), in.getInt(), in.getInt(), in.getShort()});
            }
        }
        return fixes;
    }

    /** The font areas the watch holds (font table, index table, GBK library; null when absent). */
    public synchronized void setFontAreas(byte[] first, byte[] second, byte[] third) {
        fontAreas[0] = first == null ? null : first.clone();
        fontAreas[1] = second == null ? null : second.clone();
        fontAreas[2] = third == null ? null : third.clone();
    }

    public synchronized byte[] getFontArea(int area) {
        return fontAreas[area] == null ? null : fontAreas[area].clone();
    }

    /** The font blocks written (0x42) as "area@offset+length". */
    public List<String> getFontWrites() {
        return Collections.unmodifiableList(fontWrites);
    }

    // ---- GATT side, called by ShadowWatchGatt ----

    void onOpened(ShadowWatchGatt shadow, BluetoothGatt g, BluetoothGattCallback cb) {
        link = shadow;
        gatt = g;
        callback = cb;
        services = dfuMode ? buildDfuServices() : buildServices();
        resetSync();
        log("connect request");
        main.post(() -> {
            if (shadow.isOpen() && link == shadow) {
                cb.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_CONNECTED);
            }
        });
    }

    void onDisconnectRequested(ShadowWatchGatt shadow) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        if (link == shadow) {
            link = null;
        }
        main.post(() -> {
            if (shadow.isOpen()) {
                cb.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothGatt.STATE_DISCONNECTED);
            }
        });
    }

    boolean onDiscover(ShadowWatchGatt shadow) {
        if (link != shadow) {
            return false;
        }
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        main.post(() -> cb.onServicesDiscovered(g, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    List<BluetoothGattService> servicesOf(ShadowWatchGatt shadow) {
        return shadow == link ? services : null;
    }

    boolean onDescriptorWrite(ShadowWatchGatt shadow, BluetoothGattDescriptor descriptor) {
        if (link != shadow) {
            return false;
        }
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        main.post(() -> cb.onDescriptorWrite(g, descriptor, BluetoothGatt.GATT_SUCCESS));
        return true;
    }

    boolean onRead(ShadowWatchGatt shadow, BluetoothGattCharacteristic ch) {
        if (link != shadow) {
            return false;
        }
        byte[] value = readValue(ch.getUuid());
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        main.post(() -> {
            ch.setValue(value);
            cb.onCharacteristicRead(g, ch, value == null ? BluetoothGatt.GATT_READ_NOT_PERMITTED : BluetoothGatt.GATT_SUCCESS);
        });
        return true;
    }

    boolean onWrite(ShadowWatchGatt shadow, BluetoothGattCharacteristic ch, byte[] value) {
        if (link != shadow || value == null) {
            return false;
        }
        byte[] bytes = value.clone();
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        main.post(() -> cb.onCharacteristicWrite(g, ch, BluetoothGatt.GATT_SUCCESS));
        if (GattUuids.cmdCharacteristic.equals(ch.getUuid())) {
            writes.add(bytes);
            if (!silent) {
                main.post(() -> route(bytes));
            }
        } else if (GattUuids.dataCharacteristic.equals(ch.getUuid()) && !silent) {
            main.post(() -> onFileData(bytes));
        } else if (DFU_WRITE.equals(ch.getUuid()) && !silent) {
            main.post(() -> onDfu(bytes));
        }
        return true;
    }

    private byte[] readValue(java.util.UUID uuid) {
        if (GattUuids.batteryCharacteristic.equals(uuid)) {
            return new byte[]{(byte) battery};
        }
        if (GattUuids.versionCharacteristic.equals(uuid)) {
            return firmwareVersion.getBytes(StandardCharsets.UTF_8);
        }
        if (GattUuids.hardwareCharacteristic.equals(uuid)) {
            return hardwareVersion.getBytes(StandardCharsets.UTF_8);
        }
        if (GattUuids.serialCharacteristic.equals(uuid)) {
            return serialNumber.getBytes(StandardCharsets.UTF_8);
        }
        if (GattUuids.nameCharacteristic.equals(uuid)) {
            return name.getBytes(StandardCharsets.UTF_8);
        }
        if (GattUuids.statusCharacteristic.equals(uuid)) {
            return (sync == Sync.idle ? "idle" : "syncing").getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    private static List<BluetoothGattService> buildServices() {
        BluetoothGattService info = new BluetoothGattService(GattUuids.deviceInfoService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID uuid : new java.util.UUID[]{GattUuids.versionCharacteristic, GattUuids.serialCharacteristic,
                GattUuids.hardwareCharacteristic, GattUuids.nameCharacteristic, GattUuids.statusCharacteristic}) {
            info.addCharacteristic(new BluetoothGattCharacteristic(uuid, BluetoothGattCharacteristic.PROPERTY_READ,
                    BluetoothGattCharacteristic.PERMISSION_READ));
        }
        BluetoothGattService battery = new BluetoothGattService(GattUuids.batteryService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        battery.addCharacteristic(new BluetoothGattCharacteristic(GattUuids.batteryCharacteristic,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothGattService main = new BluetoothGattService(GattUuids.mainService, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID uuid : new java.util.UUID[]{GattUuids.cmdCharacteristic, GattUuids.dataCharacteristic}) {
            BluetoothGattCharacteristic ch = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_WRITE);
            ch.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptor,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            main.addCharacteristic(ch);
        }
        return new ArrayList<>(Arrays.asList(info, battery, main));
    }

    private static List<BluetoothGattService> buildDfuServices() {
        BluetoothGattService dfu = new BluetoothGattService(DFU_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        dfu.addCharacteristic(new BluetoothGattCharacteristic(DFU_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(DFU_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(GattUuids.clientConfigDescriptor, BluetoothGattDescriptor.PERMISSION_WRITE));
        dfu.addCharacteristic(notify);
        return new ArrayList<>(Collections.singletonList(dfu));
    }

    /**
     * DFU packets: [01][u32 size][u16 CRC] start, [03][data] image bytes (a receipt [11][u32 received]
     * every 10 packets and at the end), [04] validate (size and CRC-16 checked), [05] activate
     * (the image is kept), [06] reset. Replies are [10][opcode][status], 1 success, 5 CRC error,
     * 6 size error, 2 not started.
     */
    private synchronized void onDfu(byte[] v) {
        int op = v[0] & 0xff;
        if (op == 0x01 && v.length >= 7) {
            ByteBuffer in = ByteBuffer.wrap(v, 1, 6).order(ByteOrder.LITTLE_ENDIAN);
            dfuSize = in.getInt();
            dfuCrc = in.getShort();
            dfuBytes.reset();
            dfuPackets = 0;
            dfuValidated = null;
            log("DFU start, image of " + dfuSize + " bytes");
            notifyDfu(new byte[]{0x10, 0x01, (byte) (dfuSize > 0 ? 1 : 6)});
        } else if (op == 0x03) {
            if (dfuSize < 0) {
                notifyDfu(new byte[]{0x10, 0x03, 2});
                return;
            }
            byte[] data = Arrays.copyOfRange(v, 1, v.length);
            if (corruptNextDfuPacket && data.length > 0) {
                corruptNextDfuPacket = false;
                data[0] ^= 0x5A;
            }
            dfuBytes.write(data, 0, data.length);
            dfuPackets++;
            if (dfuBytes.size() > dfuSize) {
                notifyDfu(new byte[]{0x10, 0x03, 6});
            } else if (dfuPackets % 10 == 0 || dfuBytes.size() == dfuSize) {
                notifyDfu(ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x11).putInt(dfuBytes.size()).array());
            }
        } else if (op == 0x04) {
            byte[] image = dfuBytes.toByteArray();
            int status = dfuSize < 0 ? 2 : image.length != dfuSize ? 6
                    : PacketUtils.crc16(image, image.length, 0xffff) != dfuCrc ? 5 : 1;
            dfuValidated = status == 1 ? image : null;
            log("DFU validate " + image.length + " bytes: status " + status);
            notifyDfu(new byte[]{0x10, 0x04, (byte) status});
        } else if (op == 0x05 && dfuValidated != null) {
            // The legacy bootloader resets on opcode 5 and drops the link. Here the link stays
            // open and nothing is notified; only the image is kept.
            firmwareImage = dfuValidated;
            dfuValidated = null;
            dfuSize = -1;
            log("firmware of " + firmwareImage.length + " bytes activated");
        } else if (op == 0x06) {
            dfuSize = -1;
            dfuBytes.reset();
            dfuValidated = null;
            log("DFU reset");
        }
    }

    private void notifyDfu(byte[] packet) {
        notify(0, DFU_NOTIFY, packet);
    }

    private void notifyCmd(byte[] packet) {
        notify(2, GattUuids.cmdCharacteristic, packet);
    }

    /** Sends a packet to the app as a change of the given service's characteristic, if it is linked and has it. */
    private void notify(int service, UUID characteristic, byte[] packet) {
        BluetoothGatt g = gatt;
        BluetoothGattCallback cb = callback;
        ShadowWatchGatt l = link;
        List<BluetoothGattService> s = services;
        // Packets go out whether or not the app wrote the client configuration descriptor. A real
        // BLE peripheral sends notifications only after that descriptor enables them.
        if (l == null || s == null || s.get(service).getCharacteristic(characteristic) == null) {
            return;
        }
        BluetoothGattCharacteristic ch = s.get(service).getCharacteristic(characteristic);
        byte[] copy = packet.clone();
        main.post(() -> {
            if (l.isOpen() && link == l) {
                ch.setValue(copy);
                cb.onCharacteristicChanged(g, ch);
            }
        });
    }

    // ---- packet families ----

    private void route(byte[] v) {
        if (fontLeft > 0) {
            onFontData(v);
        } else if (rawExpected >= 0) {
            // an announced raw payload may begin with any byte, also A5
            onRawPayload(v);
        } else if (v.length > 1 && (v[0] & 0xff) == 0xA5) {
            onA5(v);
        } else if (CommandBuilder.hasHeader(v, "H2DR") || CommandBuilder.hasHeader(v, "D2HP")) {
            if (!ChecksumUtil.isValid(v)) {
                log("bad checksum " + hex(v));
                return;
            }
            onTagged(v);
        } else if (dial != Dial.idle && !CommandBuilder.hasHeader(v, "H2DR")) {
            onDialBytes(v);
        } else if (v.length >= 2) {
            onCmd(v);
        }
    }

    private void onCmd(byte[] v) {
        int cmd = PacketUtils.getCommandId(v);
        if (cmd == 0x70 || cmd == 0x79 || cmd == 0x78) {
            if (incomingCmd != cmd) {
                incoming.reset();
                incomingCmd = cmd;
            }
            incoming.write(v, 2, v.length - 2);
            if (PacketUtils.getLength(v) != 0) {
                return;
            }
            byte[] payload = incoming.toByteArray();
            incoming.reset();
            incomingCmd = -1;
            if (cmd == 0x70) {
                onHandshake(payload);
            } else if (cmd == 0x78) {
                onFileHeader(payload);
            } else {
                notifications.add(payload);
                log("notification " + payload.length + " bytes");
            }
            return;
        }
        acks.add(v);
    }

    private synchronized void onDialBytes(byte[] v) {
        if (dial == Dial.meta) {
            ByteBuffer in = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
            if (v.length != 14 || v[13] != com.yf.lib.bluetooth.transfer.device.ChecksumUtil.compute(v)) {
                log("bad face meta " + hex(v));
                dial = Dial.idle;
                notifyCmd(tagged(0xEE, 0, 0));
                return;
            }
            int size = in.getInt();
            int blockSize = in.getShort() & 0xffff;
            dialCrc = in.getShort();
            in.getShort();
            int section = in.get() & 0xff;
            dialMode = in.get() & 0xff;
            if (dialData == null || dialData.length != size) {
                dialData = new byte[size];
            }
            dialOffset = section * 4096;
            dial = Dial.frameMeta;
            log("face meta: " + size + " bytes in blocks of " + blockSize + " from " + dialOffset);
            notifyCmd(tagged(152, 0, 0));
            return;
        }
        if (dial != Dial.frame) {
            return;
        }
        int n = Math.min(v.length, dialFrameLeft);
        System.arraycopy(v, 0, dialData, dialOffset, n);
        dialOffset += n;
        dialFrameLeft -= n;
        if (dialFrameLeft > 0) {
            return;
        }
        if (dialOffset >= dialData.length) {
            short crc = PacketUtils.crc16(dialData, dialData.length, 0xffff);
            if (crc == dialCrc) {
                faces.add(dialData);
                log("face of " + dialData.length + " bytes kept");
            } else {
                log("face CRC mismatch " + crc + " != " + dialCrc);
            }
            dialData = null;
            dial = Dial.idle;
        } else {
            dial = Dial.frameMeta;
        }
        notifyCmd(tagged(153, 0, 1));
    }

    private synchronized void onFileHeader(byte[] p) {
        ByteBuffer in = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        int index = in.get() & 0xff;
        int offset = in.getInt();
        int len = in.getShort() & 0xffff;
        int left = in.getInt();
        short crc = in.getShort();
        fileHeaders.add(index + "@" + offset + "+" + len);
        if (index == 13 && offset == 0 && p.length > 13) {
            epoHeader = Arrays.copyOfRange(p, 13, p.length);
        }
        if (offset == 0 || !partialFiles.containsKey(index)) {
            byte[] old = partialFiles.get(index);
            if (old == null || old.length != offset + left) {
                partialFiles.put(index, new byte[offset + left]);
                heldBlocks.put(index, java.util.concurrent.ConcurrentHashMap.newKeySet());
            }
        }
        byte[] file = partialFiles.get(index);
        boolean held = heldBlocks.get(index).contains(offset)
                && PacketUtils.crc16WithSeed(file, offset, len, 0xffff) == crc;
        fileIndex = index;
        blockOffset = offset;
        blockLen = len;
        blockCrc = crc;
        blockBytes.reset();
        frameBytes = 0;
        log("file " + index + " block at " + offset + " of " + len + (held ? ": held, skip" : ""));
        if (held) {
            finishFileIfWhole(index, file);
        }
        notifyCmd(new byte[]{0x78, 0, (byte) (held ? 1 : 0), (byte) (offset == 0 ? 1 : 2)});
    }

    private synchronized void onFileData(byte[] v) {
        if (fileIndex < 0) {
            return;
        }
        blockBytes.write(v, 0, v.length);
        frameBytes += v.length;
        int got = blockBytes.size();
        if (frameBytes >= 1200 || got >= blockLen) {
            frameBytes = 0;
            notifyData(new byte[]{0x78, 0, 1});
        }
        if (got < blockLen) {
            return;
        }
        byte[] block = blockBytes.toByteArray();
        boolean ok = PacketUtils.crc16(block, block.length, 0xffff) == blockCrc && !failNextBlockCrc;
        failNextBlockCrc = false;
        int index = fileIndex;
        fileIndex = -1;
        if (ok) {
            byte[] file = partialFiles.get(index);
            System.arraycopy(block, 0, file, blockOffset, block.length);
            heldBlocks.get(index).add(blockOffset);
            finishFileIfWhole(index, file);
        } else {
            log("file " + index + " block at " + blockOffset + ": CRC error");
        }
        notifyCmd(new byte[]{0x78, 0, (byte) (ok ? 1 : 0)});
    }

    private void finishFileIfWhole(int index, byte[] file) {
        if (heldBlocks.get(index).size() * 4096L >= file.length) {
            files.put(index, file.clone());
            log("file " + index + " of " + file.length + " bytes kept");
        }
    }

    private void notifyData(byte[] packet) {
        notify(2, GattUuids.dataCharacteristic, packet);
    }

    private synchronized void onRawPayload(byte[] v) {
        int expected = rawExpected;
        rawExpected = -1;
        if (v.length != expected || !ChecksumUtil.isValid(v)) {
            log("bad raw command " + hex(v));
            notifyCmd(tagged(0x9B, 0, 1));
            return;
        }
        rawCommands.add(Arrays.copyOf(v, v.length - 1));
        log("raw command " + hex(v));
        notifyCmd(tagged(0x9B, 0, 0));
    }

    private void onHandshake(byte[] p) {
        profile = p;
        ByteBuffer in = ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
        in.get();
        clockBase2014 = in.getInt() & 0xffffffffL;
        clockSetAtMs = System.currentTimeMillis();
        log("handshake: clock " + clockBase2014 + ", profile " + hex(p));
        byte[] reply = handshakeReply();
        if (shortHandshakeReply) {
            shortHandshakeReply = false;
            reply = Arrays.copyOf(reply, 20);
        }
        sendChunks(0x70, reply);
    }

    private byte[] handshakeReply() {
        ByteBuffer out = ByteBuffer.allocate(71).order(ByteOrder.LITTLE_ENDIAN);
        out.putInt((int) getClock());
        out.put((byte) battery);
        out.put(reminderSlots);
        synchronized (alarmSlots) {
            for (int i = 0; i < 3; i++) {
                out.put(alarmSlots[i]);
            }
        }
        out.put(notDisturb);
        out.put(macBytes);
        byte liftToWake = profile[13];
        out.put((byte) (0x01 | 0x10 | (liftToWake != 0 ? 0x20 : 0)));
        byte[] sitting = sedentary;
        boolean sittingOn = sitting[0] != sitting[2] || sitting[1] != sitting[3];
        out.put((byte) (0x02 | 0x04 | (sittingOn ? 0x08 : 0) | ((profile[17] & 0xff) == 1 ? 0x10 : 0)));
        out.put((byte) 0);
        out.put((byte) 0);
        out.put(sitting);
        synchronized (alarmSlots) {
            for (int i = 3; i < 10; i++) {
                out.put(alarmSlots[i]);
            }
        }
        out.putInt(goal);
        out.putInt((counterIndex << 24) | counterValue);
        String[] version = firmwareVersion.split("\\.");
        out.put(firmwareName.getBytes(StandardCharsets.US_ASCII));
        out.put((byte) Integer.parseInt(version.length > 1 ? version[1] : "0"));
        out.put((byte) Integer.parseInt(version[0]));
        return out.array();
    }

    private void sendChunks(int cmd, byte[] payload) {
        int packets = Math.max(1, (payload.length + 17) / 18);
        for (int i = 0; i < packets; i++) {
            int from = i * 18;
            int len = Math.min(18, payload.length - from);
            byte[] packet = new byte[2 + len];
            packet[0] = (byte) cmd;
            packet[1] = (byte) (packets - 1 - i);
            System.arraycopy(payload, from, packet, 2, len);
            notifyCmd(packet);
        }
    }

    private void onA5(byte[] v) {
        int cmd = v[1] & 0xff;
        settings.put(cmd, v.clone());
        log("A5 " + Integer.toHexString(cmd) + " " + hex(v));
        if (cmd == 0x63 && v.length >= 6 && !refuseSettings) {
            int slot = v[2] & 0xff;
            if (slot < alarmSlots.length) {
                synchronized (alarmSlots) {
                    alarmSlots[slot] = Arrays.copyOfRange(v, 3, 6);
                }
                log("alarm " + slot + " set to " + hex(alarmSlots[slot]));
            }
        }
        if (cmd == 0x60 && v.length >= 7 && !refuseSettings) {
            sedentary = v[2] == 1 ? Arrays.copyOfRange(v, 3, 7) : new byte[4];
            log("sitting reminder " + hex(sedentary));
        }
        if (cmd == 0x41 || cmd == 0x40 || cmd == 0x42) {
            onFont(v);
            return;
        }
        if (cmd == 0x60 || cmd == 0x61 || cmd == 0x62 || cmd == 0x63) {
            notifyCmd(new byte[]{(byte) 0xA5, (byte) cmd, (byte) (refuseSettings ? 0x00 : 0x01)});
        }
    }

    private static byte[] tagged(int cmd, int len, int mode) {
        return CommandBuilder.build("D2HP", cmd, len, mode);
    }

    private synchronized void onTagged(byte[] v) {
        int cmd = CommandBuilder.getCommand(v);
        switch (cmd) {
            case 0xA0:
                channel = CommandBuilder.getSubCommand(v);
                current = blocks.peek();
                sent = 0;
                fillerSent = false;
                sync = Sync.metaEcho;
                notifyCmd(tagged(0x62, 0, channel));
                return;
            case 0x62:
                if (sync == Sync.metaEcho) {
                    sync = Sync.readRequest;
                    notifyCmd(meta());
                } else if (sync == Sync.readRequest) {
                    sync = Sync.streaming;
                    notifyCmd(tagged(CMD_DATA, 0, channel));
                }
                return;
            case CMD_DATA:
                if (sync == Sync.streaming) {
                    streamNext();
                }
                return;
            case 0x9F:
                sync = Sync.totalsEcho;
                notifyCmd(tagged(0x5F, 14, 0));
                return;
            case 0x5F:
                if (sync == Sync.totalsEcho) {
                    sync = Sync.totalsFinal;
                    ByteBuffer out = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
                    out.putInt(totals[0]).putInt(totals[1]).putInt(totals[2]).putShort((short) totals[3]);
                    notifyCmd(out.array());
                } else if (sync == Sync.totalsFinal) {
                    sync = Sync.idle;
                }
                return;
            case 0x9A:
                dialInfoStep = 1;
                notifyCmd(tagged(0x9A, 0, 0));
                notifyCmd(tagged(0x5D, 6, 0));
                return;
            case 0x5D:
                if (dialInfoStep == 1) {
                    dialInfoStep = 2;
                    ByteBuffer out = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
                    out.position(6);
                    out.putShort((short) faceInfo[0]).putShort((short) faceInfo[1]).putShort((short) faceInfo[2]);
                    notifyCmd(out.array());
                } else {
                    dialInfoStep = 0;
                }
                return;
            case 152:
                if (refuseSettings) {
                    notifyCmd(tagged(0xEE, 0, 0));
                    return;
                }
                dial = Dial.meta;
                notifyCmd(tagged(152, 0, 0));
                return;
            case 153:
                if (dial == Dial.frameMeta) {
                    dial = Dial.frame;
                    dialFrameLeft = Math.min(CommandBuilder.getDataLength(v) * 16, dialData.length - dialOffset);
                    notifyCmd(tagged(153, 0, 0));
                }
                return;
            case 0x9B:
                settings.put(cmd, v.clone());
                rawExpected = CommandBuilder.getDataLength(v);
                return;
            default:
                settings.put(cmd, v.clone());
                if ((cmd & 0xff) == 184) {
                    notifyCmd(tagged(184, 0, CommandBuilder.getSubCommand(v)));
                }
        }
    }

    /** The GBK area sits at this flash offset in the 0x40 block reads; the font table at 0. */
    private static final int GBK_FLASH_OFFSET = 557056;

    /**
     * Font commands: 0x41 answers each area's signature (its last two bytes, little-endian), 0x40
     * the CRC-16 of each unit of a flash range, 0x42 takes a block that follows in 400-byte
     * frames, each acknowledged [A5,42,01].
     */
    private synchronized void onFont(byte[] v) {
        ByteBuffer in = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
        int cmd = v[1] & 0xff;
        if (cmd == 0x41) {
            int areas = fontAreas[2] == null ? 2 : 3;
            ByteBuffer out = ByteBuffer.allocate(2 + 2 * areas).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 0xA5).put((byte) 0x41);
            for (int i = 0; i < areas; i++) {
                byte[] a = fontAreas[i];
                out.putShort(a == null || a.length < 2 ? 0 : (short) ((a[a.length - 2] & 0xff) | (a[a.length - 1] & 0xff) << 8));
            }
            notifyCmd(out.array());
        } else if (cmd == 0x40 && v.length >= 14) {
            int offset = in.getInt(2);
            int length = in.getInt(6);
            int unit = in.getInt(10);
            byte[] area = offset >= GBK_FLASH_OFFSET ? fontAreas[2] : fontAreas[0];
            int base = offset >= GBK_FLASH_OFFSET ? offset - GBK_FLASH_OFFSET : offset;
            int units = Math.min(8, (length + unit - 1) / unit);
            ByteBuffer out = ByteBuffer.allocate(2 + 2 * units).order(ByteOrder.LITTLE_ENDIAN);
            out.put((byte) 0xA5).put((byte) 0x40);
            for (int i = 0; i < units; i++) {
                int from = Math.min(area == null ? 0 : area.length, base + i * unit);
                int to = Math.min(area == null ? 0 : area.length, from + unit);
                byte[] block = area == null ? new byte[0] : Arrays.copyOfRange(area, from, to);
                out.putShort(PacketUtils.crc16(block, block.length, 0xffff));
            }
            notifyCmd(out.array());
        } else if (cmd == 0x42 && v.length >= 11) {
            fontArea = v[2] & 0xff;
            fontOffset = in.getInt(3);
            fontLeft = in.getInt(7);
            fontFrame = 0;
            fontWrites.add(fontArea + "@" + fontOffset + "+" + fontLeft);
            log("font block " + fontArea + "@" + fontOffset + " (" + fontLeft + " bytes)");
            notifyCmd(new byte[]{(byte) 0xA5, 0x42, 0x01});
        }
    }

    private synchronized void onFontData(byte[] v) {
        byte[] area = fontAreas[fontArea];
        int n = Math.min(v.length, fontLeft);
        if (area == null || area.length < fontOffset + n) {
            area = Arrays.copyOf(area == null ? new byte[0] : area, fontOffset + n);
            fontAreas[fontArea] = area;
        }
        System.arraycopy(v, 0, area, fontOffset, n);
        fontOffset += n;
        fontLeft -= n;
        fontFrame += n;
        if (fontFrame >= 400 || fontLeft == 0) {
            fontFrame = 0;
            notifyCmd(new byte[]{(byte) 0xA5, 0x42, 0x01});
        }
    }

    private byte[] meta() {
        ByteBuffer out = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);
        Calendar start = current == null ? Calendar.getInstance() : current.start;
        byte[] data = current == null ? new byte[0] : current.data;
        out.putShort((short) start.get(Calendar.YEAR));
        out.put((byte) (start.get(Calendar.MONTH) + 1));
        out.put((byte) start.get(Calendar.DAY_OF_MONTH));
        out.put((byte) start.get(Calendar.HOUR_OF_DAY));
        out.put((byte) start.get(Calendar.MINUTE));
        out.putShort((short) (data.length / 2));
        out.putShort(PacketUtils.crc16(data, data.length, 0xffff));
        return out.array();
    }

    /** Sends the next frame of 128 bytes; the request after the last frame ends the block. */
    private void streamNext() {
        byte[] data = current == null ? new byte[0] : current.data;
        if (sent >= data.length) {
            if (data.length == 0 && !fillerSent) {
                fillerSent = true;
                notifyCmd(new byte[]{0, 0});
                return;
            }
            if (current != null) {
                blocks.remove(current);
                log("activity block of " + data.length + " bytes synced");
            }
            current = null;
            sync = Sync.idle;
            // The last acknowledgement is answered once more: the app waits for it to finish.
            notifyCmd(tagged(CMD_DATA, 0, channel));
            return;
        }
        if (corruptNextBlock && sent == 0) {
            corruptNextBlock = false;
            data = data.clone();
            data[0] ^= 0x01;
            sendFrame(data);
            return;
        }
        sendFrame(data);
    }

    private void sendFrame(byte[] data) {
        int end = Math.min(data.length, sent + FRAME_BYTES);
        while (sent < end) {
            int len = Math.min(20, end - sent);
            notifyCmd(Arrays.copyOfRange(data, sent, sent + len));
            sent += len;
        }
    }

    private void resetSync() {
        dial = Dial.idle;
        dialInfoStep = 0;
        sync = Sync.idle;
        current = null;
        sent = 0;
        incoming.reset();
        incomingCmd = -1;
    }

    private static String hex(byte[] v) {
        StringBuilder sb = new StringBuilder();
        for (byte b : v) {
            sb.append(String.format("%02X", b));
        }
        return sb.toString();
    }

    private static void log(String message) {
        System.out.println("[stand-in watch] " + message);
    }
}
