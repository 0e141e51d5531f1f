/*
 * Holds one device settings record and moves it between three forms: a little-endian binary block
 * that setBytes parses field by field, an Android Parcel written by writeToParcel and read back by
 * the Parcel constructor, and log output. Parsing ends by calling displayConfigs. Besides logging,
 * displayConfigs inspects the product name and firmware version text and writes the static
 * MainProtocol.VER_CHECK and FHD_CHECK values, so every parse also changes that shared global
 * state. update copies most scalar settings from another instance. The binary order and the Parcel
 * order differ, so each must only be changed together with its own counterpart.
 */
package com.draviria.e100.setting;

import android.os.Parcel;
import android.os.Parcelable;

import com.draviria.e100.utils.Logger;
import com.draviria.e100.utils.Utils;
import com.evbelix.MainProtocol;

/**
 * Mutable settings record whose field initializers supply the defaults an instance has until
 * setBytes, update or Parcel reading overwrite them. The byte-array fields have fixed sizes, and
 * both the binary offsets and Parcel.readByteArray depend on those sizes, so resizing one array
 * breaks both paths.
 */
public class CNSConfig implements Parcelable
{
    // 1.Recording Quality
    int nRecordQuality = 0;

    // 2.Rear Mirror
    int nRearMirror = 1;

    // 3.Normal Impact Sensitivity on driving.
    int nNormalImpactSensitivity = 5;

    // 4.Voice Volume.
    int nVoiceVolume = 2;

    // 5.Mute
    int nMute = 1; // 0:Mute

    // 6.LCD Brightness
    int nLCDBrightness = 5;

    // 7.White Balance
    int nWhiteBalance = 0;

    // 8.Contrast
    int nContrast = 0;

    // 9.Exposure
    int nExposure = 3;

    // 10.Switch Screen
    int nSwitchScreen = 2;

    // 11.Time Zone
    int nTimeZone = 2;

    // 12.Crash Event Alarm
    int nCrashEventAlarm = 0;

    // 13.Parking Low Power
    int nParkingLowPower = 1;

    // 14.Park Impact Sensitivity
    int nParkImpactSensitivity = 5;

    // 15.Parking Op Time
    int nParkingOPTime = 0;

    // 16.Partition
    int nPartition = 2;

    // 17.VoiceGuide
    int nVoiceGuide = 0;

    // 18.ProductName
    byte[] bytProductName = new byte[16];

    // 19.Serial Number
    byte[] bytProductSerial = new byte[16];

    // 20.Firmware Version
    byte[] byteProductFWVersion = new byte[20];

    // 21.Velocity
    int nVelocity = 0;

    // 22.WiFi Password
    byte[] bytWiFiPassword = new byte[16];

    // 23.Language
    int uLanguage = 0;

    // 24.Bitrate
    int uBitrate = 0;

    // 25.Led
    int uLed = 0;

    // 26.Adas
    int uAdas = 0;

    // 27.Format Period
    int uFormatPeriod = 0;

    // 28.Park Motion
    int uParkMotion = 0;

    // 29.Park Impact
    int uParkImpact = 0;
    
    // 30.Video Time Length
    int uVideoTimeLen = 0;

    // 31.Plate Number
    byte[] bPlateNumber = new byte[16];

    // 32.Time Lapse
    int uTimelapse = 0;

    // 33.ExtBat
    int uExtBat = 1;

    // 34.WiFi SSID
    byte[] bytWiFiSsid = new byte[32];


    // 35.Convert GPS to Speed
    int uConvertGPSSpeed = 0;

    // 36.LDWS
    int uLDWS = 0;

    // 37.Reserved space (236~252)
    byte[] bytBuffer = new byte[16];

    // 38.CRC
    int nCRC = 0;

    /**
     * Leaves every field at its initializer default until setBytes or update overwrite it.
     */
    public CNSConfig()
    {

    }

