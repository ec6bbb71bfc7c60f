/*
 * Drives a label printer over Bluetooth, WiFi or USB by building ZPL text commands and binary
 * parameter commands and sending them through one shared port operator, then turning the printer's
 * replies into listener callbacks. After a successful PortOpen, two single-thread executors run a
 * poll loop and a receive loop for as long as portOpened stays true; the receive loop reads small
 * chunks, offers each chunk to whichever listeners are registered, then appends the bytes to the
 * reception queue. Methods that need a reply straight away (firmware version, WiFi config) first
 * stop that loop through readingEnabled and read the port themselves, restoring it on their return
 * paths. Every write in the class goes through WriteData, which either forwards to the port or,
 * after startOpen, holds the bytes in pendingData. The instance comes from getZPL, and the port,
 * open flag and mode flags are static.
 */
package zpl;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.allavio.common.BasePrintHelper;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import zpl.listener.CleanMissedHitsTaskListener;
import zpl.listener.FirmwareVersionListener;
import zpl.listener.MissedHitsTaskListener;
import zpl.listener.PrintResultListener;
import zpl.listener.PrinterSNListener;
import zpl.listener.ZPLPrinterStatusListener;
import zpl.model.ApWifiConfig;
import zpl.model.PrinterWifiConfig;
import zpl.model.StaWifiConfig;
import zpl.utility.ByteUtil;

/**
 * zpl打印协议帮助类
 */
public class ZPLPrinterHelper extends BasePrintHelper implements Serializable {

    /*————————————————————————————————————————————————————print values————————————————————————————————————————————————————*/
    public int BitmapWidth = 0;
    public int PrintDataHeight = 0;
    /**
     * Charset used to turn the ZPL text commands into bytes; printQRcode is the one text command
     * that uses the platform default charset instead. A charset name the runtime does not support
     * makes those methods throw UnsupportedEncodingException.
     */
    public String LanguageEncode = "GBK";
    /**
     * Read only when PortOpen opens a WiFi port, so a change affects the next WiFi open and not a
     * connection already made.
     */
    public int wifiConnectTimeOut = 5000;

    /************************************************************ Variable ************************************************************/
    public static boolean isHex = false;
    /**
     * When false, WriteData stores each payload in pendingData and reports 1 instead of sending;
     * startOpen is what sets it to false.
     */
    public static boolean isSend = true;
    /**
     * Gates logcat output; when false, logcat drops its text.
     */
    public static boolean isLog = false;
    public static boolean isWriteLog = false;
    /**
     * Set by PortOpen to "Bluetooth", "WiFi" or "USB" before the open result is checked, so it
     * names the last attempted port type even when that open failed or the port was closed.
     */
    private static String portType = "";

    public static int BetweenWriteAndReadDelay = 1500;

    private static String logTag = "ZPLPrinterHelper";
    /**
     * Written by the private constructor, which getZPL runs once, so only the first context passed
     * to getZPL is kept and handed to the port operators.
     */
    private static Context appContext;
    /**
     * Loop condition for both the poll and receive loops: setting it false, through PortClose or a
     * failed open, lets both background tasks finish.
     */
    private static boolean portOpened = false;
    /**
     * Passed to the Bluetooth operator at PortOpen, so IsBLEType must be called before opening to
     * take effect.
     */
    private static boolean bleMode = false;

    private static ZPLPrinterHelper instance = null;

    /**
     * The single live connection; each PortOpen replaces it with a new operator, and all reads and
     * writes go to whichever one is current.
     */
    private static IPort portOperator;

    /**
     * Holds payloads in send order while isSend is false; startOpen empties it before it starts
     * collecting.
     */
    private static ArrayList<byte[]> pendingData = new ArrayList<>(); // 未发送时缓存的数据

    public static final int ACTIVITY_PRNFILE = 2;
    public static final int ACTIVITY_CONNECT_BT = 3;
    public static final int ACTIVITY_CONNECT_WIFI = 4;

    // 打印机的状态
    public static final int STATUS_OK = 0;
    /**
     * handleStatusReply reports only STATUS_OK, STATUS_COVER_OPENED, STATUS_NOPAPER and
     * STATUS_NORIBBONS; the remaining values are not produced in this class.
     */
    public static final int STATUS_COVER_OPENED = 1;
    public static final int STATUS_NOPAPER = 2;
    public static final int STATUS_OVER_HEATING = 3;
    public static final int STATUS_PRINTING = 4;
    public static final int STATUS_NORIBBONS = 5;
    public static final int STATUS_TIMEOUT = -2;
    public static final int STATUS_DISCONNECT = -1;
    /**
     * PRINTER_STATUS must appear somewhere in a received chunk for it to count as a status reply,
     * and the line holding ERROR carries the error bits.
     */
    public static final String PRINTER_STATUS = "PRINTER STATUS"; //打印机状态
    public static final String ERROR = "ERRORS:"; //错误信息返回
    /**
     * Text that report frames must contain, alongside the 0x1B 0x1C lead bytes, before
     * handleCleanReport or handleMissedHitsReport decode them.
     */
    public static final String REPORT = "report";

    /************************************************************ 私有成员 ********************************************************/

    private PrinterSNListener snListener;
    /**
     * snListener, statusListener, cleanListener and firmwareListener are one-shot: set to null
     * once they have received a result, and the first three also when their request write fails.
     * resultListener and missedHitsListener stay registered until replaced.
     */
    private ZPLPrinterStatusListener statusListener;
    private PrintResultListener resultListener;
    private FirmwareVersionListener firmwareListener;
    private CleanMissedHitsTaskListener cleanListener;
    private MissedHitsTaskListener missedHitsListener;
    /**
     * Each executor has one thread, so each runs one loop at a time; tasks submitted by a later
     * PortOpen wait until the earlier loop has seen portOpened go false.
     */
    private ExecutorService pollExecutor = Executors.newSingleThreadExecutor();
    private ExecutorService receiveExecutor = Executors.newSingleThreadExecutor();

    /**
     * While false, receiveLoop skips reading so that a method calling ReadData directly gets the
     * printer's reply instead of the background loop taking it.
     */
    private boolean readingEnabled = true;

    /**
     * 构造方法
     */
    private ZPLPrinterHelper(Context context) {
        // Only reachable through getZPL; stores the context in the static field used when port
        // operators are created.
        appContext = context;
    }

    /**
     * 设置蓝牙连接是否为BLE方式
     */
    public void IsBLEType(boolean isBLEType) {
        // Only stored here; it reaches the port when PortOpen next builds a Bluetooth operator.
        bleMode = isBLEType;
    }

    /**
     * Sends two version queries in turn and reads each reply directly, so it blocks for about a
     * second of pause plus up to two 2000 ms reads. The listener gets both strings once, empty
     * when nothing came back, and is then cleared. A failed write restores reading and throws.
     */
    public void getFirmwareVersion(FirmwareVersionListener firmwareVersionListener) throws Exception {
        this.firmwareListener = firmwareVersionListener;
        // Stops the receive loop and waits long enough for any read already in progress to finish,
        // so the version reply is not handed to dispatchResponse.
        pauseReading();
        int result = WriteData(CommandZPL.getFirmwareVersion());
        if (result == -1) {
            resumeReading();
            throw new Exception("获取固件版本失败，请重新获取");
        }
        // The reply is decoded with the platform default charset and trimmed, not with
        // LanguageEncode.
        byte[] content = readData(2000);
        String firmwareVersion = "";
        if (content != null && content.length > 0) {
            firmwareVersion = new String(content).trim();
        }
        result = WriteData(CommandZPL.getFirmwareVersionBeta());
        if (result == -1) {
            resumeReading();
            throw new Exception("获取固件版本失败，请重新获取");
        }
        content = readData(2000);
        String betaFirmwareVersion = "";
        if (content != null && content.length > 0) {
            betaFirmwareVersion = new String(content).trim();
        }

        // Reached only after both writes succeed; a null listener still lets the queries run, only
        // the callback is skipped.
        if (firmwareListener != null) {
            firmwareListener.onFirmwareVersion(firmwareVersion, betaFirmwareVersion);
            firmwareListener = null;
        }
        resumeReading();
    }

