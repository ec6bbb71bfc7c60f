/*
 * Drives test receipt and image printing on handsets that isSupportedDevice recognises by build
 * strings, using two printer stacks: the Vanstone handler API, called direct here, and the ZCS
 * DriverManager printer. Each public print call first runs ensureInitialized, which tries direct
 * init, then ZCS init, then a PrinterSdkTask init, and caches success in the initialized flag so
 * later calls skip the setup. Printing then tries the direct path and falls back to the ZCS path.
 * Each path turns a numeric printer status into success or an IllegalStateException. Failures
 * travel back as Result values, with each step logging its own outcome.
 */
package com.pelnobex.cerp

import aisino.printersdk.PrinterSdkError
import aisino.printersdk.PrinterSdkCallback
import aisino.printersdk.PrinterSdkTask
import vanstone.sdk.ReceiptText
import vanstone.sdk.SystemInitHelper
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Parcel
import android.os.RemoteException
import android.os.SystemClock
import android.text.Layout
import android.util.Log
import com.fentavel.sdk.ConnectTypeEnum
import com.fentavel.sdk.DriverManager
import com.fentavel.sdk.Sys
import com.fentavel.sdk.print.PrnStrFormat
import vanstone.sdk.PrinterHandlerProxy
import vanstone.sdk.PrinterHandlerStub
import vanstone.sdk.SystemHandlerProxy
import vanstone.sdk.VanstoneSdkApi
import vanstone.sdk.VanstoneSdkCallback
import vanstone.sdk.StringBytes
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * Prints test receipts and images on Aisino A75 handsets, using the Vanstone
 * direct printer API first and the ZCS printer SDK as a fallback.
 */
class AisinoA75PrinterHelper(private val context: Context) {

    @Volatile
    private var initialized = false

    /**
     * Guards registerBaseBoardReceiverIfNeeded so the receiver is registered at most once per
     * helper instance, even though initializeDirectPrinterApi can run on every print call until
     * init succeeds.
     */
    @Volatile
    private var baseBoardReceiverRegistered = false

    fun isSupportedDevice(): Boolean {
        // Joins the five Build fields, using an empty string for null, and uppercases them in the
        // root locale so the checks ignore case and the device locale.
        val device = listOf(
            Build.MODEL,
            Build.MANUFACTURER,
            Build.BRAND,
            Build.DEVICE,
            Build.PRODUCT
        ).joinToString(" ") { it ?: "" }.uppercase(Locale.ROOT)

        // Substring matches on the joined text, so any field containing a marker counts; for
        // example a model string "XA750" matches "A75".
        return device.contains("AISINO") ||
                device.contains("A75") ||
                device.contains("VANSTONE")
    }

    /**
     * Returns failure without printing when init fails. Otherwise the direct path runs first and
     * ZCS only when it fails. Both try functions report through Result and log their own errors,
     * so only their success flags are read here and their exceptions are not passed on.
     */
    fun printTestReceipt(): Result<Unit> {
        Log.d(TAG, "printTestReceipt: start")
        val initReady = ensureInitialized()
        if (initReady.isFailure) {
            Log.e(TAG, "printTestReceipt: initialization failed", initReady.exceptionOrNull())
            return Result.failure(
                initReady.exceptionOrNull() ?: IllegalStateException("A75 printer initialization failed")
            )
        }

        return runCatching {
            if (tryPrintTestReceiptWithDirectApi().isSuccess) {
                Log.d(TAG, "printTestReceipt: printed via direct API")
                Unit
            } else if (tryPrintTestReceiptWithZcsApi().isSuccess) {
                Log.d(TAG, "printTestReceipt: printed via ZCS API")
                Unit
            } else {
                // Reaching here means both paths failed; this exception, not the per-path causes,
                // becomes the returned failure.
                throw IllegalStateException("No usable A75 print path succeeded")
            }
        }.onSuccess {
            Log.d(TAG, "printTestReceipt: success")
        }.onFailure {
            Log.e(TAG, "printTestReceipt: failure", it)
        }
    }

