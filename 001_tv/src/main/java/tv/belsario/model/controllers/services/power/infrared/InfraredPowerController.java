/*
 * Sends infrared power-on and power-off codes to a fixed set of TV brands through Android's
 * ConsumerIrManager. The constructor keeps the application context and the IR manager, and
 * turnOn/turnOff confirm an emitter exists before calling doTransmit. doTransmit reads the
 * platform release to choose between two sets of pattern tables, and transmitLegacy or
 * transmitModern then picks the carrier and pattern for the brand. isIrSupported checks the
 * emitter and the static device list on its own. The two string helpers turn space-separated hex
 * codes into a comma list of counts, then turn that list into durations.
 */
package tv.belsario.model.controllers.services.power.infrared;

import android.annotation.TargetApi;
import android.content.Context;
import android.hardware.ConsumerIrManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import tv.belsario.device.filter.DeviceType;
import tv.belsario.utils.Logger;

/**
 * 적외선(IR)으로 TV 전원을 켜고 끄는 컨트롤러
 */
@TargetApi(Build.VERSION_CODES.KITKAT)
public class InfraredPowerController {

    public static final String TAG = "a";

    /**
     * Numerator in both converters; integer division by a frequency gives the microseconds per
     * carrier cycle.
     */
    private static final int MICROS_PER_SECOND = 1000000;
    /**
     * Carrier frequency in hertz, passed as the first argument of ConsumerIrManager.transmit;
     * every brand but Sony uses this value on both paths.
     */
    private static final int CARRIER_38K = 38028;
    /**
     * Used only for SONYTV_2014, on both the legacy and the modern path.
     */
    private static final int CARRIER_40K = 40638;
    private static final int CARRIER_38K_ALT = 38028;
    private static final int CARRIER_38K_SPARE = 38028;

    private Context context;
    /**
     * Device types that isIrSupported accepts; each one also has a case in both transmit switches.
     * The list is static and shared by all instances, and only the static block below fills it.
     */
    private static ArrayList<DeviceType> SUPPORTED_DEVICES = new ArrayList<>();

    static {
        SUPPORTED_DEVICES.add(DeviceType.SAMSUNGTV_SMART);
        SUPPORTED_DEVICES.add(DeviceType.SAMSUNGTV_TIZEN);
        SUPPORTED_DEVICES.add(DeviceType.VIZIO);
        SUPPORTED_DEVICES.add(DeviceType.SONYTV_2014);
        SUPPORTED_DEVICES.add(DeviceType.LG_NETCAST);
        SUPPORTED_DEVICES.add(DeviceType.LG_WEBOS);
    }

    /**
     * Stays null before KitKat or when the constructor gets a null context, which is why turnOn
     * and turnOff check it before transmitting.
     */
    private ConsumerIrManager irManager;

    private static final int[] SAMSUNG_PREFIX_PATTERN = {96, 24, 48, 24, 24, 24, 48, 24, 24, 24, 48, 24, 24, 24, 24, 24, 48, 24, 24, 24, 24,
            24, 24, 24, 24, 1035};

    /**
     * Modern tables: transmit reads each array as alternating on and off durations in
     * microseconds, starting with an on pulse, so an entry's position decides whether it is a
     * pulse or a gap.
     */
    private static final int[] SAMSUNG_OFF = {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546,
            546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546,
            546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 1664, 546,
            546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};

    private static final int[] SAMSUNG_ON = {4472, 4472, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546,
            546, 546, 546, 1664, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 546, 1664, 546,
            546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 546, 546, 1664, 546, 546, 546, 1664, 546, 1664, 546,
            546, 546, 546, 546, 1664, 546, 1664, 546, 546, 546, 43498};

    /**
     * Legacy tables hold values on a much smaller scale than their modern counterparts and are
     * sent only by transmitLegacy.
     */
    private static final int[] SAMSUNG_OFF_LEGACY = {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64,
            21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21,
            21, 21, 64, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};

    private static final int[] SAMSUNG_ON_LEGACY = {172, 172, 21, 64, 21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64,
            21, 64, 21, 64, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21,
            21, 21, 64, 21, 21, 21, 64, 21, 64, 21, 21, 21, 21, 21, 64, 21, 64, 21, 21, 21, 1673};

    private static final int[] VIZIO_ON_LEGACY = {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65,
            21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21,
            22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};

