/*
 * Holds the UUIDs of the GATT services, characteristics and descriptor the watch code addresses,
 * each built from a 16-bit id placed in the Bluetooth base UUID.
 */
package com.yf.lib.bluetooth.device;

import java.util.UUID;

/**
 * The GATT services and characteristics the app uses on the watch.
 */
public class GattUuids {

    private GattUuids() {
    }

    public static final UUID deviceInfoService = uuid16(0x180A);
    /**
     * Same UUID as deviceInfoService, so the version characteristic is read from the device
     * information service.
     */
    public static final UUID versionService = deviceInfoService;
    public static final UUID versionCharacteristic = uuid16(0x2A26);
    public static final UUID serialCharacteristic = uuid16(0x2A25);
    public static final UUID hardwareCharacteristic = uuid16(0x2A27);
    public static final UUID nameCharacteristic = uuid16(0x2A24);
    public static final UUID statusCharacteristic = uuid16(0x2A28);
    public static final UUID batteryService = uuid16(0x180F);
    public static final UUID batteryCharacteristic = uuid16(0x2A19);
    public static final UUID mainService = uuid16(0xFFF0);
    public static final UUID cmdCharacteristic = uuid16(0xFFF1);
    public static final UUID dataCharacteristic = uuid16(0xFFF2);
    public static final UUID clientConfigDescriptor = uuid16(0x2902);

    /**
     * Writes the id as four lowercase hex digits inside the base UUID; for example 0x180F gives
     * 0000180f-0000-1000-8000-00805f9b34fb, so only ids up to 0xFFFF fill the four digits.
     */
    public static UUID uuid16(int id) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
    }
}