    /**
     * True only when nMute is 0, following the field's note that 0 means mute; any other value,
     * including the default 1, reads as not muted.
     */
    public boolean getMute() {
        return nMute == 0;
    }

    
    /**
     * Reads must follow exactly the order writeToParcel writes. That order is not the binary
     * record order: here the SSID follows the password.
     * Parcel.readByteArray needs the destination length to equal the written length, so the array
     * sizes must match on both sides.
     */
    public CNSConfig(Parcel in)
    {
        nRecordQuality = in.readInt();
        nRearMirror = in.readInt();
        nNormalImpactSensitivity = in.readInt();
        nVoiceVolume = in.readInt();
        nMute = in.readInt();
        nLCDBrightness = in.readInt();
        nWhiteBalance = in.readInt();
        nContrast = in.readInt();
        nExposure = in.readInt();
        nSwitchScreen = in.readInt();
        nTimeZone = in.readInt();
        nCrashEventAlarm = in.readInt();
        nParkingLowPower = in.readInt();
        nParkImpactSensitivity = in.readInt();
        nParkingOPTime = in.readInt();
        nPartition = in.readInt();
        nVoiceGuide = in.readInt();

        in.readByteArray(bytProductName);
        in.readByteArray(bytProductSerial);
        in.readByteArray(byteProductFWVersion);

        nVelocity = in.readInt();
        in.readByteArray(bytWiFiPassword);
        in.readByteArray(bytWiFiSsid);
        
        uLanguage = in.readInt();
        uBitrate = in.readInt();
        uLed = in.readInt();
        uAdas = in.readInt();
        uFormatPeriod = in.readInt();
        uParkMotion = in.readInt();
        uParkImpact = in.readInt();
        uVideoTimeLen = in.readInt();
        in.readByteArray(bPlateNumber);
        uTimelapse = in.readInt();

        uExtBat = in.readInt();
        uConvertGPSSpeed = in.readInt();
        uLDWS = in.readInt();

        // bytBuffer travels through the Parcel even though setBytes never fills it, so its
        // contents here are whatever the writing side held.
        in.readByteArray(bytBuffer);
        nCRC = in.readInt();
    }

    /**
     * Decodes a binary record of at least 256 bytes: 4-byte little-endian ints and fixed-width
     * byte blocks read at a running offset, so each field's position is the sum of all sizes
     * before it. Offsets: the 17 leading ints fill 0–67, product name 68, serial 84, firmware 100,
     * velocity 120, password 124, language 140, plate 172, timelapse 188, SSID 196, LDWS 232,
     * reserved 236–251, CRC 252, ending at 256. System.arraycopy throws IndexOutOfBoundsException
     * if too few bytes remain for a block; bytes past 256 are ignored.
     */
    public void setBytes(byte[] bytes) {

        int index = 0;

        // A null array fails here with NullPointerException before any field is changed.
        Logger.d("start parsing... length = " + bytes.length);


        // Adding or removing a field shifts every later offset, so each index increment must equal
        // that field's exact byte width.
        nRecordQuality = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nRearMirror = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nNormalImpactSensitivity = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nVoiceVolume = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nMute = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nLCDBrightness = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nWhiteBalance = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nContrast = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nExposure = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nSwitchScreen = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nTimeZone = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nCrashEventAlarm = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nParkingLowPower = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nParkImpactSensitivity = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nParkingOPTime = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nPartition = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        nVoiceGuide = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        // Copies exactly 16 bytes into the existing array with no NUL trimming, so unused trailing
        // bytes stay in it and later appear when the block is turned into a String.
        System.arraycopy(bytes, index, bytProductName, 0, 16);
        index += 16;

        System.arraycopy(bytes, index, bytProductSerial, 0, 16);
        index += 16;

        System.arraycopy(bytes, index, byteProductFWVersion, 0, 20);
        index += 20;


        nVelocity = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        // In the binary layout the SSID does not follow the password; it sits much later, at
        // offset 196, after the ExtBat int.
        System.arraycopy(bytes, index, bytWiFiPassword, 0, 16);
        index += 16;

        uLanguage = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uBitrate = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uLed = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uAdas = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uFormatPeriod = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uParkMotion = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uParkImpact = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uVideoTimeLen = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        System.arraycopy(bytes, index, bPlateNumber, 0, 16);
        index += 16;

        uTimelapse = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uExtBat = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        System.arraycopy(bytes, index, bytWiFiSsid, 0, 32);
        index += 32;

        Logger.e("Devon mConfig bytWiFiSsid: " + new String(bytWiFiSsid));

        uConvertGPSSpeed = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        uLDWS = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        Logger.e("Devon mConfig uLDWS: " + uLDWS);

        // Skip the reserved space
        index += 16;

        // The CRC is read from offset 252, after the 16 skipped reserved bytes; skipping them
        // leaves bytBuffer unchanged.
        nCRC = Utils.byteArrayToInt_Little(bytes, index);
        index += 4;

        Logger.d("end parsing... index = " + index);

        // Runs last so model detection sees the freshly copied product name and firmware version;
        // it reassigns the MainProtocol values on every parse.
        displayConfigs();
    }