    /**
     * 获取SN号
     *
     * @param printerSNListener 接口
     * @throws UnsupportedEncodingException Unsupported Encoding
     */
    public void getPrinterSN(PrinterSNListener printerSNListener) throws UnsupportedEncodingException {
        this.snListener = printerSNListener;
        // Wraps the SN query between ^XA and ^XZ. The reply is not read here: dispatchResponse
        // hands the next received chunk, whatever its content, to the listener as a string.
        start();
        int result = WriteData(CommandZPL.getSN());
        // On a failed write the listener is dropped and the closing ^XZ is not sent.
        if (result == -1) {
            snListener = null;
            return;
        }
        end();
    }

    /**
     * 打印机状态
     *
     * @param printerStatusListener 接口
     */
    public void getPrinterStatus(ZPLPrinterStatusListener printerStatusListener) {
        // Only sends the query; handleStatusReply later decodes the reply from the receive loop.
        // Exceptions are swallowed, leaving the listener set if one was thrown after assignment.
        try {
            statusListener = printerStatusListener;
            // The next chunk the receive loop sees must contain PRINTER_STATUS, because
            // handleStatusReply clears the listener on any chunk that does not.
            int result = WriteData(CommandZPL.getPrinterStatus());
            if (result == -1) {
                statusListener = null;
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * 读取打印机内的wifi配置信息
     */
    public PrinterWifiConfig getPrinterWifiConfig() {
        try {
            // Every key below is fetched with a write followed by a direct 500 ms read, so the
            // background loop is paused for the whole sequence and every return path resumes it.
            pauseReading();
            PrinterWifiConfig printerWifiConfig = new PrinterWifiConfig();
            // Key 120 holds the mode byte: 1 leads to the AP keys, 2 to the STA keys, matching the
            // values configApWifi and configStaWifi write. Any other value returns a config
            // carrying only the mode.
            int result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(120), 1, 1));
            if (result == -1) {
                resumeReading();
                return null;
            }
            byte[] bytes = ReadData(500);
            if (bytes != null && bytes.length > 0) {
                // Only the first byte of the reply is used as the mode; an empty or missing reply
                // skips to the null return at the end.
                byte model = bytes[0];
                printerWifiConfig.setModel(model);
                //获取AP配置
                if (model == 0x01) {
                    ApWifiConfig apWifiConfig = new ApWifiConfig();

                    //SSID
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(122), 1, 32));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        apWifiConfig.setSsid(ByteUtil.subStartByte(bytes, "00"));
                    }

                    //DHCP
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(130), 1, 1));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        apWifiConfig.setDhcpEnabled(bytes[0] == 1);
                    }

                    //IP Address
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(128), 1, 4));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        apWifiConfig.setIpAddress(ByteUtil.ipIntToString(ByteUtil.byteTOInt(bytes)));
                    }

                    //密码
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(123), 1, 32));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        apWifiConfig.setPassword(ByteUtil.subStartByte(bytes, "00"));
                    }

                    //是否是无密码模式
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(121), 1, 1));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        apWifiConfig.setOpen(bytes[0] == 0);
                    }

                    printerWifiConfig.setApWifiConfig(apWifiConfig);
                }

                //获取STA配置
                if (model == 0x02) {
                    StaWifiConfig staWifiConfig = new StaWifiConfig();

                    //SSID
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(124), 1, 32));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setSsid(ByteUtil.subStartByte(bytes, "00"));
                    }

                    //DHCP
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(130), 1, 1));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setDhcpEnabled(bytes[0] == 1);
                    }

                    //IP Address
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(129), 1, 4));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setIpAddress(ByteUtil.ipIntToString(ByteUtil.byteTOInt(bytes)));
                    }

                    //密码
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(125), 1, 32));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setPassword(ByteUtil.subStartByte(bytes, "00"));
                    }

                    //加密类型
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(121), 1, 1));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        // Values above 8 (or 0x80 and up, negative as bytes) leave the encryption type unset.
                        if (bytes[0] >= 0 && bytes[0] <= 8) {
                            staWifiConfig.setEncryptionType(ZPLConst.EncryptionMode[bytes[0]]);
                        }
                    }

                    //STA_GATEWAY
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(133), 1, 4));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setGateway(ByteUtil.ipIntToString(ByteUtil.byteTOInt(bytes)));
                    }

                    //STA_NETMASK
                    result = WriteData(CommandZPL.commandGetKey(ByteUtil.intTo2Bytes(134), 1, 4));
                    if (result == -1) {
                        resumeReading();
                        return null;
                    }
                    bytes = ReadData(500);
                    if (bytes != null && bytes.length > 0) {
                        staWifiConfig.setNetmask(ByteUtil.ipIntToString(ByteUtil.byteTOInt(bytes)));
                    }

                    printerWifiConfig.setStaWifiConfig(staWifiConfig);
                }
                // A missing or empty reply for one key leaves that field unset but does not abort
                // the read; only a failed write returns null.
                resumeReading();
                return printerWifiConfig;
            }

        } catch (Exception ignored) {
            // Any exception during the sequence yields null, with reading restored first.
            resumeReading();
            return null;
        }
        // Reached when the mode query got no bytes back.
        resumeReading();
        return null;
    }

    /**
     * 设置任务ID
     *
     * @param taskID 任务ID
     */
    public boolean setTaskID(int taskID) {
        // Returns true only when the write did not report -1; an exception while building or
        // sending also gives false.
        try {
            int result = WriteData(CommandZPL.getSetTaskID(taskID));
            return result != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 读RFID
     *
     * @param blockNum  块
     * @param sectorNum 扇区
     * @param keyType   密钥
     * @return 0正常，-1发送失败，-2参数错误
     */
    public int readRFID(int blockNum, int sectorNum, int keyType) {
        // Parameters are checked before anything is sent; keyType must be 0 to 3. A success code
        // means only that the request was written, since the reply is not read here.
        if (blockNum < 0 || sectorNum < 0 || keyType < 0 || keyType > 3) {
            return -2;
        }
        // Reinitialises the port through cleanReadBuff before the request is written.
        cleanReadBuff();
        int result = WriteData(CommandZPL.getReadRFID(blockNum, sectorNum, keyType));
        if (result == -1) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 写RFID
     *
     * @param blockNum   块
     * @param sectorNum  扇区
     * @param writeBytes 写数据
     * @return 0正常，-1发送失败，-2参数错误
     */
    public int writeRFID(int blockNum, int sectorNum, byte[] writeBytes) {
        // Here it is sectorNum that is capped at 3, and null data is rejected; like readRFID, 0
        // means the write went out, not that the tag was written.
        if (blockNum < 0 || sectorNum < 0 || sectorNum > 3 || writeBytes == null) {
            return -2;
        }
        int result = WriteData(CommandZPL.getWriteRFID(blockNum, sectorNum, writeBytes));
        if (result == -1) {
            return -1;
        } else {
            return 0;
        }
    }

    /**
     * 注册打印结果监听
     *
     * @param printResultListener 监听
     */
    public void setPrintResultListener(PrintResultListener printResultListener) {
        // Persistent: while set, dispatchPrintResult inspects every chunk the receive loop reads.
        this.resultListener = printResultListener;
    }

    /**
     * STA模式wifi配置
     *
     * @param staWifiConfig STA配置
     * @return true配置成功，false失败
     */
    public boolean configStaWifi(StaWifiConfig staWifiConfig) {
        // Writes each key as its own command and stops at the first failed write, returning false
        // without the final save, so keys written before the failure have already been sent. Empty
        // strings skip their key rather than writing an empty value.
        if (staWifiConfig == null) {
            return false;
        }
        try {
            // Key 132 gets 1 in both this method and configApWifi, ahead of the mode key.
            int mode = 1;
            int result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(132), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }

            // Mode 2 selects STA, the value getPrinterWifiConfig treats as STA.
            mode = 2;//wifi模式
            result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(120), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }

            //SSID
            String ssid = staWifiConfig.getSsid();
            if (!TextUtils.isEmpty(ssid)) {
                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(124), 1, ByteUtil.strToByte(ssid, 32)));
                if (result == -1) {
                    return false;
                }
            }

            //DHCP
            boolean dhcp = staWifiConfig.isDhcpEnabled();
            mode = (dhcp ? 1 : 0);
            result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(130), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }

            // Address, gateway and netmask are only sent when DHCP is off; with DHCP on, whatever
            // the printer already holds for them is left unchanged.
            if (!dhcp) {
                //IP Address
                String ipAddress = staWifiConfig.getIpAddress();
                if (!TextUtils.isEmpty(ipAddress)) {
                    result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(129), 1, ByteUtil.ipToBytes(ipAddress)));
                    if (result == -1) {
                        return false;
                    }
                }

                //STA_GATEWAY
                String gateway = staWifiConfig.getGateway();
                if (!TextUtils.isEmpty(gateway)) {
                    result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(133), 1, ByteUtil.ipToBytes(gateway)));
                    if (result == -1) {
                        return false;
                    }
                }

                //STA_NETMASK
                String netmask = staWifiConfig.getNetmask();
                if (!TextUtils.isEmpty(netmask)) {
                    result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(134), 1, ByteUtil.ipToBytes(netmask)));
                    if (result == -1) {
                        return false;
                    }
                }
            }

            //加密模式
            String encryptionType = staWifiConfig.getEncryptionType();
            if (!TextUtils.isEmpty(encryptionType)) {
                // The encryption name becomes its index in ZPLConst.EncryptionMode; that index is
                // what getPrinterWifiConfig later maps back to a name.
                int markIndex = ByteUtil.getStaEncryptionIndex(encryptionType, ZPLConst.EncryptionMode);
                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(121), 1, new byte[]{(byte) markIndex}));
                if (result == -1) {
                    return false;
                }

                String wifiPassword = staWifiConfig.getPassword();
                // Index 0 skips the password write, so a password with that encryption type is
                // never sent.
                if (markIndex != 0 && !TextUtils.isEmpty(wifiPassword)) {
                    result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(125), 1, ByteUtil.strToByte(wifiPassword, 32)));
                    if (result == -1) {
                        return false;
                    }
                }

            }
            //保存
            result = WriteData(CommandZPL.commandDoString("save_param_zone"));
            // The save command comes last, so it only goes out after every earlier write
            // succeeded.
            return result != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * AP模式wifi配置
     *
     * @param apWifiConfig AP配置
     * @return true配置成功，false失败
     */
    public boolean configApWifi(ApWifiConfig apWifiConfig) {
        // Same write-then-save pattern as configStaWifi with the AP keys, and mode 1 on key 120.
        if (apWifiConfig == null) {
            return false;
        }
        try {
            int mode = 1;
            int result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(132), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }
            mode = 1;//wifi模式
            result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(120), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }
            //SSID
            String ssid = apWifiConfig.getSsid();
            if (!TextUtils.isEmpty(ssid)) {
                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(122), 1, ByteUtil.strToByte(ssid, 32)));
                if (result == -1) {
                    return false;
                }
            }

            //DHCP
            boolean dhcp = apWifiConfig.isDhcpEnabled();
            mode = (dhcp ? 1 : 0);
            result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(130), 1, new byte[]{(byte) mode}));
            if (result == -1) {
                return false;
            }

            if (!dhcp) {
                //IP Address
                String ipAddress = apWifiConfig.getIpAddress();
                if (!TextUtils.isEmpty(ipAddress)) {
                    result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(128), 1, ByteUtil.ipToBytes(ipAddress)));
                    if (result == -1) {
                        return false;
                    }
                }
            }

            //密码
            String password = apWifiConfig.getPassword();
            // No password writes 0 to key 121 and skips key 123; a password writes 3 to key 121
            // and then the password with the 32 length used for the reads.
            if (TextUtils.isEmpty(password)) {
                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(121), 1, new byte[]{(byte) 0}));
                if (result == -1) {
                    return false;
                }
            } else {
                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(121), 1, new byte[]{(byte) 3}));
                if (result == -1) {
                    return false;
                }

                result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(123), 1, ByteUtil.strToByte(password, 32)));
                if (result == -1) {
                    return false;
                }
            }

            //保存
            result = WriteData(CommandZPL.commandDoString("save_param_zone"));
            // Returns the save write's outcome, since every earlier failure already returned
            // false.
            return result != -1;
        } catch (Exception e) {
            return false;
        }
    }


    /**
     * 发送 ^CN 指令
     *
     * @param value : 指令参数
     */
    public int cutPaper(String value) throws UnsupportedEncodingException {
        // Like the other single-command helpers below, it appends CRLF, encodes with
        // LanguageEncode and returns WriteData's result: -1 on failure, otherwise the port's
        // result or 1 while sends are held.
        return WriteData(("^CN" + value + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * ZPL指令集结尾命令,"^XZ"
     */
    public int end() throws UnsupportedEncodingException {
        // Closes the label started by start(); getPrinterSN also uses this pair around its query.
        return WriteData(("^XZ\r\n").getBytes(LanguageEncode));
    }

    /**
     * 发送 ^FW 指令
     *
     * @param rotation : 第一个参数
     * @param justification : 第二个参数
     */
    public int FW(String rotation, String justification) throws UnsupportedEncodingException {
        return WriteData(("^FW" + rotation + "," + justification + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 注释字符串，不做任何打印行为
     *
     * @param strData : 注释字符串
     */
    public int FX(String strData) throws UnsupportedEncodingException {
        return WriteData(("^FX" + strData + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 在整个标签或格式上设置标签起始点
     *
     * @param x : 横向移动距离
     * @param y : 纵向移动距离
     */
    public int LH(String x, String y) throws UnsupportedEncodingException {
        return WriteData(("^LH" + x + "," + y + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 发送 ^LS 指令
     *
     * @param shift 指令参数
     */
    public int LS(String shift) throws UnsupportedEncodingException {
        return WriteData(("^LS" + shift + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 设置标签打印数量，暂停计数，标签递增
     *
     * @param quantity : 打印张数
     * @param pauseCount : 暂停张数
     * @param replicates : 移动张数
     * @param override : “Y”或”N”
     */
    public int PQ(String quantity, String pauseCount, String replicates, String override) throws UnsupportedEncodingException {
        // Arguments are inserted unchecked; for example ("2", "0", "1", "N") sends "^PQ2,0,1,N"
        // followed by CRLF.
        return WriteData(("^PQ" + quantity + "," + pauseCount + "," + replicates + "," + override + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 发送 ^PW 指令
     *
     * @param width 指令参数
     */
    public int PW(String width) throws UnsupportedEncodingException {
        return WriteData(("^PW" + width + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 打印一个字符串
     *
     * @param strData 字符串数据
     */
    public int printData(String strData) throws UnsupportedEncodingException {
        // Sends the string exactly as given, with no CRLF added.
        return WriteData(strData.getBytes(LanguageEncode));
    }

    /**
     * 发送文件中的数据
     *
     * @param path 文件path
     * @return 总是true
     */
    public boolean PrintBinaryFile(String path) {
        // Returns true whatever the file read or the write produced, so callers cannot learn from
        // it whether anything was sent.
        WriteData(readFileBytes(path));
        return true;
    }

    /**
     * 画矩形方框 (^GB)
     */
    public int printLine(String width, String height, String thickness, String color, String rounding) throws UnsupportedEncodingException {
        // Sends the ZPL graphic box command; for example ("100","2","2","B","0") gives
        // "^GB100,2,2,B,0".
        return WriteData(("^GB" + width + "," + height + "," + thickness + "," + color + "," + rounding + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 画圆圈 (^GC)
     */
    public int printCircle(String diameter, String thickness, String color) throws UnsupportedEncodingException {
        return WriteData(("^GC" + diameter + "," + thickness + "," + color + "\r\n").getBytes(LanguageEncode));
    }


    /**
     * 画斜线 (^GD)
     */
    public int printSlashLine(String width, String height, String thickness, String color, String orientation) throws UnsupportedEncodingException {
        return WriteData(("^GD" + width + "," + height + "," + thickness + "," + color + "," + orientation + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 打印二维码
     *
     * @param x            横坐标
     * @param y            纵坐标
     * @param mode         模式
     * @param magn         放大  1...10
     * @param eccLevel     级别 L M Q H
     * @param QrData       数据
     * @return 写返回值
     */
    public int printQRcode(String x, String y, String mode,
                           String magn, String eccLevel, String QrData) {
        // Produces "^FT" x,y, then "^BQ" mode,magn,eccLevel, then "^FDQA," with the data and
        // "^FS", each part ending in CRLF; for example mode "N", magn "5", eccLevel "M" gives
        // "^BQN,5,M".
        StringBuilder sendData = new StringBuilder();
        sendData.append("^FT");
        sendData.append(x).append(",");
        sendData.append(y).append("\r\n");
        sendData.append("^BQ").append(mode).append(",");
        sendData.append(magn).append(",");
        sendData.append(eccLevel).append("\r\n");
        sendData.append("^FDQA,").append(QrData).append("^FS\r\n");
        // Encoded with the platform default charset instead of LanguageEncode, which is why this
        // method declares no UnsupportedEncodingException.
        return WriteData(sendData.toString().getBytes());
    }

    /**
     * 设置打印模式 (^MM)
     *
     * @param printType 模式参数
     */
    public int setPrinterModel(String printType) throws UnsupportedEncodingException {
        return WriteData(("^MM" + printType + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 打印位图
     *
     * @param x            横坐标
     * @param y            纵坐标
     * @param mode         半色调模式
     * @param bitmap       位图
     * @throws UnsupportedEncodingException Unsupported Encoding
     */
    public void printBitmap(String x, String y, int mode, Bitmap bitmap) throws UnsupportedEncodingException {
        // The halftone mode is passed to PrinterDataCore as a byte, with 0 as the scale value.
        byte[] result = toPrintBytes(bitmap, (byte) mode, (byte) 0x0);
        int printDataSize = result.length;
        int width = bitmap.getWidth();
        // Bytes per row rounds up to whole bytes: a width of 203 gives 203 / 8 = 25 with a
        // remainder, so 26.
        if (width % 8 == 0) {
            width = width / 8;
        } else {
            width = width / 8 + 1;
        }

        // The ^FO origin goes out as its own write before the graphic field.
        setXY(x, y);

        // Header, raw image bytes and trailing CRLF are three separate writes, so they must follow
        // one another with nothing else sent in between; the total size is given twice, followed
        // by the row width.
        WriteData(("^GFB," + printDataSize + "," + printDataSize + "," + width + ",").getBytes(LanguageEncode));
        WriteData(result);
        WriteData("\r\n".getBytes(LanguageEncode));
    }


    /**
     * 打印位图灰度值二值化，默认
     *
     * @param x            横坐标
     * @param y            纵坐标
     * @param bitmap       位图
     * @throws UnsupportedEncodingException Unsupported Encoding
     */
    public void printBitmap(String x, String y, Bitmap bitmap) throws UnsupportedEncodingException {
        // Same sequence as the other overload with the halftone mode fixed at 0.
        byte[] result = toPrintBytes(bitmap, (byte) 0, (byte) 0);
        int printDataSize = result.length;
        int width = bitmap.getWidth();
        if (width % 8 == 0) {
            width = width / 8;
        } else {
            width = width / 8 + 1;
        }

        setXY(x, y);

        WriteData(("^GFB," + printDataSize + "," + printDataSize + "," + width + ",").getBytes(LanguageEncode));
        WriteData(result);
        WriteData("\r\n".getBytes(LanguageEncode));
    }

    /**
     * 把PDF的指定页渲染成位图
     *
     * @param context 上下文
     * @param file    PDF文件
     * @param pages   页码，逗号分隔，可用"-"表示范围
     * @param width   位图宽度
     * @return 位图列表
     */
    public List<Bitmap> pdfToBitmap(Context context, File file, String pages, int width) {
        // Renders the requested pages at the given pixel width and returns them in request order.
        // Any exception, such as a page token that is not a number or a file that cannot be
        // opened, stops the work and returns the bitmaps made so far, possibly none.
        List<Bitmap> bitmaps = new ArrayList<>();
        ParcelFileDescriptor fileDescriptor = null;
        PdfiumCore pdfiumCore = new PdfiumCore(context);
        PdfDocument pdfDocument = null;
        try {
            List<String> pageNumbers = new ArrayList<>();
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfDocument = pdfiumCore.newDocument(fileDescriptor);
            int pageCount = pdfiumCore.getPageCount(pdfDocument);
            // Page spec parsing: "1,3-5,3" becomes ["1","3","4","5"], each range expanded in order
            // and later duplicates dropped.
            String[] ranges = pages.split(",");
            for (int i = 0; i < ranges.length; i++) {
                String[] bounds = ranges[i].split("-");
                if (bounds.length == 2) {
                    Integer last = Integer.valueOf(bounds[1]);
                    Integer first = Integer.valueOf(bounds[0]);
                    // A reversed range such as "5-3" gives a span of -2, so the loop adds nothing
                    // for it.
                    int span = last.intValue() - first.intValue();
                    for (int j = 0; j < span + 1; j++) {
                        // Duplicates are compared as strings, so a page written two different
                        // ways, such as "3" and "03", is rendered twice.
                        if (!pageNumbers.contains("" + (first.intValue() + j))) {
                            pageNumbers.add("" + (first.intValue() + j));
                        }
                    }
                } else if (!pageNumbers.contains(bounds[0])) {
                    pageNumbers.add(bounds[0]);
                }
            }
            if (pageNumbers.size() != 0) {
                for (int i = 0; i < pageNumbers.size(); i++) {
                    int pageNumber = Integer.valueOf(pageNumbers.get(i));
                    // Page numbers are 1-based in the spec and converted to 0-based indexes;
                    // numbers outside 1 to pageCount are skipped silently.
                    if (pageNumber > 0 && pageNumber <= pageCount) {
                        int pageIndex = pageNumber - 1;
                        pdfiumCore.openPage(pdfDocument, pageIndex);
                        int pageWidth = pdfiumCore.getPageWidthPoint(pdfDocument, pageIndex);
                        // Height keeps the page's aspect ratio: a 612 by 792 point page rendered
                        // at width 384 gets 792 * 384 / 612 = 496.9, truncated to 496.
                        int height = (int) (pdfiumCore.getPageHeightPoint(pdfDocument, pageIndex) * ((double) width / pageWidth));
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        pdfiumCore.renderPageBitmap(pdfDocument, bitmap, pageIndex, 0, 0, width, height);
                        bitmaps.add(bitmap);
                    }
                }
            }
        } catch (Exception ignored) {
        } finally {
            // The document and file descriptor are released here whether rendering finished or
            // failed.
            if (pdfDocument != null) {
                pdfiumCore.closeDocument(pdfDocument);
            }
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
        return bitmaps;
    }


    /**
     * 打印文本
     *
     * @param x            横坐标
     * @param y            纵坐标
     * @param font         字体序号
     * @param rotation     旋转: N 正 、R 右、B 底、I 左
     * @param zoom         1-6
     * @param strData      数据
     * @return 写返回值
     */
    public int printText(String x, String y, int font,
                         String rotation, int zoom, String strData) throws UnsupportedEncodingException {
        // zoom 1 to 6 maps to 10 to 60, and any other value falls back to 10. The same value is
        // used for both character height and width. For example, font 1, rotation "N" and zoom 3 give
        // "^AAN,30,30".
        String textWidth = "10";
        switch (zoom) {
            case 1:
                textWidth = "10";
                break;
            case 2:
                textWidth = "20";
                break;
            case 3:
                textWidth = "30";
                break;
            case 4:
                textWidth = "40";
                break;
            case 5:
                textWidth = "50";
                break;
            case 6:
                textWidth = "60";
                break;
            default:
                break;
        }
        // Font numbers 0 to 6 map to the ZPL font letters below; any other number, including 7,
        // uses "@", and 7 additionally appends the TTF name.
        String orientationFont = "@";
        switch (font) {
            case 0:
                orientationFont = "0";
                break;
            case 1:
                orientationFont = "A";
                break;
            case 2:
                orientationFont = "B";
                break;
            case 3:
                orientationFont = "C";
                break;
            case 4:
                orientationFont = "E";
                break;
            case 5:
                orientationFont = "F";
                break;
            case 6:
                orientationFont = "G";
                break;
            default:
                break;
        }

        // For example x "10", y "20", font 7, rotation "N", zoom 2 sends
        // "^FO10,20^A@N,20,20,E:SIMSUN.TTF^FD" with the text and "^FS".
        return WriteData(("^FO" + x + "," + y + "^A" + orientationFont +
                rotation + "," + textWidth + "," + textWidth + (font == 7 ? ",E:SIMSUN.TTF" : "") + "^FD" + strData + "^FS\r\n")
                .getBytes(LanguageEncode));
    }

    /**
     * 打印文本，单独指定字符宽高
     *
     * @param x            横坐标
     * @param y            纵坐标
     * @param font         字体序号
     * @param rotation     旋转: N 正 、R 右、B 底、I 左
     * @param textWidth    字符宽度
     * @param textHeight   字符高度
     * @param strData      数据
     * @return 写返回值
     */
    public int printText(String x, String y, int font,
                         String rotation, int textWidth, int textHeight, String strData) throws UnsupportedEncodingException {
        // Same font mapping as the zoom overload.
        String orientationFont = "@";
        switch (font) {
            case 0:
                orientationFont = "0";
                break;
            case 1:
                orientationFont = "A";
                break;
            case 2:
                orientationFont = "B";
                break;
            case 3:
                orientationFont = "C";
                break;
            case 4:
                orientationFont = "E";
                break;
            case 5:
                orientationFont = "F";
                break;
            case 6:
                orientationFont = "G";
                break;
            default:
                break;
        }

        // ^A takes height before width, so textWidth 20 and textHeight 30 with font 2 and rotation
        // "R" give "^ABR,30,20".
        return WriteData(("^FO" + x + "," + y + "^A" + orientationFont +
                rotation + "," + textHeight + "," + textWidth + (font == 7 ? ",E:SIMSUN.TTF" : "") + "^FD" + strData + "^FS\r\n")
                .getBytes(LanguageEncode));
    }

    /**
     * 一维码指令
     * @param x              横轴坐标
     * @param y              竖轴坐标
     * @param type           条码类型 0-5
     * @param codeHeight     ^BY 参数
     * @param showCode       条码指令的第一个参数
     * @param narrowBarWidth 条码指令的后续参数
     * @param narrowBarRatio 条码指令的后续参数
     * @param barcodeData    条码数据
     * @return 写返回值，类型不支持时返回-1
     */
    public int printBarcode(String x, String y, int type,
                            String codeHeight, String showCode, String narrowBarWidth,
                            String narrowBarRatio, String barcodeData) throws UnsupportedEncodingException {
        // Each type starts with ^FO and ^BY, the ZPL bar code default command that receives
        // codeHeight, then appends the symbology command: type 0 ^B3, 1 ^B8, 2 ^B9, 3 ^BA, 4 ^BC,
        // 5 ^BE.
        StringBuilder mulit = new StringBuilder();
        switch (type) {
            case 0:
                // Type 0 puts an extra "N" between showCode and narrowBarWidth, unlike the other
                // types.
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                mulit.append(codeHeight).append("^B3").append(showCode).append(",N,").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio).append(",N^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            case 1:
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                mulit.append(codeHeight).append("^B8").append(showCode).append(",").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio).append(",N^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            case 2:
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                // Type 2 ends its parameters with ",N,Y" and puts a CRLF before ^FD.
                mulit.append(codeHeight).append("^B9").append(showCode).append(",").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio)
                        .append(",N,Y\r\n^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            case 3:
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                mulit.append(codeHeight).append("^BA").append(showCode).append(",").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio).append(",N,N^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            case 4:
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                mulit.append(codeHeight).append("^BC").append(showCode).append(",").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio).append(",N,N^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            case 5:
                mulit.append("^FO").append(x).append(",")
                        .append(y).append("^BY");
                mulit.append(codeHeight).append("^BE").append(showCode).append(",").append(narrowBarWidth)
                        .append(",").append(narrowBarRatio).append(",N^FD")
                        .append(barcodeData).append("^FS\r\n");
                break;
            default:
                // An unsupported type returns -1 without sending anything, the same value a failed
                // write gives.
                return -1;
        }

        return WriteData(mulit.toString().getBytes(LanguageEncode));
    }

    /**
     * 发送 ^TB 指令
     */
    public int TB(String side, String dataSource, String step) throws UnsupportedEncodingException {
        // Arguments are inserted unchecked between commas.
        return WriteData(("^TB" + side + "," + dataSource + "," + step + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 后台重新要打印失败数据
     */
    public boolean setRePrintSwitch(boolean rePrintSwitch) {
        // Writes the switch as 1 or 0 to key 236 and then saves; a failed first write skips the
        // save.
        try {
            int result = WriteData(CommandZPL
                    .commandSetKey(ByteUtil.intTo2Bytes(236), 1, new byte[]{(byte) (rePrintSwitch ? 1 : 0)}));
            if (result == -1) {
                return false;
            }
            //保存参数
            result = WriteData(CommandZPL.commandDoString("save_param_zone"));
            return result != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 清除漏打任务
     *
     * @param cleanMissedHitsTaskListener 监听
     */
    public void cleanMissedHitsTask(CleanMissedHitsTaskListener cleanMissedHitsTaskListener) {
        // Only the request is sent here; success arrives through handleCleanReport as a type 2
        // report. A failed write calls onSendFail and drops the listener.
        try {
            this.cleanListener = cleanMissedHitsTaskListener;
            int result = WriteData(CommandZPL.cleanMissedHitsTask());
            if (result == -1) {
                if (this.cleanListener != null) {
                    this.cleanListener.onSendFail();
                    this.cleanListener = null;
                }
            }
        } catch (Exception ignored) {
        }

    }

    /**
     * 设置漏打开关
     *
     * @return true成功，false失败
     */
    public boolean setMissedHitsSwitch(boolean isOPen) {
        try {
            // No save command follows, unlike the key-based settings.
            int result = WriteData(CommandZPL.setVal("job_monitor", isOPen ? "on" : "off"));
            return result != -1;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * 设置漏打任务ID
     *
     * @return true成功，false失败
     */
    public boolean setMissedHitsID(int processID) {
        // Ids outside 1 to 9999 return false without sending anything.
        if (processID >= 1 && processID <= 9999) {
            int result = 0;
            try {
                result = WriteData(CommandZPL.setVal("process_id", ByteUtil.intToFixed4(processID)));
                return result != -1;
            } catch (Exception ignored) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * 设置漏打任务监听
     *
     * @param missedHitsTaskListener 监听
     */
    public void setMissedHitsTaskListener(MissedHitsTaskListener missedHitsTaskListener) {
        // Persistent: handleMissedHitsReport calls it for every matching report until it is
        // replaced.
        this.missedHitsListener = missedHitsTaskListener;
    }

    /**
     * 设置打印浓度
     *
     * @param density 浓度值
     */
    public int setPrintDensity(int density) {
        // Only the low 8 bits of density are sent, since it is cast to a single byte.
        byte[] writeData = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(203), 1, new byte[]{(byte) density});
        byte[] saveData = CommandZPL.commandDoString("save_param_zone");
        byte[] resetData = CommandZPL.commandDoString("reset_printer");

        // Set, save and reset are merged into one write, so the printer receives all three
        // together or the whole write fails.
        return WriteData(ByteUtil.mergeBytes(writeData, saveData, resetData));
    }

    /**
     * 设置打印速度
     *
     * @param speed 速度值
     * @return 写返回值，-1失败
     */
    public int setPrintSpeed(int speed) {
        // Speed is sent as two bytes, unlike density's one.
        byte[] writeData = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(202), 1, ByteUtil.intTo2Bytes(speed));
        byte[] saveData = CommandZPL.commandDoString("save_param_zone");
        byte[] resetData = CommandZPL.commandDoString("reset_printer");

        return WriteData(ByteUtil.mergeBytes(writeData, saveData, resetData));
    }

    /**
     * 设置打印宽度
     *
     * @param width 宽度值
     */
    public int setPrintWidth(int width) {

        // Same set, save and reset sequence as setPrintSpeed, with the width as two bytes.
        byte[] writeData = CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(204), 1, ByteUtil.intTo2Bytes(width));
        byte[] saveData = CommandZPL.commandDoString("save_param_zone");
        byte[] resetData = CommandZPL.commandDoString("reset_printer");

        return WriteData(ByteUtil.mergeBytes(writeData, saveData, resetData));
    }

    /**
     * 设置打印高度
     */
    public int setPrintHeight(int height) {

        // Sent as a single command with no save or reset added here.
        return WriteData(CommandZPL.getPrintHeight(height));
    }


    /**
     * 打印机自检
     */
    public int selfTest() throws UnsupportedEncodingException {
        // Sends the ZPL ~WC command, which prints the printer's configuration label.
        return WriteData("~WC\r\n".getBytes(LanguageEncode));
    }

    /**
     * 设置ClientID
     *
     * @param sourceID ID
     * @return true成功，false失败
     */
    public boolean setClientID(int sourceID) {
        try {
            // Only the low 8 bits of sourceID are written, followed by a save.
            int result = WriteData(CommandZPL.commandSetKey(ByteUtil.intTo2Bytes(405), 1, new byte[]{(byte) sourceID}));
            if (result == -1) {
                return false;
            }
            //保存参数
            result = WriteData(CommandZPL.commandDoString("save_param_zone"));
            return result != -1;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * ZPL指令集起始命令,"^XA"
     *
     * @return 写返回值
     * @throws UnsupportedEncodingException
     */
    public int start() throws UnsupportedEncodingException {
        // Opens a ZPL label; commands meant for the label go between this and end().
        return WriteData("^XA\r\n".getBytes(LanguageEncode));
    }

    /**
     * 设置字段起始坐标,"^FO"
     *
     * @return 写返回值
     * @throws UnsupportedEncodingException
     */
    public int setXY(String x, String y)
            throws UnsupportedEncodingException {

        // Sends ^FO with CRLF; printBitmap uses it to place the graphic field.
        return WriteData(("^FO" + x + ","
                + y + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 字段数据,"^FD"
     *
     * @param str 数据
     * @return 写返回值
     * @throws UnsupportedEncodingException
     */
    public int FD(String str) throws UnsupportedEncodingException {

        // The text is inserted unescaped, so a caret inside it starts a new ZPL command.
        return WriteData(("^FD" + str + "\r\n").getBytes(LanguageEncode));
    }

    /**
     * 字段结束,"^FS"
     *
     * @return 写返回值
     * @throws UnsupportedEncodingException
     */
    public int FS() throws UnsupportedEncodingException {

        // Closes the field opened by ^FO and ^FD.
        return WriteData("^FS\r\n".getBytes(LanguageEncode));
    }

    /***
     *
     * 连接端口
     * @param portParamet 以逗号分隔的端口参数，首项为 Bluetooth 或 WiFi
     * @return 0成功，-1失败
     */
    public int PortOpen(String portParamet) {
        // Expects "Bluetooth,<x>" with exactly two fields or "WiFi,<x>,<y>" with exactly three; a
        // trimmed string of four characters or fewer, such as "WiFi" alone, is rejected first.
        if (portParamet.trim().length() <= 4) {
            return -1;
        }
        String[] arr = portParamet.split(",");
        // The type name must match exactly, including case.
        if (arr[0].equals("Bluetooth")) {
            if (arr.length != 2) {
                return -1;
            }
            portOperator = new BTOperator(appContext, logTag);
            portOperator.IsBLEType(bleMode);
            // The open result goes straight into portOpened, so a failed open also leaves the
            // background loops' condition false.
            portOpened = portOperator.OpenPort(arr[1]);
            portType = "Bluetooth";
            if (!portOpened) {
                return -1;
            }
        } else if (arr[0].equals("WiFi")) {
            if (arr.length != 3) {
                return -1;
            }

            // The timeout is applied before OpenPort so the connect attempt uses it.
            portOperator = new WiFiOperator(appContext, logTag);
            ((WiFiOperator) portOperator).SetConnectTimeout(wifiConnectTimeOut);
            portOpened = portOperator.OpenPort(arr[1], arr[2]);
            portType = "WiFi";
            if (!portOpened) {
                return -1;
            }

        } else {
            return -1;
        }

        // The reader tasks start only after a successful open, since both loops exit as soon as
        // portOpened is false.
        startReaderTasks();
        return 0;

    }

    /**
     * 连接USB端口
     *
     * @param device USB设备
     * @return 0成功，-1失败
     */
    public int PortOpen(UsbDevice device) {
        // A null device is rejected before any operator is created.
        if (device == null) {
            return -1;
        }
        portOperator = new USBOperator(appContext, logTag);
        portOpened = portOperator.OpenPort(device);
        portType = "USB";
        if (portOpened) {
            startReaderTasks();
        }
        if (portOpened) {
            return 0;
        }
        return -1;
    }

    /**
     * An instance constructed
     *
     * @param context
     * @return
     */
    public static ZPLPrinterHelper getZPL(Context context) {
        // Double-checked creation: the first caller's context is kept, later contexts are ignored.
        if (instance == null) {
            synchronized (ZPLPrinterHelper.class) {
                if (instance == null) {
                    instance = new ZPLPrinterHelper(context);
                }
            }
        }
        return instance;
    }


    /**
     * 读数据
     */
    public byte[] ReadData(int milliseconds) {
        // Returns null when no port has been opened yet.
        if (portOperator == null) {
            return null;
        }
        return portOperator.ReadData(milliseconds);
    }

    /**
     * 写数据
     *
     * @param data 数据
     * @return -1失败；暂停发送时缓存数据并返回1
     */
    public int WriteData(byte[] data) {
        // While sending is held, the payload is queued and 1 is returned even if no port exists.
        if (!isSend) {
            if (pendingData != null) {
                pendingData.add(data);
            }
            return 1;
        } else {
            if (portOperator != null) {
                return portOperator.WriteData(data);
            }
        }
        return -1;
    }

    /**
     * 关闭打开的端口
     */
    public boolean PortClose() {
        // Reports true when there is no operator; portOpened becomes false only if the close
        // succeeded, which is what stops the background loops.
        boolean isClose = true;
        if (portOperator != null) {
            isClose = portOperator.ClosePort();
        }
        portOpened = !isClose;
        return isClose;
    }

    /**
     * 重新初始化端口，清空读缓冲
     */
    public void cleanReadBuff() {
        // Does nothing when no port has been opened.
        if (portOperator != null) {
            portOperator.InitPort();
        }
    }

    /************************************************************ 私有方法 ********************************************************/
    /**
     * 读数据，异常时返回null
     *
     * @param delayTime millisecond
     * @return 数据
     */
    public byte[] readData(long delayTime) {
        // Same as ReadData but returns null instead of throwing; the long timeout is cast to int.
        byte[] buff = null;
        try {
            buff = ReadData((int) delayTime);
        } catch (Exception ignored) {
        }
        return buff;
    }

    /**
     * 读文件中的byte
     *
     * @param path 文件path
     * @return 读到的数据
     */
    private static byte[] readFileBytes(String path) {
        // Returns null when the path is not an existing readable file or reading fails.
        byte[] buff = null;
        ByteArrayOutputStream bos;
        int size = 0;
        File file;
        try {
            file = new File(path);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (file.exists() && file.isFile() && file.canRead()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                bos = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                // Copies the file in 1024-byte chunks until read returns a count of zero or less.
                while ((size = fis.read(buf)) > 0) {
                    bos.write(buf, 0, size);
                }

                buff = bos.toByteArray();

                fis.close();
                bos.flush();
                bos.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return buff;
    }

    /**
     * 图片二值化
     *
     * @param bitmap    位图
     * @param mode
     * @param darkLevel
     * @return 二值化数据
     */
    private static byte[] formatBitmap(Bitmap bitmap, byte mode, byte darkLevel) {
        // Sets the halftone and scale modes on a fresh PrinterDataCore and returns its
        // PrintDataFormat output for the bitmap.
        PrinterDataCore mDataCore = new PrinterDataCore();
        mDataCore.HalftoneMode = mode;
        mDataCore.ScaleMode = darkLevel;
        return mDataCore.PrintDataFormat(bitmap);
    }

    /**
     * 图片二值化
     *
     * @param bitmap
     * @param mode
     * @param darkLevel
     * @return 二值化数据
     */
    private static byte[] toPrintBytes(Bitmap bitmap, byte mode, byte darkLevel) {
        // Thin pass-through used by both printBitmap overloads.
        return formatBitmap(bitmap, mode, darkLevel);
    }

    public static void logcat(String text) {
        // Logs under the "Print" tag, not logTag.
        if (isLog) {
            Log.d("Print", text);
        }
    }

    private void resumeReading() {
        // Lets receiveLoop read again on its next iteration.
        readingEnabled = true;
    }

    private void pauseReading() {
        try {
            // receiveLoop sleeps 50 ms per pass and reads with a 1 ms timeout, so 1050 ms covers a
            // pass that was already under way when the flag changed.
            readingEnabled = false;
            Thread.sleep(1050);
        } catch (Exception ignored) {
        }
    }

    private void handleCleanReport(byte[] buffer) {
        // A frame needs at least 17 bytes, lead bytes 0x1B 0x1C and the "report" text; the type is
        // read from offset 13 and the data length from 15.
        if (buffer.length < 17) {
            return;
        }
        String content = new String(buffer);
        if (buffer[0] != 0x1B || buffer[1] != 0x1C || !content.contains(REPORT)) {
            return;
        }
        int type = ByteUtil.byteArray2ToInt(buffer, 13);
        int dataLen = ByteUtil.byteArray2ToInt(buffer, 15);

        // Type 2 with the full frame present (dataLen + 17 bytes) is a clean success; the id is
        // the 4-byte text at offset 18, parsed as a decimal integer.
        if (2 == type && buffer.length >= dataLen + 17) {
            String id = ByteUtil.byteToString(buffer, 18, 4);
            // Only reached when cleanListener is non-null, since dispatchResponse checks it before
            // calling.
            cleanListener.onCleanSucceed(Integer.valueOf(id));
            cleanListener = null;
        }
    }


    /**
     * Same frame checks and header offsets as handleCleanReport.
     */
    private void handleMissedHitsReport(byte[] buffer) {
        if (buffer.length < 17) {
            return;
        }
        String content = new String(buffer);
        if (buffer[0] != 0x1B || buffer[1] != 0x1C || !content.contains(REPORT)) {
            return;
        }
        int type = ByteUtil.byteArray2ToInt(buffer, 13);//类型
        int dataLen = ByteUtil.byteArray2ToInt(buffer, 15);//长度

        // Type 256 reports the task id with result 0.
        if (256 == type && buffer.length >= dataLen + 17) {
            String id = ByteUtil.byteToString(buffer, 18, 4);
            missedHitsListener.onResult(Integer.valueOf(id), 0);
        }
        // Type 257 carries a 4-byte error value at offset 22, which is bit-inverted before being
        // passed on.
        if (257 == type && buffer.length >= dataLen + 17) {
            String id = ByteUtil.byteToString(buffer, 18, 4);
            long errorResult = ByteUtil.byteArray4ToIntH(buffer, 22);
            Log.d("TAG", "errorResult: " + errorResult);
            // For example an error value of 0xFFFFFFFE casts to -2, and ~(-2) gives 1.
            int errorResIt = ~(int) errorResult;
            Log.d("TAG", "inverted: " + errorResIt);
            missedHitsListener.onResult(Integer.valueOf(id), errorResIt);
        }
    }

    private void dispatchPrintResult(byte[] buffer) {
        // The bytes are boxed into a list only so lastIndexOf can find the last 0xCC marker.
        List<Byte> arrayReturn = new ArrayList<>();
        for (byte bytec : buffer) {
            arrayReturn.add(bytec);
        }
        // A result needs the marker plus at least five bytes after it: one error byte and four
        // count bytes starting at index + 2.
        int index = arrayReturn.lastIndexOf((byte) 0xCC);
        if (index != -1 && arrayReturn.size() - index >= 6) {
            // The error byte is sign-extended, so 0x80 and above arrive as negative codes.
            int errorCode = arrayReturn.get(index + 1);
            int printCount = ByteUtil.byteArray4ToInt(buffer, index + 2);
            resultListener.onResult(printCount, errorCode);
        }
    }

    private boolean handleStatusReply(byte[] buffer) {
        // Decodes the reply with the platform default charset and searches it for the status and
        // error markers.
        String reply = new String(buffer);
        if (!reply.contains(PRINTER_STATUS)) {
            // A chunk without PRINTER_STATUS ends the status request, so the status reply must
            // arrive in the first chunk read after the request.
            statusListener = null;
            return false;
        }
        String[] lines = reply.split("\r\n");
        for (String s : lines) {
            if (s.contains(ERROR)) {
                // Keeps digits and spaces, then takes the last number as a decimal value: "ERRORS:
                // 1 00000000 00000005" gives 5, which has 0x04 set, so STATUS_COVER_OPENED.
                s = s.replaceAll("[^0-9 ]", "").trim();
                String[] errorCodes = s.split("\\s+");
                if (errorCodes.length > 0) {
                    int errorCode = Integer.valueOf(errorCodes[errorCodes.length - 1]);
                    // Bits are checked in priority order, cover before ribbon before paper; for
                    // example 3 reports STATUS_NORIBBONS even though 0x01 is also set.
                    if ((errorCode & 0x04) == 0x04) {
                        statusListener.onStatus(STATUS_COVER_OPENED);
                        statusListener = null;
                        return true;
                    }

                    if ((errorCode & 0x02) == 0x02) {
                        statusListener.onStatus(STATUS_NORIBBONS);
                        statusListener = null;
                        return true;
                    }
                    if ((errorCode & 0x01) == 0x01) {
                        statusListener.onStatus(STATUS_NOPAPER);
                        statusListener = null;
                        return true;
                    }

                    statusListener.onStatus(STATUS_OK);
                    statusListener = null;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Listeners are tried in the order SN, print result, status, clean, missed hits, and one chunk
     * can reach several of them; a handled status reply returns before the clean and missed-hits
     * checks for that chunk.
     */
    private void dispatchResponse(byte[] buffer) {
        // Notify SN listener
        if (snListener != null) {
            // The whole chunk, decoded with the platform default charset, is taken as the SN.
            snListener.getSN(new String(buffer));
            snListener = null;
        }

        if (resultListener != null) {
            dispatchPrintResult(buffer);
        }

        // Notify status listener
        if (statusListener != null) {
            // Returning here means a chunk that carried a status reply is not checked for clean or
            // missed-hits reports.
            if (handleStatusReply(buffer)) {
                return;
            }
        }

        // Notify clean listener
        if (cleanListener != null) {
            handleCleanReport(buffer);
        }

        // Notify missed hits listener
        if (missedHitsListener != null) {
            handleMissedHitsReport(buffer);
        }
    }


    /**
     * Runs on receiveExecutor until portOpened is false, sleeping 50 ms each pass whether or not
     * reading is paused.
     */
    private void receiveLoop() {
        // Reception loop
        while (portOpened) {
            if (readingEnabled) {
                // A 1 ms timeout keeps each read short so the loop notices pauses and closes
                // quickly.
                byte[] buffer = readData(1);
                if (buffer != null && buffer.length > 0) {
                    dispatchResponse(buffer);

                    // Append to actual reception queue
                    for (int i = 0; i < buffer.length; i++) {
                        // Bytes are queued only after the listeners have seen them, so a listener
                        // callback runs before the same bytes reach the queue.
                        getReceptionQueue().add(buffer[i]);
                    }

                }
            }
            try {
                // The 50 ms pause between passes means a reply can arrive in several chunks, and
                // each chunk is dispatched separately.
                Thread.sleep(50);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Both tasks keep a reference to this helper and run until portOpened goes false.
     */
    private void startReaderTasks() {
        pollExecutor.execute(new LoopTask(ZPLPrinterHelper.this, LoopTask.TYPE_POLL));
        receiveExecutor.execute(new LoopTask(ZPLPrinterHelper.this, LoopTask.TYPE_RECEIVE));
    }
    /**
     * Formats each byte as two upper-case hex digits and a space: {0x1B, 0xCC} gives "1B CC ".
     */
    public static String bytetohex(byte[] data){
        StringBuilder result = new StringBuilder(data.length);
        for (byte datum : data) {
            result.append(String.format("%02X ", datum));
        }
        return result.toString();
    }
    /**
     * One runnable class for both background loops; the type chosen at construction decides which
     * loop run enters.
     */
    private static class LoopTask implements Runnable {
        public static final int TYPE_POLL = 0;
        public static final int TYPE_RECEIVE = 1;

        private ZPLPrinterHelper owner;
        private int type;

        public LoopTask(ZPLPrinterHelper owner, int type) {
            this.owner = owner;
            this.type = type;
        }

        @Override
        public void run() {
            if(type == TYPE_POLL) {
                owner.pollLoop();
            } else if(type == TYPE_RECEIVE) {
                owner.receiveLoop();
            }
        }
    }

    /**
     * Runs on pollExecutor, calling startReadData back to back until portOpened is false.
     */
    private void pollLoop() {
        while (portOpened) {
            // Reading
            startReadData();
        }
    }

    /**
     * Returns null when no port is open yet or the current port is not WiFi.
     */
    public WiFiOperator getWiFiOperator(){
        if(portOperator instanceof WiFiOperator){
            return (WiFiOperator)portOperator;
        }
        return null;
    }

    /**
     * Takes effect on the next WiFi PortOpen.
     */
    public void setWifiConnectTimeOut(int wifiConnectTimeOut) {
        this.wifiConnectTimeOut = wifiConnectTimeOut;
    }

    public int getWifiConnectTimeOut() {
        return wifiConnectTimeOut;
    }

    /**
     * Empties any earlier queue, then holds every following WriteData call in pendingData instead
     * of sending it.
     */
    public void startOpen(){
        if(pendingData != null) {
            pendingData.clear();
        }
        isSend = false;
    }

    /**
     * 获取端口状态 true 端口打开
     * @return
     */
    public static boolean IsOpened(){
        // Reflects the last open or close result, the same flag that keeps the background loops
        // running.
        return portOpened;
    }
    /**
     * Returns "" before any open, otherwise the type of the last attempted open.
     */
    public static String PortType() {
        return portType;
    }
    /**
     * Same as WriteData but discards the result and any exception.
     */
    public void writeData(final byte[] data) {
       try {
            WriteData(data);
        } catch (Exception e) {

        }
    }
}
