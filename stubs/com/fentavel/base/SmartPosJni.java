// Stand-in for the ZCS SmartPos SDK's native device (com.fentavel.base.SmartPosJni, a JNI library).
package com.fentavel.base;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A ready 58 mm printer (384 dots a row, no cutter) whose commands all succeed. What it is sent to
 * print is kept in {@link #printed}, one line a command, so a run can show it.
 */
public class SmartPosJni {
    /** Dots a row of the 58 mm head, the width sdkPrnGetInfo reports (info[0] = 0). */
    private static final int HEAD_DOTS = 384;

    public static final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    // The printer.
    public int sdkPrnStatus() { return 0; }
    public int sdkPrnGetInfo(byte[] info) { return 0; }
    public int sdkPrnGetCoverStatus(byte[] status) { return 0; }
    public int sdkPrnBitmap(byte[] data, int length) { return keepBitmap(data, length, HEAD_DOTS / 8); }
    public int sdkPrnBitmap2(byte type, byte[] data, int widthBytes, int height, int timeout) {
        return keepBitmap(data, widthBytes * height, widthBytes);
    }
    public int sdkPrnStr(byte[] text) {
        int end = 0;
        while (end < text.length && text[end] != 0) end++;
        printed.add("text: " + new String(text, 0, end, StandardCharsets.UTF_8));
        return 0;
    }
    public int sdkBluePri(int length, byte[] data) { printed.add("raw: " + length + " bytes"); return 0; }
    public int sdkPrnPaperForward(int lines) { return 0; }
    public int sdkPrnSetAlign(int align) { return 0; }
    public int sdkPrnSetFontSize(int size) { return 0; }
    public int sdkPrnSetSpeed(int speed) { return 0; }
    public int sdkPrnSetFontLib(byte libId) { return 0; }
    public int sdkPrnSetGray(byte gray) { return 0; }
    public int sdkPrnSetRowGap(int rowGap) { return 0; }
    public int sdkPrnCutter(byte type) { return 0; }
    public int sdkSelectPrnId(byte id) { return 0; }
    public int sdkSetLabelLength(int length) { return 0; }
    public int sdkSetPrnType(byte type) { return 0; }
    public int sdkBackFeed(int length) { return 0; }
    public int sdkForwardFeed(int length) { return 0; }
    public int sdkLocationkFeed() { return 0; }
    public int sdkOpenBox() { return 0; }
    public int sdkZ91mVoltsOff() { return 0; }
    public int sdkZ91mVoltsOn() { return 0; }

    // The system: link, power, firmware and keys. Reads leave the reply buffers empty.
    public int sdkSysInit() { return 0; }
    public int sdkSysInitialize(int connectType) { return 0; }
    public int sdkSysPowerOn() { return 0; }
    public int sdkSysPowerOff() { return 0; }
    public int sdkGetDeviceplatformTag() { return 0; }
    public int DeviceShakeHand() { return 0; }
    public int sdkJumpBoot() { return 0; }
    public int sdkLoadType() { return 0; }
    public int sdkLoadFontType() { return 0; }
    public int sdkLoadSize(int size) { return 0; }
    public int sdkLoadData(int length, byte[] data) { return 0; }
    public int sdkCheckData() { return 0; }
    public int sdkSetDeviceBaudRate(byte code) { return 0; }
    public int sdkSetUartName(byte[] name) { return 0; }
    public int sdkSetUartSpeed(int speed) { return 0; }
    public int sdkUartOpen(byte port, int speed) { return 0; }
    public int sdkUartSend(byte port, byte[] data, int length) { return length; }
    public int sdkUartRecv(byte port, byte[] buffer, int length) { return 0; }
    public int sdkUartClose(byte port) { return 0; }
    public int sdkSetExternalPort(byte port, int baudRate, byte[] param) { return 0; }
    public int sdkExternalPortSend(int port, byte[] data) { return 0; }
    public int sdkExternalPortRcv(int[] port, byte[] buffer) { return 0; }
    public int sdkDebugHexMsg(byte[] data, byte[] message, int maxLine) { return 0; }
    public int sdkShowLog(int level) { return 0; }
    public int sdkSpiTest() { return 0; }
    public int sdkSysRandom(byte[] random, byte length) { new SecureRandom().nextBytes(random); return 0; }
    public int sdkGetDevName(byte[] name) { return 0; }
    public int sdkSysGetSn(byte[] sn) { return 0; }
    public int sdkSysFirmwareVer(byte[] version) { return 0; }
    public int sdkSysReadBaseSDKVer(byte[] version) { return 0; }
    public int sdkGetSpStatus(byte[] status) { return 0; }
    public int sdkSysGetCustomerSn(byte[] sn) { return 0; }
    public int sdkSysSetCustomerSn(byte[] sn) { return 0; }
    public int sdkSetDeviceInfo(byte[] data, int mode) { return 0; }
    public int sdkGetDeviceInfo(byte[] mode, byte[] data) { return 0; }
    public int sdkReadPubKey(int[] keyType, byte[] key) { return 0; }
    public int sdkDownLoadPubKey(int keyType, byte[] key) { return 0; }
    public int sdkUpdataSdkKey(byte length, byte[] key) { return 0; }
    public int sdkUpdataDevKey(byte length, byte[] key) { return 0; }
    public int sdkSetSCP03Key(byte[] key, byte[] info) { return 0; }
    public int sdkModifyCustomerKey(byte[] oldKey, byte[] newKey) { return 0; }
    public int sdkRequestUnLock(byte[] key) { return 0; }
    public int sdkVerifyCustomerKey(byte[] key) { return 0; }
    public int sdkUnLock(int lockType, byte[] result) { return 0; }
    public int sdkLCDBitmapShow(int length, byte[] data) { return 0; }
    public int sdkLCDStrShow(int x, int y, byte[] text, int reversed) { return 0; }
    public int sdkLCDMainScreen() { return 0; }

    /** Keeps a 1-bit-a-dot image: its size and how many dots are black. */
    private static int keepBitmap(byte[] data, int length, int widthBytes) {
        int dots = 0;
        for (int i = 0; i < length; i++) dots += Integer.bitCount(data[i] & 0xFF);
        printed.add("bitmap " + widthBytes * 8 + "x" + length / widthBytes + ", " + dots + " black dots");
        return 0;
    }
}