    @Override
    public int describeContents() 
    {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) 
    {
        // Write order must stay identical to the reads in the Parcel constructor; fields are
        // matched by position, not by name, so swapping two writes silently shifts every later
        // value.
        dest.writeInt(nRecordQuality);
        dest.writeInt(nRearMirror);
        dest.writeInt(nNormalImpactSensitivity);
        dest.writeInt(nVoiceVolume);
        dest.writeInt(nMute);
        dest.writeInt(nLCDBrightness);
        dest.writeInt(nWhiteBalance);
        dest.writeInt(nContrast);
        dest.writeInt(nExposure);
        dest.writeInt(nSwitchScreen);
        dest.writeInt(nTimeZone);
        dest.writeInt(nCrashEventAlarm);
        dest.writeInt(nParkingLowPower);
        dest.writeInt(nParkImpactSensitivity);
        dest.writeInt(nParkingOPTime);
        dest.writeInt(nPartition);
        dest.writeInt(nVoiceGuide);


        // writeByteArray stores the length ahead of the bytes, which lets the reading side check
        // it against its fixed-size arrays.
        dest.writeByteArray(bytProductName);
        dest.writeByteArray(bytProductSerial);
        dest.writeByteArray(byteProductFWVersion);

        dest.writeInt(nVelocity);
    
        dest.writeByteArray(bytWiFiPassword);
        dest.writeByteArray(bytWiFiSsid);
        
        dest.writeInt(uLanguage);
        dest.writeInt(uBitrate);
        dest.writeInt(uLed);
        dest.writeInt(uAdas);
        dest.writeInt(uFormatPeriod);
        dest.writeInt(uParkMotion);
        dest.writeInt(uParkImpact);
        dest.writeInt(uVideoTimeLen);
        dest.writeByteArray(bPlateNumber);
        dest.writeInt(uTimelapse);

        dest.writeInt(uExtBat);
        dest.writeInt(uConvertGPSSpeed);
        dest.writeInt(uLDWS);

        // bytBuffer and nCRC are parceled even though update does not copy them, so a Parcel round
        // trip preserves more than update does.
        dest.writeByteArray(bytBuffer);
        dest.writeInt(nCRC);
    }