    /**
     * Prints an encoded image on the A75 printer.
     *
     * The bitmap is scaled down to the printer width, then printed through the
     * direct API first and the ZCS API as a fallback.
     *
     * @param imageBytes Raw encoded image bytes.
     * @return Result.success(Unit) on a confirmed print, Result.failure otherwise.
     */
    fun printImage(imageBytes: ByteArray): Result<Unit> {
        Log.d(TAG, "printImage: start, bytes=${imageBytes.size}")
        // Empty input is rejected before init, so no printer setup happens for it.
        if (imageBytes.isEmpty()) {
            return Result.failure(IllegalArgumentException("Image bytes are empty"))
        }

        // Initialize before decoding the image.
        val initReady = ensureInitialized()
        if (initReady.isFailure) {
            Log.e(TAG, "printImage: initialization failed", initReady.exceptionOrNull())
            return Result.failure(
                initReady.exceptionOrNull() ?: IllegalStateException("A75 printer initialization failed")
            )
        }

        return runCatching {
            // BitmapFactory returns null for bytes it cannot decode; the throw turns that into a
            // failure Result through runCatching.
            val decoded = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                ?: throw IllegalArgumentException("Unable to decode image")
            // prepared is the same object as decoded when no scaling is needed; see prepareBitmap.
            val prepared = prepareBitmap(decoded)
            try {
                when {
                    tryPrintImageWithDirectApi(prepared).isSuccess -> {
                        Log.d(TAG, "printImage: printed via direct API")
                    }
                    tryPrintImageWithZcsApi(prepared).isSuccess -> {
                        Log.d(TAG, "printImage: printed via ZCS API")
                    }
                    else -> {
                        throw IllegalStateException("No usable A75 image print path succeeded")
                    }
                }
            } finally {
                // Runs whether printing succeeded or threw. The identity check stops a second
                // recycle of a bitmap that prepareBitmap returned unchanged.
                if (prepared != decoded && !prepared.isRecycled) prepared.recycle()
                if (!decoded.isRecycled) decoded.recycle()
            }
            Unit
        }.onSuccess {
            Log.d(TAG, "printImage: success")
        }.onFailure {
            Log.e(TAG, "printImage: failure", it)
        }
    }

