/*
 * Wraps a native device bridge as a process-wide singleton. It brings up the link to the secure
 * device, pushes firmware and font images, reads device identity and keys, draws on the device
 * LCD, and installs or removes apps through a bound service or broadcasts. The static posJni set
 * by getInstance is used by every native call, so getInstance must run first. The connection type
 * is static and shared, while the host UART speed is kept per instance; the init and update
 * methods both read and rewrite them. Update progress and errors go back through UpdateListener on
 * the calling thread.
 */
package com.fentavel.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.fentavel.base.SmartPosJni;
import com.fentavel.sdk.util.LogUtils;
import com.fentavel.sdk.util.PowerHelper;
import com.fentavel.sdk.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import silence.SilenceInstallService;

/**
 * Most public methods hand back the native status unchanged, with 0 taken as success; text results
 * come back in slot 0 of a caller-supplied array, which must have at least one element.
 */
public class Sys {

	/**
	 * Built with this instance at construction and reused for every bindService call made by
	 * bindSilenceService.
	 */
	private ServiceConnection serviceConnection = new SilenceServiceConnection(this);

	/**
	 * Recreated with a count of one on each bind attempt; await has no timeout, so a binder
	 * running off the main thread stays blocked until the latch is counted down.
	 */
	CountDownLatch bindLatch;

	/**
	 * Set only by sdkInit(ConnectTypeEnum) when the firmware version starts with z91Prefix, and
	 * never cleared in this class.
	 */
	static boolean z91Detected = false;

	/**
	 * Probes the link by setting the host UART to 230400, then 115200, and asking for the firmware
	 * version at each; the first speed that answers with 0 stays in uartSpeed. If both fail it
	 * returns the status of the 115200 probe, and uartSpeed is left at 115200 because setUartSpeed
	 * already recorded it.
	 */
	private int detectUartSpeed() {
		int[] speeds = { 230400, 115200 };
		int result = 0;
		for (int i = 0; i < speeds.length; i++) {
			LogUtils.debug("Start to 0" + (speeds.length - i) + " speed");
			setUartSpeed(speeds[i]);
			// The version text is discarded; only the status of the request decides whether the
			// speed works.
			String[] ver = new String[1];
			result = getFirmwareVer(ver);
			if (result == 0) {
				// 联通成功
				uartSpeed = speeds[i];
				return result;
			}
		}
		return result;
	}

	/**
	 * The update methods call these synchronously on the calling thread and finish with onSuccess
	 * or with onError, whose action string names the step that failed, such as "JumpBoot",
	 * "ShakeHand" or "CheckData".
	 */
	public interface UpdateListener {
		/**
		 * Both values are byte counts: bytes sent so far and the total taken from available()
		 * before sending.
		 */
		void onProgressChange(long donePackageNum, long totalPackageNum);
		void onSuccess();
		void onError(int errCode, String action);
	}

	// update firmware
	public void updateFirmware(File file, UpdateListener listener) {

		// Opens the file and delegates; a failure to open is reported as onError(-1, message). The
		// inner method may already have closed the stream, and a second close by
		// try-with-resources has no effect on a closed FileInputStream.
		try (FileInputStream in = new FileInputStream(file)) {
			updateFirmware(in, listener);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(-1, e.getMessage());
		}
	}


