/*
 * Declares the callbacks an implementer supplies to answer device-setting operations. These cover
 * reads of calibration results, camera configuration and data, firmware, icon state, MAC address,
 * touch input, part and serial numbers, test mode and records, plus a passkey update and writes of
 * several of those settings. Each callback receives the payload objects involved, meaning the
 * request, the response, or both, together with the SessionLayer and TransportLayer of the
 * exchange. Several callbacks also take an int fc ahead of their payloads.
 */
package com.fendevio.protocol.settings;

import com.fendevio.protocol.SessionLayer;
import com.fendevio.protocol.TransportLayer;

public interface DeviceSettingsHarness {

    public boolean deviceSettingsHarnessShouldReadCalibrationResults(CalibrationSegment calibrationSegment, CalibrationResults response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadCameraConfiguration(CameraConfiguration response, SessionLayer sessionLayer, TransportLayer transportLayer);

    /**
     * Receives the CameraSegment that selects which data is read, the CameraData response and fc.
     */
    public boolean deviceSettingsHarnessShouldReadCameraData(int fc, CameraSegment cameraSegment, CameraData response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadFirmwareComponent(FirmwareComponent firmwareComponent, FirmwareComponent response, SessionLayer sessionLayer, TransportLayer transportLayer);

    /**
     * One of four read callbacks declared void, with the MAC address, part number and serial
     * number reads, so the caller gets no boolean back from these.
     */
    public void deviceSettingsHarnessShouldReadFirmwareVersion(int fc, FirmwareVersion response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadIlluminatedIcon(IlluminatedIcon icon, IlluminatedIconState response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public void deviceSettingsHarnessShouldReadMacAddress(int fc, MACAddress response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadMostRecentTouchInput(MostRecentTouchInput response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public void deviceSettingsHarnessShouldReadPartNumber(int fc, PartNumber response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public void deviceSettingsHarnessShouldReadSerialNumber(int fc, SerialNumber response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadTestMode(TestMode testMode, TestMode response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldReadTestRecord(int fc, TestRecord response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldUpdatePasskey(int fc, Passkey passkey, SessionLayer sessionLayer, TransportLayer transportLayer);

    /**
     * Receives the previous IlluminatedIconState alongside the response state instead of a
     * separate request object.
     */
    public boolean deviceSettingsHarnessShouldWriteIlluminatedIcon(IlluminatedIconState previous, IlluminatedIconState response, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldWriteMacAddress(int fc, MACAddress macAddress, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldWritePartNumber(int fc, PartNumber partNumber, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldWriteSerialNumber(int fc, SerialNumber serialNumber, SessionLayer sessionLayer, TransportLayer transportLayer);

    public boolean deviceSettingsHarnessShouldWriteTestMode(TestMode testMode, TestMode response, SessionLayer sessionLayer, TransportLayer transportLayer);

    /**
     * Takes the TestResult being written and a TestRecord response. The other writes pass only the
     * value, or the value and a response of the same type.
     */
    public boolean deviceSettingsHarnessShouldWriteTestResult(int fc, TestResult testResult, TestRecord response, SessionLayer sessionLayer, TransportLayer transportLayer);
}