    /**
     * Initializes the printer once: direct API first, then the ZCS API, then
     * the printer SDK init task, waiting up to [INIT_TIMEOUT_SECONDS] for it.
     */
    @Synchronized
    private fun ensureInitialized(): Result<Unit> {
        // @Synchronized makes concurrent callers wait here, so one caller runs the init sequence
        // and the others see the flag once it is set.
        if (initialized) {
            Log.d(TAG, "ensureInitialized: already initialized")
            return Result.success(Unit)
        }

        // Each later fallback runs only when every path before it returned failure.
        val directApiResult = initializeDirectPrinterApi()
        if (directApiResult.isSuccess) {
            Log.d(TAG, "ensureInitialized: direct printer API initialized successfully")
            initialized = true
            return Result.success(Unit)
        }

        val zcsApiResult = initializeZcsPrinterApi()
        if (zcsApiResult.isSuccess) {
            Log.d(TAG, "ensureInitialized: ZCS printer API initialized successfully")
            initialized = true
            return Result.success(Unit)
        }

        // The latch and reference bridge the asynchronous PrinterSdkTask callbacks back to this
        // blocking call; the reference carries the failure message across from the callback
        // thread.
        val latch = CountDownLatch(1)
        val failureMessage = AtomicReference<String?>(null)

        return runCatching {
            Log.d(TAG, "ensureInitialized: direct init failed, falling back to PrinterSDK.init")
            PrinterSdkTask(
                context.applicationContext,
                object : PrinterSdkCallback {
                    override fun onSuccess() {
                        Log.d(TAG, "ensureInitialized: PrinterSDK.init succeeded")
                        // Written from the callback, so it also records success when the callback
                        // arrives after the wait below has timed out.
                        initialized = true
                        latch.countDown()
                    }

                    override fun onFailure() {
                        val message = PrinterSdkError.lastErrorMessage ?: "Aisino A75 printer SDK initialization failed"
                        Log.e(TAG, "ensureInitialized: PrinterSDK.init failed: $message")
                        failureMessage.set(message)
                        latch.countDown()
                    }
                }
            ).execute()

            // Blocks the calling thread for up to INIT_TIMEOUT_SECONDS. On timeout the inner
            // Result.failure becomes the value of runCatching, and getOrElse below hands it back
            // unchanged.
            if (!latch.await(INIT_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                Log.e(TAG, "ensureInitialized: PrinterSDK.init timed out after ${INIT_TIMEOUT_SECONDS} seconds")
                return@runCatching Result.failure<Unit>(
                    IllegalStateException("Aisino A75 printer SDK initialization timed out")
                )
            }

            // The latch was released, so either onSuccess left the message null or onFailure set
            // it.
            val error = failureMessage.get()
            if (error != null) {
                Log.e(TAG, "ensureInitialized: initialization completed with error: $error")
                Result.failure<Unit>(IllegalStateException(error))
            } else {
                Log.d(TAG, "ensureInitialized: initialization completed successfully")
                Result.success(Unit)
            }
        }.getOrElse {
            Log.e(TAG, "ensureInitialized: unexpected initialization error", it)
            Result.failure(it)
        }
    }

    /**
     * Runs the whole Vanstone setup in one runCatching, so any exception not caught inside,
     * including a failed bind fallback or the final status check, becomes a failure Result that
     * lets ensureInitialized move on to ZCS.
     */
    private fun initializeDirectPrinterApi(): Result<Unit> = runCatching {
        Log.d(TAG, "initializeDirectPrinterApi: setting context on SystemApi and PrinterApi")
        // Registered before any SDK call, so base state broadcasts are logged from the first init
        // attempt.
        registerBaseBoardReceiverIfNeeded()

        SystemInitHelper.setContext(context)

        // The nullable cast skips requestPermission when no system handler exists yet; a
        // RemoteException is printed and ignored.
        try {
            (VanstoneSdkApi.instance().systemHandler as SystemHandlerProxy?)?.requestPermission()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // The non-null cast throws when the system handler is missing; the inner runCatching logs
        // that as a warning and init continues.
        runCatching {
            try {
                (VanstoneSdkApi.instance().systemHandler as SystemHandlerProxy).validatePermission()
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }.onFailure { error ->
            Log.w(TAG, "initializeDirectPrinterApi: validatePermission(true) failed", error)
        }.onSuccess {
            Log.d(TAG, "initializeDirectPrinterApi: validatePermission(true) completed")
        }

        // The files directory path gets a trailing slash and a NUL character, then
        // StringBytes.encode converts it to the byte form passed to setSystemDir.
        val systemInitDir = context.applicationContext.filesDir.absolutePath + "/\u0000"
        // The status is 0 when setSystemDir returns normally and null when it throws, so the bind
        // fallback below runs only after a throw.
        val firstInitStatus = runCatching {
            SystemInitHelper.setSystemDir(
                context.applicationContext,
                StringBytes.encode(systemInitDir)
            )
            0
        }.onFailure { error ->
            Log.w(TAG, "initializeDirectPrinterApi: initial SystemInit_Api call threw", error)
        }.getOrNull()

        Log.d(TAG, "initializeDirectPrinterApi: initial SystemInit_Api status=$firstInitStatus for dir=$systemInitDir")

        if (firstInitStatus == null || firstInitStatus < 0) {
            Log.w(TAG, "initializeDirectPrinterApi: SystemInit_Api not ready, trying explicit Vanstone bind fallback")
            // Throws if no handlers appear after both binds, ending direct init. The retry call
            // below is not wrapped, so a second throw there also ends it.
            ensureVanstoneSdkBound().getOrThrow()

            SystemInitHelper.setSystemDir(
                context.applicationContext,
                StringBytes.encode(systemInitDir)
            )
            Log.d(TAG, "initializeDirectPrinterApi: retry SystemInit_Api returned 0")
        }

        // A RemoteException maps to status 1; any other exception is logged and rethrown by
        // getOrThrow, failing direct init.
        val openStatus = runCatching {
            try {
                (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).openPrinter()
            } catch (e: RemoteException) {
                e.printStackTrace(); 1
            }
        }.onFailure { error ->
            Log.e(TAG, "initializeDirectPrinterApi: PrnOpen_Api threw", error)
        }.getOrThrow()
        Log.d(TAG, "initializeDirectPrinterApi: PrnOpen_Api returned $openStatus")

        // Exceptions other than RemoteException are logged and rethrown, failing direct init.
        val printerStatus = runCatching {
            try {
                (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).printerStatus()
            } catch (e: RemoteException) {
                e.printStackTrace(); -1
            }
        }.onFailure { error ->
            Log.e(TAG, "initializeDirectPrinterApi: PrnStatus_Api threw", error)
        }.getOrThrow()
        Log.d(TAG, "initializeDirectPrinterApi: PrnStatus_Api returned $printerStatus")
        // A RemoteException from printerStatus maps to -1, which fails this check. openStatus
        // above is only logged and never checked.
        check(printerStatus >= 0) {
            "Direct printer API init failed with status $printerStatus"
        }
    }.onFailure { error ->
        Log.e(TAG, "initializeDirectPrinterApi: failed", error)
    }

    /**
     * Treats the printer as ready as soon as isAcceptedZcsPrinterStatus passes, checking before
     * any call and after each init call. The status read after a call decides, not the call's own
     * return value, which is only logged.
     */
    private fun initializeZcsPrinterApi(): Result<Unit> = runCatching {
        val deviceManager = DriverManager.getInstance()
        val printer = deviceManager.printer
            ?: error("ZCS DriverManager printer is null")
        val currentStatus = printer.printerStatus
        Log.d(TAG, "initializeZcsPrinterApi: initial getPrinterStatus returned $currentStatus")
        if (isAcceptedZcsPrinterStatus(currentStatus)) {
            return@runCatching
        }

        // Needed only when the first status check fails; a null device ends ZCS init with an
        // error.
        val baseSysDevice = deviceManager.baseSysDevice
            ?: error("ZCS base system device is null")

        // Each pair holds a log label and a PrinterCallable on baseSysDevice; they run in list
        // order and stop at the first accepted status.
        val zcsCalls = listOf(
            "sdkInit()" to PrinterCallable(baseSysDevice, 0),
            "sysPowerOn()" to PrinterCallable(baseSysDevice, 1),
            "sdkInit() retry" to PrinterCallable(baseSysDevice, 2)
        )

        for (zcsCall in zcsCalls) {
            val result = zcsCall.second.invoke()
            Log.d(TAG, "initializeZcsPrinterApi: ${zcsCall.first} returned $result")
            // Waits 250 ms on the calling thread after each call before reading the status again.
            SystemClock.sleep(250L)
            val statusAfterCall = printer.printerStatus
            Log.d(TAG, "initializeZcsPrinterApi: printer status after ${zcsCall.first} = $statusAfterCall")
            if (isAcceptedZcsPrinterStatus(statusAfterCall)) {
                return@runCatching
            }
        }

        // Tries both connect-type calls for every ConnectTypeEnum value in declaration order, so
        // with N values up to 3 + 2N init calls run before giving up.
        for (connectType in ConnectTypeEnum.values()) {
            val connectTypeCalls = listOf(
                "sdkInit" to PrinterFunction(baseSysDevice, 0),
                "sdkInitialize" to PrinterFunction(baseSysDevice, 1)
            )

            for (connectTypeCall in connectTypeCalls) {
                val result = connectTypeCall.second.invoke(connectType)
                Log.d(TAG, "initializeZcsPrinterApi: ${connectTypeCall.first}(${connectType.name}) returned $result")
                SystemClock.sleep(250L)
                val statusAfterCall = printer.printerStatus
                Log.d(
                    TAG,
                    "initializeZcsPrinterApi: printer status after ${connectTypeCall.first}(${connectType.name}) = $statusAfterCall"
                )
                if (isAcceptedZcsPrinterStatus(statusAfterCall)) {
                    return@runCatching
                }
            }
        }

        // The message reports the status read before any init call, not the last one.
        error("ZCS printer init failed with status $currentStatus")
    }.onFailure { error ->
        Log.e(TAG, "initializeZcsPrinterApi: failed", error)
    }

    /**
     * Steps run in order: raw transaction, initPrinter, prepareText, text appends, startPrint.
     * RemoteExceptions from the first three are printed and ignored, so unless another exception
     * type is thrown, the startPrint status decides the result.
     */
    private fun tryPrintTestReceiptWithDirectApi(): Result<Unit> = runCatching {
        // Raw transaction 19 on the printer handler binder.
        try {
            val printerHandler = VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.vanstone.appsdk.api.printer.PrinterHandler")
                if (!printerHandler.remote.transact(19, data, reply, 0)) {
                    PrinterHandlerStub.defaultImplStatus
                }
                // Throws when the remote side wrote an exception into the reply; only
                // RemoteException is caught below, so other types end this path as a failure.
                reply.readException()
            } finally {
                // Both parcels go back to the pool whether or not transact or readException threw.
                reply.recycle()
                data.recycle()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).initPrinter()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).prepareText()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Appended between prepareText and startPrint; the three trailing newlines add blank feed
        // after the time.
        ReceiptText.append("CERP")
        ReceiptText.append("\n")
        ReceiptText.append("AISINO A75 TEST")
        ReceiptText.append("\n")
        ReceiptText.append(SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()))
        ReceiptText.append(" ")
        // hh with aa gives a 12-hour clock with an AM/PM marker, both in the default locale.
        ReceiptText.append(SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(Date()))
        ReceiptText.append("\n\n\n")

        // A RemoteException maps to 1, which finishPrint reports as a generic failure with status
        // 1.
        val startStatus = try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).startPrint()
        } catch (e: RemoteException) {
            e.printStackTrace()
            1
        }
        Log.d(TAG, "tryPrintTestReceiptWithDirectApi: PrnStart_Api returned $startStatus")
        finishPrint(startStatus)
    }.onFailure { error ->
        Log.e(TAG, "tryPrintTestReceiptWithDirectApi: failed", error)
    }

    private fun tryPrintTestReceiptWithZcsApi(): Result<Unit> = runCatching {
        val printer = DriverManager.getInstance().printer
            ?: error("ZCS DriverManager printer is null")
        // One centered format object is reused for all three lines.
        val format = PrnStrFormat().apply { setAli(Layout.Alignment.ALIGN_CENTER) }

        printer.setPrintAppendString("CERP\n", format)
        printer.setPrintAppendString("AISINO A75 TEST\n", format)
        printer.setPrintAppendString(
            SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date()) +
                " " + SimpleDateFormat("hh:mm:ss aa", Locale.getDefault()).format(Date()) +
                "\n\n\n",
            format
        )

        val status = printer.setPrintStart()
        Log.d(TAG, "tryPrintTestReceiptWithZcsApi: setPrintStart returned $status")
        finishZcsPrint(status)
    }.onFailure { error ->
        Log.e(TAG, "tryPrintTestReceiptWithZcsApi: failed", error)
    }

    /**
     * Prints a bitmap through the Vanstone printer handler.
     */
    private fun tryPrintImageWithDirectApi(bitmap: Bitmap): Result<Unit> = runCatching {
        // Raw transaction 19 on the printer handler binder.
        try {
            val printerHandler = VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy
            val data = Parcel.obtain()
            val reply = Parcel.obtain()
            try {
                data.writeInterfaceToken("com.vanstone.appsdk.api.printer.PrinterHandler")
                if (!printerHandler.remote.transact(19, data, reply, 0)) {
                    PrinterHandlerStub.defaultImplStatus
                }
                reply.readException()
            } finally {
                reply.recycle()
                data.recycle()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
        try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).initPrinter()
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Center the bitmap on the printer head by shifting it with a left margin.
        val maxHeadDots = PRINTER_WIDTH_DOTS
        // Half of the unused head width, clamped at 0 for wider bitmaps; for example a 200-dot
        // bitmap gives (385 - 200) / 2 = 92, and a 384-dot one gives 0.
        val leftMargin = ((maxHeadDots - bitmap.width).coerceAtLeast(0) / 2).toShort()
        try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).setLeftMargin(leftMargin)
        } catch (e: RemoteException) {
            e.printStackTrace()
        }

        // Unlike the setup calls, a RemoteException here is rethrown, so this path fails and
        // printImage falls back to ZCS.
        try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).printBitmap(bitmap)
        } catch (e: RemoteException) {
            e.printStackTrace()
            throw e
        }
        // Adds two blank lines after the image before startPrint.
        ReceiptText.append("\n\n")
        // A RemoteException maps to 1, a generic failure in finishPrint.
        val startStatus = try {
            (VanstoneSdkApi.instance().printerHandler as PrinterHandlerProxy).startPrint()
        } catch (e: RemoteException) {
            e.printStackTrace()
            1
        }
        Log.d(TAG, "tryPrintImageWithDirectApi: PrnStart_Api returned $startStatus")
        finishPrint(startStatus)
    }.onFailure { error ->
        Log.e(TAG, "tryPrintImageWithDirectApi: failed", error)
    }

    /**
     * Prints a centered bitmap through the ZCS printer SDK.
     */
    private fun tryPrintImageWithZcsApi(bitmap: Bitmap): Result<Unit> = runCatching {
        val printer = DriverManager.getInstance().printer
            ?: error("ZCS DriverManager printer is null")
        val alignment = Layout.Alignment.ALIGN_CENTER
        // The bitmap and the trailing text share center alignment and go into the same buffer
        // before setPrintStart.
        printer.setPrintAppendBitmap(bitmap, alignment)
        // Trailing blank lines after the image.
        val format = PrnStrFormat().apply { setAli(alignment) }
        printer.setPrintAppendString(" \n \n", format)
        val status = printer.setPrintStart()
        Log.d(TAG, "tryPrintImageWithZcsApi: setPrintStart returned $status")
        finishZcsPrint(status)
    }.onFailure { error ->
        Log.e(TAG, "tryPrintImageWithZcsApi: failed", error)
    }

    /**
     * Scales the bitmap down to at most [PRINTER_WIDTH_DOTS] wide, with the
     * width a multiple of 8 and the aspect ratio kept.
     */
    private fun prepareBitmap(bitmap: Bitmap): Bitmap {
        // Example: a 1000x500 image caps to 385, drops to 384, and gets height 500 * 384 / 1000 =
        // 192. A width under 8, such as 5, rounds to 0, so the fallback keeps 5 and the bitmap
        // comes back unchanged.
        val targetWidth = bitmap.width.coerceAtMost(PRINTER_WIDTH_DOTS).let {
            // Round down to a multiple of 8 dots.
            if (it % 8 != 0) it - (it % 8) else it
        }.let { if (it > 0) it else minOf(bitmap.width, 8) }

        // Float scaling then truncation keeps the aspect ratio; coerceAtLeast(1) stops a very
        // wide, short image reaching zero height.
        val targetHeight = (bitmap.height.toFloat() * (targetWidth.toFloat() / bitmap.width.toFloat()))
            .toInt()
            .coerceAtLeast(1)

        // Returning the input itself tells printImage that only one bitmap needs recycling.
        if (bitmap.width == targetWidth && bitmap.height == targetHeight) {
            return bitmap
        }

        // filter = true applies bilinear filtering while scaling down.
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
    }

    /**
     * Makes sure both Vanstone handlers are non-null. It returns at once if they are; otherwise it
     * binds through the SDK, polls, then binds to the system server app by reflection and polls
     * again. Any throw, including the !! on a null instance, comes back as a failure Result.
     */
    private fun ensureVanstoneSdkBound(): Result<Unit> {
        return runCatching {
            val sdkApi = VanstoneSdkApi.instance()!!

            if (hasUsableVanstoneHandlers(sdkApi)) {
                Log.d(TAG, "ensureVanstoneSdkBound: handlers already available")
                return@runCatching
            }

            val bindFailure = AtomicReference<String?>(null)
            sdkApi.bind(
                context.applicationContext,
                object : VanstoneSdkCallback {
                    // The callbacks only log and record a failure message; success is judged by
                    // polling the handlers, not by these callbacks.
                    override fun sdkInitSuccessed() {
                        Log.d(TAG, "ensureVanstoneSdkBound: sdkInitSuccessed callback received")
                    }

                        override fun sdkInitFailed() {
                            val message = "sdkInitFailed callback received"
                            Log.w(TAG, "ensureVanstoneSdkBound: $message")
                            bindFailure.set(message)
                        }
                }
            )

            if (waitForVanstoneHandlers(sdkApi, "default bind")) {
                return@runCatching
            }

            Log.w(TAG, "ensureVanstoneSdkBound: default bind did not expose handlers, trying cn.com.systemserverapp")
            bindSdkServiceToSystemServerApp(sdkApi)

            if (!waitForVanstoneHandlers(sdkApi, "systemserverapp bind")) {
                // The failure message lists both handler values and any sdkInitFailed message,
                // showing which part was missing.
                val diagnostics = buildString {
                    append("printerHandler=")
                    append(sdkApi.printerHandler)
                    append(", systemHandler=")
                    append(sdkApi.systemHandler)
                    bindFailure.get()?.let {
                        append(", callbackFailure=")
                        append(it)
                    }
                }
                error("Vanstone SDK handlers unavailable after init: $diagnostics")
            }
        }
    }

    /**
     * Points the SDK object's Context field at the application context, then binds with the SDK's
     * own ServiceConnection so its connection callbacks receive this binding. Fields are matched
     * by type and the first match in declaredFields is taken; the JVM does not specify that order.
     */
    private fun bindSdkServiceToSystemServerApp(sdkApi: VanstoneSdkApi) {
        val sdkClass = sdkApi.javaClass
        val contextField = sdkClass.declaredFields.firstOrNull {
            Context::class.java.isAssignableFrom(it.type)
        } ?: error("Vanstone SdkApi context field not found via reflection")

        // isAccessible lets reflection read and write the field even when it is private.
        contextField.isAccessible = true
        contextField.set(sdkApi, context.applicationContext)

        val connectionField = sdkClass.declaredFields.firstOrNull {
            ServiceConnection::class.java.isAssignableFrom(it.type)
        } ?: error("Vanstone SdkApi ServiceConnection field not found via reflection")

        connectionField.isAccessible = true
        val connection = connectionField.get(sdkApi) as? ServiceConnection
            ?: error("Vanstone SdkApi.connect is null")

        val action = "cn.com.systemserverapp.systemappservice"
        val boundByPackage = Intent()
            .setAction(action)
            .setPackage("cn.com.systemserverapp")

        // The explicit package plus action target one service, and BIND_AUTO_CREATE starts it if
        // needed. A false return ends the fallback with an IllegalStateException from check.
        val bound = context.applicationContext.bindService(boundByPackage, connection, Context.BIND_AUTO_CREATE)
        Log.d(TAG, "bindSdkServiceToSystemServerApp: bindService(action=$action, package=cn.com.systemserverapp) returned $bound")
        check(bound) { "bindService to cn.com.systemserverapp returned false" }
    }

    /**
     * Polls every VANSTONE_BIND_POLL_MS until both handlers are non-null or timeoutMs passes; with
     * the defaults that is about 40 checks over 4000 ms. elapsedRealtime is monotonic, so
     * wall-clock changes do not alter the wait. Blocks the calling thread.
     */
    private fun waitForVanstoneHandlers(
        sdkApi: VanstoneSdkApi,
        stage: String,
        timeoutMs: Long = VANSTONE_BIND_WAIT_MS
    ): Boolean {
        val startTime = SystemClock.elapsedRealtime()
        while (SystemClock.elapsedRealtime() - startTime < timeoutMs) {
            if (hasUsableVanstoneHandlers(sdkApi)) {
                Log.d(
                    TAG,
                    "waitForVanstoneHandlers: handlers became available during $stage after ${SystemClock.elapsedRealtime() - startTime}ms"
                )
                return true
            }
            SystemClock.sleep(VANSTONE_BIND_POLL_MS)
        }

        Log.w(TAG, "waitForVanstoneHandlers: handlers still unavailable after $stage and ${timeoutMs}ms")
        return false
    }

    /**
     * Maps startPrint status codes: 0 succeeds, 2, 3 and 4 get named messages, and anything else,
     * including the 1 used for a RemoteException, becomes a generic failure.
     */
    private fun finishPrint(status: Int) {
        when (status) {
            0 -> Unit
            2 -> throw IllegalStateException("Aisino A75 printer is out of paper")
            3 -> throw IllegalStateException("Aisino A75 printer is too hot")
            4 -> throw IllegalStateException("Aisino A75 printer cover is open")
            else -> throw IllegalStateException("Aisino A75 printer failed with status $status")
        }
    }

    /**
     * 0 and -1406 both return normally, so -1406 counts as a successful print; -1403, -1404 and
     * -1405 get named messages.
     */
    private fun finishZcsPrint(status: Int) {
        when (status) {
            0 -> Unit
            -1405 -> throw IllegalStateException("Aisino A75 printer is too hot")
            -1406 -> Unit
            -1404 -> throw IllegalStateException("Aisino A75 printer fault")
            -1403 -> throw IllegalStateException("Aisino A75 printer is out of paper")
            else -> throw IllegalStateException("Aisino A75 ZCS printer failed with status $status")
        }
    }

    /**
     * Used only during init: besides 0 it accepts -1403, -1405 and -1406, so a printer reporting
     * those codes still counts as initialized, and the print step later judges them through
     * finishZcsPrint.
     */
    private fun isAcceptedZcsPrinterStatus(status: Int): Boolean {
        return status == 0 || status == -1403 || status == -1405 || status == -1406
    }

    /**
     * Both handlers must be present, because direct init and printing cast them to their proxy
     * types.
     */
    private fun hasUsableVanstoneHandlers(sdkApi: VanstoneSdkApi): Boolean {
        return sdkApi.printerHandler != null && sdkApi.systemHandler != null
    }

    /**
     * Synchronized together with the flag so two init attempts on different threads cannot both
     * register.
     */
    @Synchronized
    private fun registerBaseBoardReceiverIfNeeded() {
        if (baseBoardReceiverRegistered) {
            return
        }

        // Registers on the context passed to the constructor, not the application context.
        val filter = IntentFilter("com.vanstone.system.base.state")
        context.registerReceiver(baseBoardReceiver, filter)
        baseBoardReceiverRegistered = true
        Log.d(TAG, "registerBaseBoardReceiverIfNeeded: registered for com.vanstone.system.base.state")
    }

    /**
     * Only logs the state extra; when the intent or extra is missing, null is logged. Created with
     * the instance, before any init call can register it.
     */
    private val baseBoardReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            val state = intent?.getStringExtra("state")
            Log.d(TAG, "baseBoardReceiver: state=$state")
        }
    }

    companion object {
        // The ZCS init steps that PrinterCallable (kinds 0, 1, 2) and PrinterFunction (0, 1) run.
        @JvmStatic
        fun initZcsSdk(sys: Sys): Int = sys.sdkInit()

        @JvmStatic
        fun powerOnZcsSdk(sys: Sys): Int = sys.sysPowerOn()

        @JvmStatic
        fun initZcsSdkAgain(sys: Sys): Int = sys.sdkInit()

        @JvmStatic
        fun initZcsSdkWithType(sys: Sys, type: ConnectTypeEnum): Int = sys.sdkInit(type)

        @JvmStatic
        fun initializeZcsSdkWithType(sys: Sys, type: ConnectTypeEnum): Int = sys.sdkInitialize(type)

        private const val TAG = "AisinoA75Printer"
        /**
         * Upper bound, in seconds, for the PrinterSdkTask wait in ensureInitialized.
         */
        private const val INIT_TIMEOUT_SECONDS = 12L
        private const val VANSTONE_BIND_WAIT_MS = 4000L
        private const val VANSTONE_BIND_POLL_MS = 100L
        private const val SYSTEM_SERVER_APP_ACTION = "cn.com.systemserverapp.systemappservice"
        private const val SYSTEM_SERVER_APP_PACKAGE = "cn.com.systemserverapp"
        /**
         * Serves as the maximum bitmap width in prepareBitmap and as the head width for centering
         * in tryPrintImageWithDirectApi.
         */
        private const val PRINTER_WIDTH_DOTS = 385
    }
}
