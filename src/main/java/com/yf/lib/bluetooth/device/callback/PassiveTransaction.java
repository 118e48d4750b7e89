/*
 * Handles packets the watch sends on its own. Each kind is identified by one command id and an
 * expected size, both checked by isValidPacket. Static factories create anonymous subclasses whose
 * onPayload turns the packet into a result through setResult. onReceive validates the packet,
 * sends an acknowledgement either before or after the payload step, then reports the result to the
 * Callback2 given at creation. Only the ride data transaction requires an acknowledgement with
 * content, built from a SportSummary attachment.
 */
package com.yf.lib.bluetooth.device.callback;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.yf.lib.bluetooth.model.Attachment;
import com.yf.lib.bluetooth.model.DeviceEvent;
import com.yf.lib.bluetooth.model.data.CameraEvent;
import com.yf.lib.bluetooth.model.data.SportStatus;
import com.yf.lib.bluetooth.model.result.SportSummary;
import com.yf.lib.bluetooth.model.value.CameraAction;
import com.yf.lib.bluetooth.model.value.FlashState;
import com.yf.lib.bluetooth.model.value.MusicAction;
import com.yf.lib.bluetooth.model.value.PhoneAction;
import com.yf.lib.bluetooth.model.value.SportMode;
import com.yf.lib.log.Logger;
import com.yf.lib.crypto.ByteUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public abstract class PassiveTransaction extends Transaction {

    /**
     * Extra state shared by onPayload, the callback and buildResponse; it is null for every
     * factory except newRideData.
     */
    private final Attachment attachment;

    /**
     * onPayload is empty, so the packet is only acknowledged and the callback gets no result set
     * here; newCmd4, newCmd9, newCmd10 and newCmd11 work the same way.
     */
    public static PassiveTransaction newCmd3(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x03, 0x02, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
            }
        };
    }

    public static PassiveTransaction newRunningState(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x05, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                // Byte 2 picks the event: 0 begin, 1 running, any other value end.
                switch (value[2]) {
                    default:
                        setResult(DeviceEvent.onEndRunning);
                        break;
                    case 0x00:
                        setResult(DeviceEvent.onBeginRunning);
                        break;
                    case 0x01:
                        setResult(DeviceEvent.onRunning);
                        break;
                }
            }
        };
    }

    public static PassiveTransaction newRideData(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x06, 0x0a, new SportSummary(), callback) {

            // Ten-byte little-endian buffer reused by every buildResponse call; buildResponse
            // writes 9 bytes, so the last byte stays 0.
            private final ByteBuffer out = ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN);

            @Override
            protected void onPayload(@NonNull byte[] value) {
                SportStatus status = new SportStatus();
                ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
                // Skips the command id and length byte; the state byte, a 4-byte unsigned
                // timestamp and a signed 2-byte distance follow.
                buffer.position(2);
                int state = buffer.get() & 0x00ff;
                status.setTimestamp(buffer.getInt() & 0xffffffffL);
                // The high nibble picks the mode and the unit: 0 means ride in units of 100,
                // anything else means run in units of 10. For example, 25 gives 2500 for a ride
                // and 250 for a run.
                if (((state >> 4) & 0x0f) == 0) {
                    status.setMode(SportMode.ride);
                    status.setDistance(100 * (int) buffer.getShort());
                } else {
                    status.setMode(SportMode.run);
                    status.setDistance(10 * (int) buffer.getShort());
                }
                // The low nibble picks the event: 0 begin, 1 in progress, any other value end; the
                // event is also stored on the attachment.
                switch (state & 0x0f) {
                    default:
                        status.setEvent(DeviceEvent.onEndRiding);
                        break;
                    case 0:
                        status.setEvent(DeviceEvent.onBeginRiding);
                        break;
                    case 1:
                        status.setEvent(DeviceEvent.onRiding);
                        break;
                }
                ((SportSummary) getAttachment()).setEvent(status.getEvent());
                setResult(status);
            }

            @Nullable
            @Override
            protected byte[] buildResponse() {
                SportSummary summary = (SportSummary) getAttachment();
                // The position is reset because the same buffer is reused and array() returns the
                // whole backing array.
                out.position(0);
                out.put((byte) summary.getHours());
                out.put((byte) summary.getMinutes());
                out.put((byte) summary.getSeconds());
                out.put((byte) 0);
                // Speed times 36 as a short, truncated by the cast; for example, 2.5 gives 90.
                out.putShort((short) (36F * summary.getSpeed()));
                if (summary.getMode() == SportMode.ride) {
                    // Distance is converted back to the units read in onPayload, rounded to
                    // nearest: for a ride 2549 gives 25 and 2550 gives 26.
                    out.putShort((short) ((summary.getDistance() + 50) / 100));
                } else {
                    out.putShort((short) ((summary.getDistance() + 5) / 10));
                }
                out.put(summary.getHeartRate());
                return out.array();
            }

            @Override
            protected boolean isAckRequired() {
                return true;
            }
        };
    }

    public static PassiveTransaction newCmd4(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x04, 0x02, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
            }
        };
    }

    public static PassiveTransaction newCmd9(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x09, 0x02, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
            }
        };
    }

    public static PassiveTransaction newCameraControl(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x01, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                // Bits 0, 1 and 2 are checked in that order and the first one set picks the
                // action; with none set the event switches the flash. Bit 3 gives the flash state
                // in every case.
                int state = value[2] & 0xff;
                boolean takePicture = (state & 0x1) == 1;
                boolean recordVideo = ((state >> 1) & 0x1) == 1;
                boolean stopRec = ((state >> 2) & 0x1) == 1;
                FlashState rearLight = ((state >> 3) & 0x1) == 1 ? FlashState.on : FlashState.off;

                if (takePicture) {
                    setResult(new CameraEvent(recordVideo ? CameraAction.toVideoMode : CameraAction.toPictureMode, rearLight));
                } else if (recordVideo) {
                    setResult(new CameraEvent(stopRec ? CameraAction.startRecord : CameraAction.stopRecord, rearLight));
                } else if (stopRec) {
                    setResult(new CameraEvent(CameraAction.takePicture, rearLight));
                } else {
                    setResult(new CameraEvent(CameraAction.switchFlash, rearLight));
                }
            }
        };
    }

    public static PassiveTransaction newMusicControl(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x00, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                // Unknown codes are logged and reported as a request for info.
                switch (value[2]) {
                    case 0:
                        setResult(MusicAction.requestInfo);
                        break;
                    case 1:
                        setResult(MusicAction.playOrPause);
                        break;
                    case 2:
                        setResult(MusicAction.next);
                        break;
                    case 3:
                        setResult(MusicAction.previous);
                        break;
                    default:
                        Logger.error("PassiveTransaction", "Unknown music operation code " + value[2]);
                        setResult(MusicAction.requestInfo);
                        break;
                }
            }
        };
    }

    public static PassiveTransaction newPhoneControl(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x02, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                // Unknown codes are logged and reported as reject.
                switch (value[2]) {
                    case 0:
                        setResult(PhoneAction.number);
                        break;
                    case 1:
                        setResult(PhoneAction.accept);
                        break;
                    case 2:
                        setResult(PhoneAction.reject);
                        break;
                    default:
                        Logger.error("PassiveTransaction", "Unknown phone operation code " + value[2]);
                        setResult(PhoneAction.reject);
                        break;
                }
            }
        };
    }

    public static PassiveTransaction newCmd10(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x0A, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
            }
        };
    }

    public static PassiveTransaction newCmd11(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x0b, 0x02, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
            }
        };
    }

    public static PassiveTransaction newRunControl(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x10, 0x04, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                // Only codes 0 and 1 set a result; any other code sets none before the callback
                // runs.
                switch (value[2]) {
                    case 0:
                        setResult(DeviceEvent.getSOS);
                        break;
                    case 1:
                        setResult(DeviceEvent.runOrPause);
                        break;
                }
            }
        };
    }

    private final int cmdId;
    private final int expectedSize;
    private final Callback2 callback;

    private PassiveTransaction(int cmdId, int expected, @NonNull Callback2 callback) {
        this(cmdId, expected, null, callback);
    }

    private PassiveTransaction(int cmdId, int expected, Attachment attachment, @NonNull Callback2 callback) {
        this.cmdId = cmdId;
        this.expectedSize = expected;
        this.callback = callback;
        this.attachment = attachment;
        // The tag carries the command id in decimal, for example PassiveTransaction_6 for ride
        // data.
        setTag("PassiveTransaction_" + cmdId);
    }

    int[] getCommandIds() {
        return new int[]{cmdId};
    }

    public static PassiveTransaction newTaillightState(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x14, 0x05, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                Logger.info("PassiveTransaction","Taillight state change.value =  " + Logger.format(value));
                // Byte 2 is passed on as a signed value boxed into an Integer.
                setResult(Integer.valueOf(value[2]));
            }
        };
    }

    public static PassiveTransaction newChargingState(@NonNull Callback2 callback) {
        return new PassiveTransaction(0x15, 0x03, callback) {
            @Override
            protected void onPayload(@NonNull byte[] value) {
                Logger.info("PassiveTransaction","Charging state change. value =  " + Logger.format(value));
                // Byte 2 is passed on as a signed value boxed into an Integer.
                setResult(Integer.valueOf(value[2]));
            }
        };
    }

    /**
     * Passive transactions send nothing first and only react to incoming packets, so this is final
     * and empty.
     */
    final void buildRequest() {
    }

    @Override
    final void onReceive(@NonNull byte[] value) {
        boolean success = isValidPacket(value, cmdId, expectedSize);
        if (success) {
            // Without a required ack, the empty acknowledgement goes out before parsing. With one,
            // the reply is built after the callback, so anything the callback stored in the
            // attachment is included.
            boolean ackRequired = isAckRequired();
            if (!ackRequired) {
                sendEmptyCommand(cmdId);
            }
            onPayload(value);
            callback.onComplete(this, getResult());
            if (ackRequired) {
                byte[] response = buildResponse();
                if (response != null) {
                    // A null response falls back to an empty command, so an acknowledgement is
                    // sent either way.
                    sendCommand(cmdId, response);
                } else {
                    sendEmptyCommand(cmdId);
                }
            }
        } else {
            // Invalid packets get no acknowledgement and the callback is not called.
            Logger.error("PassiveTransaction", "Error: " + TaskResult.errorDataFormat.toString() + " cmd=" + cmdId + ", correctReceiveSize=" + expectedSize + ", " + ByteUtil.bytesToHex(value));
        }
    }

    protected abstract void onPayload(@NonNull byte[] value);

    /**
     * Subclasses return true to delay the acknowledgement until after the callback and to send the
     * bytes from buildResponse.
     */
    protected boolean isAckRequired() {
        return false;
    }

    @Nullable
    protected byte[] buildResponse() {
        return null;
    }

    public Attachment getAttachment() {
        return attachment;
    }

    /**
     * Called once for each valid packet, with this transaction and whatever result onPayload set.
     */
    public interface Callback2 {
        void onComplete(PassiveTransaction transaction, Object result);
    }
}