    /**
     * Required by the Parcelable contract; Android uses it to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<CNSConfig> CREATOR = new Creator<CNSConfig>() {
        
        @Override
        public CNSConfig[] newArray(int size) 
        {
            return new CNSConfig[size];
        }
        
        @Override
        public CNSConfig createFromParcel(Parcel source) 
        {
            // Delegates to the Parcel constructor, which reads fields in writeToParcel order.
            return new CNSConfig(source);
        }
    };

    /**
     * Copies only the int settings listed here from newConfig. Format period, park motion, park
     * impact, video length, the plate number, every byte-array field and the CRC keep this
     * object's current values. A null newConfig throws NullPointerException on the first read.
     */
    public void update(CNSConfig newConfig)
    {
        nRecordQuality = newConfig.nRecordQuality; 
        nRearMirror = newConfig.nRearMirror;
        nNormalImpactSensitivity = newConfig.nNormalImpactSensitivity; 
        nVoiceVolume = newConfig.nVoiceVolume;
        nMute = newConfig.nMute;
        nLCDBrightness = newConfig.nLCDBrightness;
        nWhiteBalance = newConfig.nWhiteBalance;
        nContrast = newConfig.nContrast;
        nExposure = newConfig.nExposure;
        nSwitchScreen = newConfig.nSwitchScreen;
        nTimeZone = newConfig.nTimeZone;
        nCrashEventAlarm = newConfig.nCrashEventAlarm;
        nParkingLowPower = newConfig.nParkingLowPower;
        nParkImpactSensitivity = newConfig.nParkImpactSensitivity;
        nParkingOPTime = newConfig.nParkingOPTime;
        nPartition = newConfig.nPartition;
        nVoiceGuide = newConfig.nVoiceGuide;

        nVelocity = newConfig.nVelocity;
        uLanguage = newConfig.uLanguage;
        uBitrate = newConfig.uBitrate;
        uLed = newConfig.uLed;
        uAdas = newConfig.uAdas;
        uTimelapse = newConfig.uTimelapse;
        uExtBat = newConfig.uExtBat;
        uConvertGPSSpeed = newConfig.uConvertGPSSpeed;
        uLDWS = newConfig.uLDWS;
    }
    
    
    /**
     * Logs every setting and also sets MainProtocol.VER_CHECK on every call, plus FHD_CHECK when a
     * resolution tag matches. Calling it only for logging therefore still changes global state.
     */
    public void displayConfigs()
    {
        Logger.i("******************** BlackBox Config ********************");
        Logger.i("Record Quality = " + nRecordQuality);
        Logger.i("Rear Mirror = " + nRearMirror);
        Logger.i("Normal Impact Sensitivity = " + nNormalImpactSensitivity);
        Logger.i("Voice Volume = " + nVoiceVolume);
        Logger.i("Mute = " + nMute);
        Logger.i("LCD Brightness = " + nLCDBrightness);
        Logger.i("White Balance = " + nWhiteBalance);
        Logger.i("Contrast = " + nContrast);
        Logger.i("Exposure = " + nExposure);
        Logger.i("Switch Screen(Screen Off Time) = " + nSwitchScreen);
        Logger.i("Time Zone = " + nTimeZone);
        Logger.i("Crash Event Alarm = " + nCrashEventAlarm);
        Logger.i("Parking Low Power = " + nParkingLowPower);
        Logger.i("Park Impact Sensitivity = " + nParkImpactSensitivity);
        Logger.i("Parking OPTime = " + nParkingOPTime);
        Logger.i("Partition = " + nPartition);
        Logger.i("Voice Guide = " + nVoiceGuide);
        // The whole fixed-size array is decoded with the platform default charset, so trailing NUL
        // bytes become characters in the logged string.
        Logger.i("Product Name = " + new String(bytProductName, 0, bytProductName.length));
        Logger.i("Serial Numbar = " + new String(bytProductSerial, 0, bytProductSerial.length));
        Logger.e("Firmware Version  = " + new String(byteProductFWVersion, 0, byteProductFWVersion.length));

        // These strings keep any trailing padding; the checks below only use contains, so padding
        // does not affect matching.
        String productName = new String(bytProductName, 0, bytProductName.length);
        String firmwareVersion = new String(byteProductFWVersion, 0, byteProductFWVersion.length);

        // Pick the device model from the product name and firmware version
        if (firmwareVersion.contains("V1") || firmwareVersion.contains("v1")) {
            // Only an uppercase "V1" together with E200 or E100 reaches 5 here; a lowercase "v1"
            // version falls through to the product-name and U3/U7 checks. Example: "E100 V1.0"
            // gives 5, while "v1.0" with no matching product name or U tag gives 1.
            if (firmwareVersion.contains("V1") && firmwareVersion.contains("E200"))
                MainProtocol.VER_CHECK = 5;
            else if (firmwareVersion.contains("V1") && firmwareVersion.contains("E100"))
                MainProtocol.VER_CHECK = 5;
            else if (productName.contains("e200_fhd_en") || productName.contains("e200_fh_cko"))
                MainProtocol.VER_CHECK = 5;
            else {
                // U3 is tested before U7, so a version containing both resolves to 9.
                if (firmwareVersion.contains("U3") || firmwareVersion.contains("u3")) {
                    MainProtocol.VER_CHECK = 9;

                } else if (firmwareVersion.contains("U7") || firmwareVersion.contains("u7")) {
                    Logger.e("Devon CNSConfig E150 (UVUE)");
                    MainProtocol.VER_CHECK = 15;
                } else {
                    MainProtocol.VER_CHECK = 1;
                    Logger.i("№цАь 111111");
                }
            }

        } else {
            Logger.i("№цАь 22222222");

            // This branch runs when the firmware text has no "V1" or "v1" substring; "V2.3.1"
            // qualifies because its "1" follows ".", not "V". Checks run top to bottom and the
            // first match wins, so their order decides overlapping cases.
            if (firmwareVersion.contains("W350 FHD V2.0.5")) {
                MainProtocol.VER_CHECK = 3;
            } else if (firmwareVersion.contains("MP3V") || firmwareVersion.contains("mp3v")) {
                Logger.e("Devon MK1W model");
                // MP3V is checked before E200 and E100, so a version containing both maps to 20.
                MainProtocol.VER_CHECK = 20;
            } else if (firmwareVersion.contains("E200")) {
                MainProtocol.VER_CHECK = 7;
            } else if (firmwareVersion.contains("E100")) {
                MainProtocol.VER_CHECK = 7;
            } else if (productName.contains("w350_fhd_en") && firmwareVersion.contains("EN")) {
                // This narrower w350_fhd_en-plus-EN case must come before the plain w350_fhd_en
                // case below, which would otherwise capture it and give 11.
                MainProtocol.VER_CHECK = 10;

            } else if (productName.contains("w350_fhd_en")) {
                MainProtocol.VER_CHECK = 11;

            } else if (productName.contains("E7") || productName.contains("e7")) {
                if (firmwareVersion.contains("V2.3.2")) {
                    // For an E7 product name, only the listed V2.3.x versions map to 8; any other
                    // version, such as V2.3.4, maps to 4.
                    MainProtocol.VER_CHECK = 8;
                } else if (firmwareVersion.contains("V2.3.3")) {
                    MainProtocol.VER_CHECK = 8;
                } else if (firmwareVersion.contains("V2.3.5")) {
                    MainProtocol.VER_CHECK = 8;
                } else if (firmwareVersion.contains("V2.3.6")) {
                    MainProtocol.VER_CHECK = 8;
                } else if (firmwareVersion.contains("V2.3.7")) {
                    MainProtocol.VER_CHECK = 8;
                } else {
                    MainProtocol.VER_CHECK = 4;
                }
            } else if (productName.contains("E9") || productName.contains("e9")) {
                Logger.e("Devon E9");
                MainProtocol.VER_CHECK = 6;


            } else if (productName.contains("mk1w_fh_en") || productName.contains("MK1W_FH_EN")) {
                // The product-name matches for the mk1w variants come before the firmware-text
                // MK1W test; all three give 10.
                MainProtocol.VER_CHECK = 10;

            } else if (productName.contains("mk1w_fh_seeon") || productName.contains("MK1W_FH_SEEON")) {
                MainProtocol.VER_CHECK = 10;

            }else if (firmwareVersion.contains("MK1W") || firmwareVersion.contains("mk1w")) {
                Logger.e("Devon MK1W model");
                MainProtocol.VER_CHECK = 10;
            }else if (firmwareVersion.contains("U11F") || firmwareVersion.contains("u11f")) {
                Logger.e("Devon U11F ???");
                // U11F must be tested before U11 because any string containing "U11F" also
                // contains "U11"; e.g. "U11F V2.0" gives 14, not 13.
                MainProtocol.VER_CHECK = 14;
            }else if (firmwareVersion.contains("U11") || firmwareVersion.contains("u11")) {
                MainProtocol.VER_CHECK = 13;
            }else if (firmwareVersion.contains("M8") || firmwareVersion.contains("m8")) {
                // M8 shares the value 11 with the plain w350_fhd_en product case above.
                MainProtocol.VER_CHECK = 11;
            }else if (productName.contains("w350a_fhd_en")) {
                MainProtocol.VER_CHECK = 19;
            }else if (((firmwareVersion.contains("W350A")) && (firmwareVersion.contains("V2.3.1"))) ||
                    ((firmwareVersion.contains("W350A")) && (firmwareVersion.contains("V2.3.2")))) {

                // W350A with either V2.3.1 or V2.3.2 gives 12; other W350A versions reach the
                // default 2 unless an earlier check matched.
                MainProtocol.VER_CHECK = 12;

            }else {
                Logger.e("Devon W350 V2");
                // Default when no earlier test matched, so every path through this chain assigns
                // VER_CHECK.
                MainProtocol.VER_CHECK = 2;
            }
        }

        // Checked in FH, FF, HH order, so a version containing "FHD" yields 1. When none matches,
        // FHD_CHECK is left unchanged and keeps whatever an earlier call stored.
        if (firmwareVersion.contains("FH"))
            MainProtocol.FHD_CHECK = 1;
        else if (firmwareVersion.contains("FF"))
            MainProtocol.FHD_CHECK = 2;
        else if (firmwareVersion.contains("HH"))
            MainProtocol.FHD_CHECK = 3;


        Logger.i("Velocity = " + nVelocity);
        Logger.i("Language = " + uLanguage);
        Logger.i("Bitrate = " + uBitrate);
        Logger.i("Led = " + uLed);
        Logger.i("Adas = " + uAdas);
        Logger.i("Timelapse = " + uTimelapse);
        Logger.i("ExtBat = " + uExtBat);
        Logger.i("ConvertGPSSpeed = " + uConvertGPSSpeed);
        Logger.i("uLDWS = " + uLDWS);
        // Decodes all 32 SSID bytes with the default charset, padding included.
        Logger.i("bytWiFiSsid = " + new String(bytWiFiSsid));
        Logger.i("*********************************************************");
    }
}