    private static final int[] VIZIO_OFF_LEGACY = {343, 172, 21, 22, 21, 22, 21, 65, 21, 22, 21, 22, 21, 22, 21, 22, 21, 22, 21, 65,
            21, 65, 21, 22, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 65, 21, 22, 21, 65, 21, 22, 21, 22, 21, 65, 21,
            22, 21, 22, 21, 22, 21, 65, 21, 22, 21, 65, 21, 65, 21, 22, 21, 65, 21, 65, 21, 1673, 343, 86, 21, 3732};

    private static final int[] SONY_ON_LEGACY = {95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25,
            24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25,
            24, 25, 24, 25, 1014, 95, 24, 25, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25,
            24, 25, 24, 25, 24};

    private static final int[] SONY_OFF_LEGACY = {95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25,
            24, 25, 24, 25, 990, 95, 24, 48, 24, 48, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24,
            25, 24, 25, 990, 95, 24, 48, 24, 47, 24, 48, 24, 48, 24, 25, 24, 48, 24, 25, 24, 48, 24, 25, 24, 25, 24, 25,
            24, 25, 24};

    private static final int[] SONY_ON = {2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576,
            1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576, 1152, 576, 1152, 576, 1152, 576,
            600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 24336, 2280, 576, 600, 576,
            1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576,
            600, 576};

    private static final int[] SONY_OFF = {2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600,
            576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152, 576, 1152, 576, 1152, 576, 1152,
            576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600, 576, 600, 23760, 2280, 576, 1152,
            576, 1128, 576, 1152, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 1152, 576, 600, 576, 600, 576, 600,
            576, 600, 576};

    private static final int[] SONY_ON_ALT = {4420, 4420, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520,
            520, 520, 520, 1638, 520, 1638, 520, 1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520,
            1638, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 520, 1638, 520, 520, 520, 1638, 520, 1638,
            520, 1638, 520, 1638, 520, 1638, 520, 1638, 520, 46748};

    private static final int[] VIZIO_ON = {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572,
            546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 572,
            546, 1690, 546, 572, 546, 1690, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 1690,
            546, 572, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};

    private static final int[] VIZIO_OFF = {8918, 4472, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 572,
            546, 572, 546, 1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690, 546, 1690,
            546, 572, 546, 1690, 546, 572, 546, 572, 546, 1690, 546, 572, 546, 572, 546, 572, 546, 1690, 546, 572, 546,
            1690, 546, 1690, 546, 572, 546, 1690, 546, 1690, 546, 43498, 8918, 2236, 546, 97032};

    private static final int[] LG_ON = {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 520,
            572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546,
            572, 546, 572, 1664, 572, 546, 572, 546, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 546,
            572, 1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572,
            4420};

    /**
     * Both LG_NETCAST and LG_WEBOS send this table and LG_OFF_LEGACY, so a change here affects
     * both device types.
     */
    private static final int[] LG_ON_LEGACY = {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22, 20, 22, 21, 22, 64,
            22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 21, 22,
            64, 22, 64, 22, 64, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672,
            341, 85, 22, 170};

    private static final int[] LG_OFF = {8866, 4420, 572, 546, 572, 546, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 546,
            572, 546, 572, 1664, 572, 1664, 572, 546, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664, 572, 1664,
            572, 520, 572, 1664, 572, 546, 572, 546, 572, 520, 572, 1664, 572, 1664, 572, 520, 572, 1664, 572, 546, 572,
            1664, 572, 1664, 572, 1664, 572, 520, 572, 546, 572, 40222, 8866, 2210, 572, 95472, 8866, 2210, 572, 4420};

    private static final int[] LG_OFF_LEGACY = {341, 170, 22, 21, 22, 21, 22, 64, 22, 21, 22, 21, 22, 20, 22, 21, 22, 21, 22, 64,
            22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 21, 22, 20, 22,
            64, 22, 64, 22, 20, 22, 64, 22, 21, 22, 64, 22, 64, 22, 64, 22, 20, 22, 21, 22, 1547, 341, 85, 22, 3672,
            341, 85, 22, 170};