	/**
	 * Same wrapper as updateFirmware(File), delegating to the Bluetooth update flow.
	 */
	public void bluetoothDeviceUpdateFirmware(File file, UpdateListener listener) {
		try (FileInputStream in = new FileInputStream(file)) {
			bluetoothDeviceUpdateFirmware(in, listener);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(-1, e.getMessage());
		}
	}
	/**
	 * Runs the boot-mode transfer without changing connectType or UART speed: enter the
	 * bootloader, handshake, send the load type, the size, the data in 1024-byte chunks, and
	 * finally the device check. Unlike updateFirmware it always handshakes and always runs
	 * sdkCheckData before onSuccess.
	 */
	public void bluetoothDeviceUpdateFirmware(InputStream inputStream, UpdateListener listener) {
		int result = posJni.sdkJumpBoot();
		// A non-zero status means the device did not switch to the bootloader directly, so it is
		// power-cycled (50 ms off, then 400 ms to start) and asked once more; a second failure
		// ends the update.
		if (result != 0) {
			Log.d("Debug", "sdkSysPowerOff and enter boot update mode");
			sysPowerOff();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sysPowerOn();
			Log.d("Debug", "sdkSysPowerOn");
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			result =  posJni.sdkJumpBoot();
			if (result != 0) {
				listener.onError(result, "JumpBoot");
				return;
			}
			Log.d("Debug", "enter boot update mode sucess");
		}
		//连接设备
		Log.d("Debug", "connectType=" + connectType);
		// connectType is only logged here; the handshake is sent over whatever link is active.
		result = posJni.DeviceShakeHand();
		if (result != 0) {
			listener.onError(result, "ShakeHand");
			return;
		}

		//发送升级类型
		result = posJni.sdkLoadType();
		if (result != 0) {
			listener.onError(result, "LoadType");
			return;
		}

		// From here on the finally block closes the caller's stream on every path, but the returns
		// before this point leave it open.
		InputStream is = inputStream;
		try {
			// The size told to the device comes from available(), so the stream should report its
			// full length up front, as a stream opened on a regular file does.
			int available = is.available();
			LogUtils.d("Update firmware", "File size:  " + available);
			// A zero size, such as from an empty file, is reported as "File does not exist"
			// without contacting the device further.
			if (available == 0) {
				Log.e("Update firmware", "This file does not exist");
				listener.onError(-1, "File does not exist");
				return;
			}
			//发送升级文件大小
			result = posJni.sdkLoadSize(available);
			if (result != 0) {
				listener.onError(result, "LoadSize");
				return;
			}


			//发送升级数据
			byte[] bytes = new byte[1024];
			// Reads can return less than 1024 bytes, and only the read count is passed on; e.g.
			// reads of 1024, 1024 and 452 for a 2500-byte file give progress 1024/2500, 2048/2500
			// and 2500/2500.
			int sendSum = 0;
			while (true) {
				int read = is.read(bytes);
				if (read == -1) {
					break;
				}
				result = posJni.sdkLoadData(read, bytes);
				LogUtils.d("Update firmware", "send len:  " + read);
				if (result != 0) {
					//升级出错
					listener.onError(result, "LodaData");
					return;
				} else {
					sendSum += read;
					listener.onProgressChange(sendSum, available);
				}
			}

		} catch (IOException err) {
			listener.onError(-1, err.getMessage());
			err.printStackTrace();
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		//校验失败
		final int checkResult = posJni.sdkCheckData();
		if (checkResult != 0) {
			listener.onError(checkResult, "CheckData");
			return;
		}
		listener.onSuccess();
	}

	/**
	 * 根据平台初始化串口或SPI连接
	 * @return 成功返回0，失败为负值
	 */
	public int sdkInit() {
		// Platform tags 2, 9, 11 and 13 select the serial link and record 460800 in uartSpeed
		// without a native speed call; every other tag selects SPI. The update methods call this
		// after their power cycle.
		int platformTag = posJni.sdkGetDeviceplatformTag();
		if (platformTag == 2
				|| platformTag == 9
				|| platformTag == 11
				|| platformTag == 13) {

			connectType = ConnectTypeEnum.COM;
			uartSpeed = 460800;
		} else {
			connectType = ConnectTypeEnum.SPI;
		}
		return posJni.sdkSysInit();
	}

	/**
	 * 初始化设备
	 * @param ct 连接类型
	 * @return 成功返回0，失败为负值
	 */
	public int sdkInit(ConnectTypeEnum ct){
		// Initializes over the given link. For the serial link on a Z91 it then either falls back
		// to detectUartSpeed when init fails, returning that status, or reads the firmware version
		// on success to decide z91Detected.
		int result = sdkInitialize(ct);

		//自动检测Z91型号
		if (ct == ConnectTypeEnum.COM && PowerHelper.isZ91()) {
			if (result != 0) {
				//如果失败，需要自动检测连接波特率,同时切换到正确的波特率
				result = detectUartSpeed();
			} else {
				//成功,检查固件版本
				String[] ver = new String[1];
				if (getFirmwareVer(ver) == 0) {
					if (ver[0] != null && ver[0].startsWith(z91Prefix)) {
						//只有返回信息为Z91时,认为是Z91设备
						z91Detected = true;
					}
				}
			}
		}
		return result;
	}

	// update firmware
	public void updateFirmware(InputStream inputStream, UpdateListener listener) {
		// Updates firmware in five stages: enter the bootloader, pick the link and UART speed from
		// the platform tag, connect, stream the image, then either re-initialize at 460800 or run
		// the device check. Tags outside 2, 9, 11, 13, 15, 17 and 19 keep the connectType set
		// earlier by an init call or by the boot fallback. updateFontLib repeats this flow step
		// for step, so changes to the link or speed logic belong in both.
		int platformTag = posJni.sdkGetDeviceplatformTag();
		boolean bootUpdateFlag = false;
		//进入bootloader 模式
		if (posJni.sdkJumpBoot() != 0) {
			// On a failed direct jump the link is forced from the tag (serial at 230400 or SPI)
			// before the power cycle, and bootUpdateFlag later skips the extra serial settle wait.
			bootUpdateFlag = true;
			if (platformTag == 2
					|| platformTag == 9
					|| platformTag == 11
					|| platformTag == 13) {
				connectType = ConnectTypeEnum.COM;
				setUartSpeed(230400);
			}else {
				connectType = ConnectTypeEnum.SPI;			}
			Log.d("Debug", "sdkSysPowerOff and enter boot update mode");
			sysPowerOff();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sysPowerOn();
			Log.d("Debug", "sdkSysPowerOn");
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int result = posJni.sdkJumpBoot();
			if (result != 0) {
				listener.onError(result, "JumpBoot");
				return;
			}
			Log.d("Debug", "enter boot update mode sucess");
		}

		//根据不同平台选择不同连接方式
		if (platformTag == 2
				|| platformTag == 9
				|| platformTag == 11
				|| platformTag == 13) {
			// This choice runs after the boot stage too, so tags 2, 9, 11 and 13 get 230400 a
			// second time; tags 17 and 19 keep the current speed.
			connectType = ConnectTypeEnum.COM;
			setUartSpeed(230400);
		}  else if (platformTag == 15 ) {
			connectType = ConnectTypeEnum.COM;
			setUartSpeed(921600);
		}  else if (platformTag == 17) {
			connectType = ConnectTypeEnum.COM;
		}  else if (platformTag == 19) {
			connectType = ConnectTypeEnum.COM;
		}
		Log.d("Debug", "connectType=" + connectType);

		//连接设备
		if (connectType == ConnectTypeEnum.COM) {
			//非普通boot，等待250ms
			if (platformTag != 17 && platformTag != 19 && !bootUpdateFlag) {
				SystemClock.sleep(250);
				// Tags 2, 9, 11, 13 and 15 always end at 230400 here, since none of them holds
				// 115200 at this point; e.g. tag 15 moves from 921600 to 230400. 115200 is kept
				// only for a tag outside those lists, such as after detectUartSpeed settled on it.
				if (getCurSpeed() == 115200) {
					//最终至115200
					setUartSpeed(115200);
				} else {
					//最终至230400
					setUartSpeed(230400);
				}
			}
			int result = posJni.DeviceShakeHand();
			if (result != 0) {
				listener.onError(result, "ShakeHand");
				return;
			}
		} else if (connectType == ConnectTypeEnum.SPI) {
			//延时200ms
			try {
				// On SPI no handshake is sent; this pause is the only step before the load type.
				// USB and Bluetooth links go on with neither a wait nor a handshake.
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (connectType == ConnectTypeEnum.IIC) {
			int result = posJni.DeviceShakeHand();
			if (result != 0) {
				listener.onError(result, "ShakeHand");
				return;
			}
		} 
		//发送升级类型
		int result = posJni.sdkLoadType();
		if (result != 0) {
			listener.onError(result, "LoadType");
			return;
		}

		InputStream is = inputStream;
		try {
			int available = is.available();
			LogUtils.d("Update firmware", "File size:  " + available);
			if (available == 0) {
				Log.e("Update firmware", "This file does not exist");
				listener.onError(-1, "File does not exist");
				return;
			}
			//发送升级文件大小
			result = posJni.sdkLoadSize(available);
			if (result != 0) {
				listener.onError(result, "LoadSize");
				return;
			}

			//发送升级数据
			byte[] bytes = new byte[1024];
			int sendSum = 0;
			while (true) {
				int read = is.read(bytes);
				if (read == -1) {
					break;
				}
				result = posJni.sdkLoadData(read, bytes);
				LogUtils.d("Update firmware", "send len:  " + read);
				if (result != 0) {
					//升级出错
					listener.onError(result, "LodaData");
					return;
				} else {
					sendSum += read;
					listener.onProgressChange(sendSum, available);
				}
			}

		} catch (IOException err) {
			listener.onError(-1, err.getMessage());
			err.printStackTrace();
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// On the serial link outside tags 15, 17 and 19, any speed but 460800 leads to a restart,
		// a full sdkInit(), a device baud-rate switch and a second power cycle, and onSuccess is
		// reported without sdkCheckData. E.g. tag 9 reaches here at 230400, so this path always
		// runs for it.
		if (connectType == ConnectTypeEnum.COM) {
			if (platformTag != 15 && platformTag != 17 && platformTag != 19) {
				int curSpeed = getCurSpeed();
				if (curSpeed != 460800) {
					sysPowerOff();
					//设备上电重启，需要最少1500ms
					sysPowerOn();
					SystemClock.sleep(1500);
					// The no-argument sdkInit re-derives connectType from the platform tag and
					// records 460800 in uartSpeed before its native init.
					int sdkInit = sdkInit();
					if (sdkInit != 0) {
						listener.onError(sdkInit, "Connect");
						return;
					}
					LogUtils.debug("Switch to 03 speed");
					// A non-zero status leaves the device restarted and initialized but not
					// switched, and the error is reported as "SwitchBaudRate".
					int deviceBaudRate = setDeviceBaudRate();
					if (deviceBaudRate != 0) {
						listener.onError(deviceBaudRate, "SwitchBaudRate");
						return;
					}
					// Recorded on the host side only; no sdkSetUartSpeed call goes with it.
					uartSpeed = 460800;
					sysPowerOff();
					sysPowerOn();
					listener.onSuccess();
					return;
				}
			}
		}

		//校验失败
		if (connectType == ConnectTypeEnum.SPI
				|| connectType == ConnectTypeEnum.USB
				|| connectType == ConnectTypeEnum.IIC
				|| connectType == ConnectTypeEnum.BLUETOOTH
				|| platformTag == 15
				|| platformTag == 17
				|| platformTag == 19) {
			// The device check runs for SPI, USB, IIC and Bluetooth links and for tags 15, 17 and
			// 19; a serial link on any other tag that was already at 460800 gets onSuccess with no
			// check.
			final int checkResult = posJni.sdkCheckData();
			if (checkResult != 0) {
				listener.onError(checkResult, "CheckData");
				return;
			}
		}
		listener.onSuccess();
	}


	// update font library
	public void updateFontLib(File file, UpdateListener listener) {

		try (FileInputStream in = new FileInputStream(file)) {
			updateFontLib(in, listener);
		} catch (IOException e) {
			e.printStackTrace();
			listener.onError(-1, e.getMessage());
		}
	}


	// update font library
	public void updateFontLib(InputStream inputStream, UpdateListener listener) {
		// Same flow as updateFirmware(InputStream), except that sdkLoadFontType announces the
		// transfer and the log tag differs; a failure there is still reported as "LoadType".
		int platformTag = posJni.sdkGetDeviceplatformTag();
		boolean bootUpdateFlag = false;
		//进入bootloader 模式
		if (posJni.sdkJumpBoot() != 0) {
			bootUpdateFlag = true;
			if (platformTag == 2
					|| platformTag == 9
					|| platformTag == 11
					|| platformTag == 13) {
				connectType = ConnectTypeEnum.COM;
				setUartSpeed(230400);
			}else {
				connectType = ConnectTypeEnum.SPI;			}
			Log.d("Debug", "sdkSysPowerOff and enter boot update mode");
			sysPowerOff();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sysPowerOn();
			Log.d("Debug", "sdkSysPowerOn");
			try {
				Thread.sleep(400);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			int result = posJni.sdkJumpBoot();
			if (result != 0) {
				listener.onError(result, "JumpBoot");
				return;
			}
			Log.d("Debug", "enter boot update mode sucess");
		}

		//根据不同平台选择不同连接方式
		if (platformTag == 2
				|| platformTag == 9
				|| platformTag == 11
				|| platformTag == 13) {
			connectType = ConnectTypeEnum.COM;
			setUartSpeed(230400);
		}  else if (platformTag == 15 ) {
			connectType = ConnectTypeEnum.COM;
			setUartSpeed(921600);
		}  else if (platformTag == 17) {
			connectType = ConnectTypeEnum.COM;
		}  else if (platformTag == 19) {
			connectType = ConnectTypeEnum.COM;
		}
		Log.d("Debug", "connectType=" + connectType);

		//连接设备
		if (connectType == ConnectTypeEnum.COM) {
			//非普通boot，等待250ms
			if (platformTag != 17 && platformTag != 19 && !bootUpdateFlag) {
				SystemClock.sleep(250);
				if (getCurSpeed() == 115200) {
					//最终至115200
					setUartSpeed(115200);
				} else {
					//最终至230400
					setUartSpeed(230400);
				}
			}
			int result = posJni.DeviceShakeHand();
			if (result != 0) {
				listener.onError(result, "ShakeHand");
				return;
			}
		} else if (connectType == ConnectTypeEnum.SPI) {
			//延时200ms
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		} else if (connectType == ConnectTypeEnum.IIC) {
			int result = posJni.DeviceShakeHand();
			if (result != 0) {
				listener.onError(result, "ShakeHand");
				return;
			}
		} 
		//发送字库升级类型
		int result = posJni.sdkLoadFontType();
		if (result != 0) {
			listener.onError(result, "LoadType");
			return;
		}

		InputStream is = inputStream;
		try {
			int available = is.available();
			LogUtils.d("Update fontLib", "File size:  " + available);
			if (available == 0) {
				Log.e("Update fontLib", "This file does not exist");
				listener.onError(-1, "File does not exist");
				return;
			}
			//发送升级文件大小
			result = posJni.sdkLoadSize(available);
			if (result != 0) {
				listener.onError(result, "LoadSize");
				return;
			}

			//发送字库数据
			byte[] bytes = new byte[1024];
			int sendSum = 0;
			while (true) {
				int read = is.read(bytes);
				if (read == -1) {
					break;
				}
				result = posJni.sdkLoadData(read, bytes);
				LogUtils.d("Update fontLib", "send len:  " + read);
				if (result != 0) {
					//升级出错
					listener.onError(result, "LodaData");
					return;
				} else {
					sendSum += read;
					listener.onProgressChange(sendSum, available);
				}
			}

		} catch (IOException err) {
			listener.onError(-1, err.getMessage());
			err.printStackTrace();
			return;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// As in updateFirmware, this restart-and-switch path ends in onSuccess without
		// sdkCheckData.
		if (connectType == ConnectTypeEnum.COM) {
			if (platformTag != 15 && platformTag != 17 && platformTag != 19) {
				int curSpeed = getCurSpeed();
				if (curSpeed != 460800) {
					sysPowerOff();
					//设备上电重启，需要最少1500ms
					sysPowerOn();
					SystemClock.sleep(1500);
					int sdkInit = sdkInit();
					if (sdkInit != 0) {
						listener.onError(sdkInit, "Connect");
						return;
					}
					LogUtils.debug("Switch to 03 speed");
					int deviceBaudRate = setDeviceBaudRate();
					if (deviceBaudRate != 0) {
						listener.onError(deviceBaudRate, "SwitchBaudRate");
						return;
					}
					uartSpeed = 460800;
					sysPowerOff();
					sysPowerOn();
					listener.onSuccess();
					return;
				}
			}
		}

		//校验失败
		if (connectType == ConnectTypeEnum.SPI
				|| connectType == ConnectTypeEnum.USB
				|| connectType == ConnectTypeEnum.IIC
				|| connectType == ConnectTypeEnum.BLUETOOTH
				|| platformTag == 15
				|| platformTag == 17
				|| platformTag == 19) {
			final int checkResult = posJni.sdkCheckData();
			if (checkResult != 0) {
				listener.onError(checkResult, "CheckData");
				return;
			}
		}
		listener.onSuccess();
	}


	/**
	 * set baudrate
	 * @param baudRate baud rate code
	 * @return
	 */
	private int setBaudRateCode(byte baudRate) {

		return  posJni.sdkSetDeviceBaudRate(baudRate);
	}



	/**
	 * Polls the native receive on port 0x03 back to back, with no pause, until it returns a
	 * positive length or timeout_ms has passed; zero or negative results are retried, and a
	 * timeout gives -1003.
	 */
	private int recvWithTimeout(byte[] buf, int timeout_ms) {
		long startTime = System.currentTimeMillis();
		int recvLen = 0;
		while (true) {
			if (System.currentTimeMillis() - startTime >= timeout_ms) {
				return -1003; //timeout;
			}
			recvLen = posJni.sdkUartRecv((byte) 0x03, buf, buf.length);
			if (recvLen > 0) {
				return recvLen;
			}
		}
	}

	/**
	 * Host-side record of the UART speed. setUartSpeed updates it together with the native port,
	 * while sdkInit() and the update restart path write it directly; getCurSpeed only reads this
	 * field.
	 */
	private int uartSpeed = 460800;


	/**
	 * Instances come only from getInstance.
	 */
	private Sys() {

	}

	/**
	 * volatile so the double-checked locking in getInstance hands other threads a fully built
	 * instance.
	 */
	private static volatile Sys instance = null;

	/**
	 * Static, so every caller sees one link type; sdkInitialize, sdkInit and the update methods
	 * overwrite it.
	 */
	private static ConnectTypeEnum connectType = ConnectTypeEnum.SPI;

	/**
	 * Replaced on every getInstance call, even when the singleton already exists, so the last
	 * bridge passed in serves all later calls.
	 */
	private static SmartPosJni posJni;

	private static String sdkVersion = "V1.9.3_R241021";

	/**
	 * posJni is assigned before the null check and outside the lock.
	 */
	public static Sys getInstance(SmartPosJni jni){
		posJni = jni;
		if(instance == null){
			synchronized (Sys.class){
				if(instance == null){
					instance = new Sys();
				}
			}
		}
		return instance;
	}

	/**
	 * Static setters let code holding a Sys reference fill in the service fields that installApp
	 * and uninstallApp read; each returns its argument.
	 */
	public static SilenceInstallService setSilenceService(Sys sys, SilenceInstallService service) {
		sys.silenceService = service;
		return service;
	}

	public static boolean setServiceBound(Sys sys, boolean bound) {
		sys.serviceBound = bound;
		return bound;
	}

	public int unlock(int lockType,byte[] result){

		return posJni.sdkUnLock(lockType,result);

	}

	private static final String z91Prefix="Z91M";

	/**
	 * Stays null until setSilenceService runs; installApp and uninstallApp return -1 while it is
	 * null.
	 */
	private SilenceInstallService silenceService;

	/**
	 * Once true, installApp and uninstallApp skip binding and use silenceService as it stands.
	 */
	private boolean serviceBound = false;
	/**
	 * Binds to an explicit component and package. Off the main thread it waits for the connection
	 * to report; on the main thread it returns at once, so an install call made there before any
	 * connection has reported finds silenceService null and returns -1.
	 */
	private void bindSilenceService(Context context) {
		Intent intentService =new Intent();
		ComponentName componentName=new ComponentName("com.fentavel.customized","com.fentavel.customized.SilenceService");
		intentService.setComponent(componentName);
		intentService.setPackage("com.fentavel.customized");
		bindLatch = new CountDownLatch(1);
		if (!context.getApplicationContext().bindService(intentService, serviceConnection, Context.BIND_AUTO_CREATE)
				|| Looper.myLooper() == Looper.getMainLooper()) {
			// no connection will report back, or it reports on this very thread: do not wait
			return;
		}
		try {
			// wait until the service connection reports back
			bindLatch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public int setUartName(String name) {
		// Sends the name's bytes in the platform default charset with no terminator, unlike
		// showStringOnLcd.
		return posJni.sdkSetUartName(name.getBytes());
	}
	/**
	 * len is a byte, so at most 127 bytes can be asked for, and a negative value throws
	 * NegativeArraySizeException; a non-zero native status gives null rather than a partial
	 * buffer.
	 */
	public byte[] getRandom(byte len) {
		byte[] random = new byte[len];
		int result = posJni.sdkSysRandom(random, len);
		if (result == 0) {
			return random;
		} else {
			return null;
		}
	}
	public int spiTest() {
		return posJni.sdkSpiTest();
	}
	/**
	 * The native call fills a 50-byte buffer; any exception, from the call or the conversion,
	 * gives -1001 and leaves name[0] as it was.
	 */
	public int getDevName(String[] name) {
		byte[] devName = new byte[50];
		try {
			int result = posJni.sdkGetDevName(devName);
			name[0] = StringUtils.byteToString(devName);
			return result;
		} catch (Exception e) {
			return -1001;
		}
	}
	/**
	 * Copies exactly five output bytes whatever the status, so param must hold at least five.
	 */
	public int setExternalPort(byte port, int baudRate, byte []param) {
		byte[] out = new byte [5];
		int result = posJni.sdkSetExternalPort(port, baudRate, out);
		for (int i = 0; i < 5; i++) {
			param[i] = out[i];
		}
		return result;
	}
	public void debugHexMsg(byte[] data,byte[] msg,int maxLine){
		posJni.sdkDebugHexMsg(data,msg,maxLine);
	}
	public int externalPortSend(int port,byte[] sendBuf){
		return posJni.sdkExternalPortSend(port,sendBuf);
	}
	public int externalPortRcv(int[] port,byte[] rcvbuf){
		return posJni.sdkExternalPortRcv(port,rcvbuf);
	}
	/**
	 * Uses the same native read as getPid and keeps only the text after its first eight
	 * characters; e.g. a 20-character value yields the last 12. For eight characters or fewer, or
	 * null text, sn[0] is not written.
	 */
	public int getSN(String[] sn) {
		byte[] pid = new byte[50];
		try {
			int result = posJni.sdkSysGetSn(pid);
			String pidText = StringUtils.byteToString(pid);
			if (pidText != null && pidText.length() > 8) {
				sn[0] = pidText.substring(8);
			}
			return result;
		} catch (Exception e) {
			return -1001;
		}

	}
	public int getPid(String[] pid) {
		byte[] buffer = new byte[50];
		try {
			int result = posJni.sdkSysGetSn(buffer);
			pid[0] = StringUtils.byteToString(buffer);
			return result;
		} catch (Exception e) {
			return -1001;
		}
	}
	/**
	 * Unlike getDevName, exceptions are not caught here, and a 30-byte buffer is used.
	 */
	public int getFirmwareVer(String[] firmwareVer) {
		byte[] ver = new byte[30];
		int result = posJni.sdkSysFirmwareVer(ver);
		firmwareVer[0] = StringUtils.byteToString(ver);
		return result;
	}

	public int getBaseSdkVer(String[] baseSdkVer) {
		byte[] ver = new byte[30];
		int result = posJni.sdkSysReadBaseSDKVer(ver);
		baseSdkVer[0] = StringUtils.byteToString(ver);
		return result;
	}


	/**
	 * Reads the device name and rewrites two known names to board identifiers; any other name is
	 * passed through unchanged.
	 */
	public int getHardwareVer(String[] hardwareVer) {
		byte[] ver = new byte[50];
		try {
			int result = posJni.sdkGetDevName(ver);
			hardwareVer[0] = StringUtils.byteToString(ver);
			if (hardwareVer[0].equals("Z70_POS GX03")) {
				hardwareVer[0] = "KS3662-P0-V1.0";
			} else if (hardwareVer[0].equals("Z70_POS GX04")) {
				hardwareVer[0] = "KS3662-P0-V2.0";
			}
			return result;
		} catch (Exception e) {
			return -1001;
		}
	}

	/**
	 * Copies eight bytes whatever the status, so status must hold at least eight.
	 */
	public int getSpStatus(byte[] status) {
		byte[] out = new byte[8];
		int result = posJni.sdkGetSpStatus(out);
		for (int i = 0; i < 8; i++) {
			status[i] = out[i];
		}
		return result;
	}

	public int readPubKey(int[] keyType, byte[] pubkey) {
		try {
			return posJni.sdkReadPubKey(keyType, pubkey);
		} catch (Exception e) {
			return -1001;
		}
	}

	/**
	 * Only keyType[0] is sent.
	 */
	public int downloadPubKey(int[] keyType, byte[] pubKey) {
		return posJni.sdkDownLoadPubKey(keyType[0], pubKey);

	}

	/**
	 * With dithering on, the bitmap is first reduced to black and white by error diffusion; the
	 * packed bytes and their count go to the LCD call.
	 */
	public int showBitmapOnLcd(Bitmap bitmap, boolean dithering){
		if(dithering)
		{
			bitmap = ditherBitmap(bitmap);
		}
		byte[] sendBuf = convertBitmapToBytes(bitmap);
		return posJni.sdkLCDBitmapShow(sendBuf.length,sendBuf);

	}
	/**
	 * Packs the image into bands of eight rows, one byte per column, with bit 0 holding the top
	 * row of the band; a pixel is set when red, green and blue are all 200 or less. A height of 20
	 * gives three bands, the last padded with four white rows, so 3 × width bytes.
	 */
	private byte[] convertBitmapToBytes(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		ArrayList<byte[]>list=new ArrayList<>();
		StringBuffer buffer=new StringBuffer();
		byte[]dotArr;
		int row = h / 8;
		if (h % 8 != 0) {
			row++;
		}
		for (int y = 0; y < row; y++) {
			buffer.setLength(0);
			dotArr=new byte[w];
			int j=0;
			for (int x = 0; x < w; x++) {
				for (int i = 0; i < 8; i++) {
					// Rows past the bottom are treated as white, which leaves their bits at 0.
					int color = y * 8 + i < h ? bitmap.getPixel(x, y * 8 + i) : Color.WHITE;

					int red = (color >> 16) & 0xff;
					int green = (color >> 8) & 0xff;
					int blue = color & 0xff;
					if (red <= 200 && green <= 200 && blue <= 200) {
						buffer.append("1");
					} else {
						buffer.append("0");
					}
					// The buffer fills once per column, after the eighth row; reversing puts the
					// first-read top pixel in the lowest bit, e.g. only the top pixel dark gives
					// "00000001", value 1.
					if(buffer.length()==8){
						String binaryString = buffer.reverse().toString();
						dotArr[j]=(byte) Integer.parseInt(binaryString,2);
						buffer.setLength(0);
						j++;
					}
				}
			}
			list.add(dotArr);
		}
		// The band arrays are handed in order to Printer.sysCopy, whose result is the returned
		// buffer.
		byte[] single_bitmap = Printer.sysCopy(list);
		if(LogUtils.isDebug()) {
			LogUtils.e("Convert bytes",
					StringUtils.convertBytesToHex(single_bitmap).replaceAll("..", "$0 ,0x"));
		}
		return single_bitmap;


	}
	/**
	 * Appends a zero byte after the default-charset bytes of str; e.g. "AB" becomes three bytes.
	 */
	private byte[] toNullTerminated(String str){
		byte[] strBuf=str.getBytes();
		byte[] sendBuf = new byte[strBuf.length+1];
		for (int i=0;i<strBuf.length;i++)
		{
			sendBuf[i]=strBuf[i];
		}
		sendBuf[sendBuf.length-1] = 0x00;
		return sendBuf;
	}

	/**
	 * Takes the gray level from each pixel's low byte (the blue channel) and thresholds at 128,
	 * pushing the error forward: 3/8 right, 3/8 below, 1/4 diagonal; the last column passes only
	 * 3/8 below, the last row only 1/4 right. E.g. level 100 turns black and adds 37, 37 and 25;
	 * level 200 turns white and adds -20, -20 and -13. Returns a new RGB_565 bitmap.
	 */
	private static Bitmap ditherBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size = width * height;
		int[] pixels = new int[size];

		// get pixels from source
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

		// convert source pixels to gray
		int gray = 0, level = 0;
		int[] pixelsGray = new int[size];
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				gray = pixels[width * i + j] & 0xff;
				pixelsGray[width * i + j] = gray;
			}
		}

		// error diffusion dithering
		int error = 0;
		for (int i = 0; i < height; ++i) {
			for (int j = 0; j < width; ++j) {
				level = pixelsGray[width * i + j];
				if (level >= 128) {
					pixels[width * i + j] = Color.WHITE;
					error = level - 255;
				} else {
					pixels[width * i + j] = Color.BLACK;
					error = level;
				}

				if (j < width - 1 && i < height - 1) {
					pixelsGray[width * i + j + 1] += error * 3 / 8;
					pixelsGray[width * (i + 1) + j] += error * 3 / 8;
					pixelsGray[width * (i + 1) + j + 1] += error / 4;
				} else if (j == width - 1 && i < height - 1) {
					pixelsGray[width * (i + 1) + j] += error * 3 / 8;
				} else if (j < width - 1 && i == height - 1) {
					pixelsGray[width * i + j + 1] += error / 4;
				}
			}
		}

		Bitmap mBitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.RGB_565);
		mBitmap.setPixels(pixels, 0, width, 0, 0, width, height);

		return mBitmap;
	}

	/**
	 * Mode 1 turns on native hex logging and LogUtils debug output; false turns both off, also
	 * undoing showDetailLog.
	 */
	public void showLog(boolean showHexCom)
	{
		posJni.sdkShowLog(showHexCom ? 1 : 0);
		LogUtils.setDebugEnable(showHexCom);
	}
	/**
	 * Mode 2 selects detailed logging; whichever of the two logging calls runs last decides the
	 * native mode.
	 */
	public void showDetailLog(boolean showDetailCom)
	{
		posJni.sdkShowLog(showDetailCom ? 2 : 0);
		LogUtils.setDebugEnable(showDetailCom);
	}

	public int showStringOnLcd(int x, int y, String s, boolean isReversal) {

		byte[] sendBuf = toNullTerminated(s);

		return posJni.sdkLCDStrShow(x,y, sendBuf, isReversal ? 1 : 0);

	}

	public int showLcdMainScreen(){

		return posJni.sdkLCDMainScreen();
	}

	/**
	 * Static, so it reports the link last set by any init or update call.
	 */
	public static ConnectTypeEnum getConnectType() {
		return connectType;
	}

	/**
	 * 更新SDK密钥
	 * @param data
	 * @return
	 */
	public int sdkInitWithParam(final byte[] data) {
		// The length goes over as a byte, so data over 127 bytes is sent with a negative length,
		// e.g. 200 bytes arrives as -56.
		return posJni.sdkUpdataSdkKey((byte) data.length, data);
	}

	/**
	 * 更新设备密钥
	 * @param data
	 * @return
	 */
	public int DevInitWithParam(final byte[] data) {
		// Same byte-cast length rule as sdkInitWithParam.
		return posJni.sdkUpdataDevKey((byte) data.length, data);
	}

	/**
	 * 设置设备信息
	 * @param data
	 * @param mode
	 * @return
	 */
	public int setDeviceInfo(byte[] data, int mode) {
		return posJni.sdkSetDeviceInfo(data, mode);
	}

	/**
	 * 读取设备信息
	 * @param mode
	 * @param data
	 * @return
	 */
	public int getDeviceInfo(byte[] mode, byte[] data) {
		return posJni.sdkGetDeviceInfo(mode, data);
	}
	/**
	 * 初始化设备
	 * @param ct 连接类型
	 * @return 成功返回0，失败为负值
	 */
	public int sdkInitialize(ConnectTypeEnum ct){
		// Stored before the native init, so connectType keeps the requested type even when the
		// init fails.
		connectType = ct;
		return posJni.sdkSysInitialize(ct.getType());
	}

	public int SetSCP03Key(byte[] key, byte[] info) {
		return posJni.sdkSetSCP03Key(key, info);
	}

	/**
	 * Sends a broadcast carrying timeStr and the format "yyyyMMdd"; nothing waits for or confirms
	 * a result.
	 */
	public void setSystemClock(Context context,String timeStr){
		Intent intent=new Intent();
		intent.setAction("com.android.action.SYSTEMTIME");
		intent.putExtra("format","yyyyMMdd");
		intent.putExtra("systemtime",timeStr);
		context.getApplicationContext().sendBroadcast(intent);
	}

	/**
	 * Without withoutAuth the intent also carries the installauth extra; the broadcast returns no
	 * status.
	 */
	private void sendSilenceInstall(Context context, String filePath, boolean withoutAuth) {
		Intent intent=new Intent();
		intent.setAction("com.android.action.SILENCE_INSTALL");
		intent.putExtra("installpath",filePath);
		if (!withoutAuth) {
			intent.putExtra("installauth","silenceinstall");
		}
		context.getApplicationContext().sendBroadcast(intent);
	}

	public void installApp2(Context context,String filePath){
		sendSilenceInstall(context, filePath, false);
	}

	public void installApp2NoAuth(Context context,String filePath){
		sendSilenceInstall(context, filePath, true);
	}

	/**
	 * Binds first if needed, starts the install, then polls getStatus every 200 ms while it reads
	 * 1 and returns the first other value. An interrupt or remote failure returns the last status
	 * seen; without a service it returns -1.
	 */
	public int installApp(Context context, String filePath) {
		int status = -1;
		if (!serviceBound){
			bindSilenceService(context);
		}
		if( silenceService ==null){
			return status;
		}
		try {
			status = silenceService.installPackage(filePath);
			// The status from installPackage is overwritten by the first getStatus before it is
			// checked.
			do {
				status = silenceService.getStatus();
				if (status == 1) {
					Thread.sleep(200);
				}
			}while (status == 1);
		} catch (RemoteException | InterruptedException e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Same bind-and-poll flow as installApp, driven by uninstallPackage.
	 */
	public int uninstallApp(Context context, String packageName) {
		int status = -1;
		if (!serviceBound){
			bindSilenceService(context);
		}
		if( silenceService ==null){
			return status;
		}
		try {
			status = silenceService.uninstallPackage(packageName);
			do {
				status = silenceService.getStatus();
				if (status == 1) {
					Thread.sleep(200);
				}
			}while (status == 1);
		} catch (RemoteException | InterruptedException e) {
			e.printStackTrace();
		}
		return status;
	}

	public void uninstallApp2(Context context,String packageName){
		Intent intent=new Intent();
		intent.setAction("com.android.action.SILENCE_UNINSTALL");
		intent.putExtra("packagename",packageName);
		context.getApplicationContext().sendBroadcast(intent);
	}

	public void resetSettingsPin(Context context){
		Intent intent=new Intent();
		intent.setAction("com.android.settings.pin");
		context.getApplicationContext().sendBroadcast(intent);
	}

	public String getSdkVersion() {
		return sdkVersion;
	}

	/**
	 * Returns the host-side record only; the device is not queried.
	 */
	public int getCurSpeed() {
		return uartSpeed;
	}

	/**
	 * Records the speed before the native call, so the field changes even when the call fails.
	 */
	public int setUartSpeed(int speed) {
		this.uartSpeed = speed;
		return posJni.sdkSetUartSpeed(speed);
	}

	/**
	 * Sends baud-rate code 2; the update restart path records 460800 in uartSpeed after this
	 * succeeds.
	 */
	public int setDeviceBaudRate() {
		return posJni.sdkSetDeviceBaudRate((byte) 2);
	}

	public int sysPowerOff() {
		return posJni.sdkSysPowerOff();
	}

	public int sysPowerOn() {
		return posJni.sdkSysPowerOn();
	}

	public int bluetoothDeivcePoweroff(){
		return posJni.sdkCheckData();
	}

	// --------------Printer---------------//
	/**
	 * 获取打印机状态信息
	 * @param printerInfo
	 * @return
	 */
	public int getPrinterInfo(byte[] printerInfo) {
		// On a non-zero status it re-runs the native init once and returns the second read's
		// status.
		int result = posJni.sdkPrnGetInfo(printerInfo);
		if (result != 0) {
			posJni.sdkSysInit();
			result = posJni.sdkPrnGetInfo(printerInfo);
		}
		return result;
	}

	/**
	 * 获取用户自定义三段码
	 * @param customSn
	 * @return
	 */
	public int getCustomSn(String[] customSn) {
		// The native call fills a 50-byte buffer, and customSn[0] is written whatever the status.
		byte[] cSn = new byte[50];
		final int result = posJni.sdkSysGetCustomerSn(cSn);
		customSn[0] = StringUtils.byteToString(cSn);
		return result;
	}

	/**
	 * 设置用户自定义三段码
	 * @param customSn
	 * @return
	 */
	public int setCustomSn(String customSn) {
		// Cuts to 30 characters, not bytes, then appends a zero byte; e.g. a 35-character ASCII
		// string is sent as 31 bytes, while characters that encode to several bytes make the
		// buffer longer.
		if (customSn.length() > 30) {
			customSn = customSn.substring(0, 30);
		}
		byte[] cSn = customSn.getBytes();
		cSn = Arrays.copyOf(cSn, cSn.length + 1);
		return posJni.sdkSysSetCustomerSn(cSn);
	}

	/**
	 * Opens port 0x03 at 115200, sends, waits up to 3000 ms for a reply, and closes the port even
	 * if opening failed. A received length is stored in length[0], and any positive final status
	 * maps to 0; -1003 means no reply came within the timeout.
	 */
	public int sdkSendAndRecv(byte[] send,byte[] recv,int[] length) {
		int status = posJni.sdkUartOpen((byte)0x03, 115200);
		if (status == 0) {
			status = posJni.sdkUartSend((byte)0x03, send, send.length);
			if (status >= 0) {
				status = recvWithTimeout(recv, 3000);
				if (status >= 0) {
					length[0] = status;
				}
			}
		}
		posJni.sdkUartClose((byte)0x03);
		if (status > 0) {
			return 0;
		}
		return status;
	}
	
	public int modifyCustomerKey(byte[] oldKey, byte[] newKey) {
		return posJni.sdkModifyCustomerKey(oldKey, newKey);
	}
	
	//用户密匙解锁相关功能接口
	public int requestUnlock(byte[] key) {
		return posJni.sdkRequestUnLock(key);
	}

	public int verifyCustomerKey(byte[] key) {
		return posJni.sdkVerifyCustomerKey(key);
	}

}