    /**
     * With a null context nothing is stored, so both fields stay null: turnOn and turnOff then
     * return false, and isIrSupported fails when it dereferences context.
     */
    public InfraredPowerController(Context context) {
        if (context != null) {
            // Keeping the application context rather than the caller's context means the
            // controller does not hold on to a short-lived component.
            this.context = context.getApplicationContext();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                irManager = (android.hardware.ConsumerIrManager) this.context
                        .getSystemService(Context.CONSUMER_IR_SERVICE);
            }
        }

    }

    /**
     * Callers must have checked that irManager is non-null and has an emitter. The second check
     * here only guards calls made by other paths. When there is no emitter, nothing is sent and
     * nothing is reported.
     */
    private void doTransmit(DeviceType device, boolean doOn) {
        Logger.v(TAG, "doTransmit : " + doOn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (irManager.hasIrEmitter()) {
                String androidPatchLevelStr = Build.VERSION.RELEASE;
                int androidPatchLevel = Build.VERSION.SDK_INT;
                // Takes the text after the last dot of the release string as the minor version.
                // For example, "4.4.2" gives 2, so on API 19 the legacy tables are chosen. "4.4"
                // gives 4, so the modern tables are chosen. A release with no dot, such as "5",
                // parses whole because lastIndexOf returns -1. A suffix that is not numeric makes
                // Integer.valueOf throw NumberFormatException.
                int androidPatchMinorVer = Integer.valueOf(androidPatchLevelStr.substring(androidPatchLevelStr.lastIndexOf(".") + 1));
                // API 19에서 패치 버전이 3 미만이면 레거시 패턴을 사용
                if (androidPatchLevel == 19 && androidPatchMinorVer < 3) {
                    transmitLegacy(device, doOn);
                } else {
                    transmitModern(device, doOn);
                }
            }
        }
    }

    /**
     * Sends one legacy table per call. A DeviceType with no case here matches nothing, and nothing
     * is sent.
     */
    private void transmitLegacy(DeviceType device, Boolean doOn) {
        switch (device) {
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                if (doOn) {
                    irManager.transmit(CARRIER_38K,
                            SAMSUNG_ON_LEGACY);
                } else {
                    irManager.transmit(CARRIER_38K,
                            SAMSUNG_OFF_LEGACY);
                }
                break;
            case VIZIO:
                if (doOn) {
                    irManager.transmit(CARRIER_38K,
                            VIZIO_ON_LEGACY);
                } else {
                    irManager.transmit(CARRIER_38K,
                            VIZIO_OFF_LEGACY);
                }
                break;
            case SONYTV_2014:
                if (doOn) {
                    irManager.transmit(CARRIER_40K,
                            SONY_ON_LEGACY);
                } else {
                    irManager.transmit(CARRIER_40K,
                            SONY_OFF_LEGACY);
                }
                break;
            case LG_NETCAST:
                if (doOn) {
                    irManager.transmit(CARRIER_38K,
                            LG_ON_LEGACY);
                } else {
                    irManager.transmit(CARRIER_38K,
                            LG_OFF_LEGACY);
                }
                break;
            case LG_WEBOS:
                if (doOn) {
                    irManager.transmit(CARRIER_38K,
                            LG_ON_LEGACY);
                } else {
                    irManager.transmit(CARRIER_38K,
                            LG_OFF_LEGACY);
                }
                break;
        }
    }

    /**
     * Mirrors transmitLegacy case for case with the microsecond tables, so adding a brand means
     * adding it to both switches and to SUPPORTED_DEVICES.
     */
    private void transmitModern(DeviceType device, Boolean doOn) {
        switch (device) {
            case SAMSUNGTV_SMART:
            case SAMSUNGTV_TIZEN:
                if (doOn) {
                    irManager.transmit(CARRIER_38K, SAMSUNG_ON);
                } else {
                    irManager.transmit(CARRIER_38K,
                            SAMSUNG_OFF);
                }
                break;
            case VIZIO:
                if (doOn) {
                    irManager.transmit(CARRIER_38K, VIZIO_ON);
                } else {
                    irManager.transmit(CARRIER_38K, VIZIO_OFF);
                }
                break;
            case SONYTV_2014:
                if (doOn) {
                    irManager.transmit(CARRIER_40K, SONY_ON);
                } else {
                    irManager.transmit(CARRIER_40K, SONY_OFF);
                }
                break;
            case LG_NETCAST:
                if (doOn) {
                    irManager.transmit(CARRIER_38K, LG_ON);
                } else {
                    irManager.transmit(CARRIER_38K, LG_OFF);
                }
                break;
            case LG_WEBOS:
                if (doOn) {
                    irManager.transmit(CARRIER_38K, LG_ON);
                } else {
                    irManager.transmit(CARRIER_38K, LG_OFF);
                }
                break;
        }
    }


    /**
     * Raw IR 데이터를 count pattern으로 변환
     */
    private String toCountPattern(String irData) {
        // Expects at least four space-separated tokens. The first, third and fourth are dropped,
        // and the second is read as a hex frequency code. With fewer tokens, remove(0) throws
        // IndexOutOfBoundsException.
        List<String> pattern = new ArrayList<String>(Arrays.asList(irData.split(" ")));
        pattern.remove(0);

        int frequency = Integer.parseInt(pattern.remove(0), 16);
        pattern.remove(0);
        pattern.remove(0);

        // Rewrites each remaining hex token in place as a decimal string, so "0010" becomes "16"
        // and "0020" becomes "32".
        for (int pulseCount = 0; pulseCount < pattern.size(); pulseCount++) {
            int pulseLength = Integer.parseInt(pattern.get(pulseCount), 16);
            pattern.set(pulseCount, Integer.toString(pulseLength));
        }

        // Puts the computed frequency at the front of the list. For example, with the code "0064"
        // (100), the step computes 100 * 0.241246 = 24.1246, and 1000000 / 24.1246 truncates to
        // 41451. A code of 0 divides to Infinity, and the int cast turns that into
        // Integer.MAX_VALUE.
        pattern.add(0, Integer.toString((int) (MICROS_PER_SECOND / (frequency * 0.241246))));

        // Every entry, the last included, gets a trailing comma. Input "0000 0064 0000 0002 0010
        // 0020" therefore yields "41451,16,32,", which is the format toDurationPattern parses.
        String countPattern = "";
        for (String num : pattern) {
            countPattern += num + ",";
        }

        Logger.d("TAG", "Count Pattern: " + countPattern);
        return countPattern;
    }


    /**
     * Count pattern을 duration pattern으로 변환
     */
    private String toDurationPattern(String countPattern) {
        // String.split drops trailing empty strings, so the trailing comma from toCountPattern
        // adds no empty entry. The first element must be the frequency.
        List<String> pattern = new ArrayList<String>(Arrays.asList(countPattern.split(",")));
        int frequency = Integer.parseInt(pattern.get(0));
        // Integer division truncates. For example, 1000000 / 41451 = 24 µs per cycle. A frequency
        // of 0 throws ArithmeticException, and any frequency above 1000000 makes every duration 0.
        int frequencyDuration = MICROS_PER_SECOND / frequency;
        pattern.remove(0);

        // Multiplies each count by the cycle length. With 24 µs per cycle, "16" becomes "384" and
        // "32" becomes "768", so "41451,16,32," turns into "384,768," with the frequency dropped.
        for (int i = 0; i < pattern.size(); i++) {
            int numPulse = Integer.parseInt(pattern.get(i));
            int pulseDuration = numPulse * frequencyDuration;
            pattern.set(i, Integer.toString(pulseDuration));
        }

        String durationPattern = "";
        for (String duration : pattern) {
            durationPattern += duration + ",";
        }
        Logger.d("TAG", "Frequency: " + frequency);
        Logger.d("TAG", "Duration Pattern: " + durationPattern);
        return durationPattern;
    }

    /**
     * Unlike turnOn and turnOff, this asks for a fresh manager from the stored context instead of
     * using the field, so it needs a non-null context. It returns true only when an emitter exists
     * and the type is in SUPPORTED_DEVICES. The log line appears only when the emitter or the
     * manager is missing, not when the device type is unknown.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public boolean isIrSupported(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            return false;
        android.hardware.ConsumerIrManager irManager = (android.hardware.ConsumerIrManager) context
                .getSystemService(Context.CONSUMER_IR_SERVICE);
        if (irManager != null && irManager.hasIrEmitter()) {
            if (SUPPORTED_DEVICES.contains(deviceType)) {
                return true;
            }
        } else
            Logger.v(TAG, "IMPORTANT: DO NOT SUPPORT IR");
        return false;
    }

    /**
     * A true result means an emitter was found and doTransmit ran. It does not mean a pattern was
     * sent: a DeviceType outside the switches still returns true. Calling isIrSupported first
     * rules that case out.
     */
    public boolean turnOn(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // a phone without the IR service has no manager at all (see isIrSupported)
            if (irManager != null && irManager.hasIrEmitter()) {
                doTransmit(deviceType, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Same checks and the same meaning of true as turnOn, but it selects the OFF tables.
     */
    public boolean turnOff(DeviceType deviceType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (irManager != null && irManager.hasIrEmitter()) {
                doTransmit(deviceType, false);
                return true;
            }
        }
        return false;
    }
}
