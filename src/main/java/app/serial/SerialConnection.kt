/*
 * Wraps four kinds of resource behind one class: a serial port, a TCP socket, a coroutine-backed
 * resource, an observable state holder and an asynchronous MediaCodec adapter. The kind is fixed
 * at construction, and the four untyped fields are cast to whatever that kind stores, so calling a
 * method meant for another kind fails with a ClassCastException. Serial and TCP use share read,
 * write and disconnect through the same output and input streams. The codec kind needs initialize
 * before dequeuing, flushing or release, and release and disconnect both guard against repeat
 * calls.
 */
package app.serial

import android.media.LoudnessCodecController
import android.media.MediaCodec
import android.media.MediaCrypto
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Trace
import android.serialport.SerialPort
import android.text.TextUtils
import android.util.Log
import android.view.Surface
import camera.ErrorWrapper
import camera.Observer
import camera.ObserverWrapper
import compat.ConnectionSpec
import compat.StringUtil
import coroutines.Builders
import coroutines.CoroutineScope
import coroutines.Job
import coroutines.LaunchedJob
import device.DeviceInfo
import errors.SerialException
import futures.Futures
import futures.ImmediateFuture
import futures.ListenableFuture
import handlers.MainThreadHandler
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.Socket
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicReference
import media.BufferEnqueuer
import media.CodecCallback
import media.CodecTask
import media.CryptoInfo
import media.FlushCompletion
import media.FrameRenderedForwarder
import media.LoudnessCodecs
import media.MediaCodecAdapter
import media.OnFrameRenderedListener
import net.SocketHolder
import support.CodecListener
import support.Preconditions
import tasks.InitCoroutine
import tasks.ReleaseCoroutine
import tcp.TcpConfig
import util.ThrottleHelper

/**
 * Shared implementation whose behaviour depends on [kind]:
 * 0 serial port, 1 coroutine-backed resource, 2 observable state,
 * 3 asynchronous codec adapter, 4 TCP connection.
 */
class SerialConnection(@JvmField val kind: Int) : MediaCodecAdapter {

    // Codec, serial port, socket holder, coroutine scope or lock, depending on kind.
    @JvmField
    var target: Any? = null

    // Output stream, codec callback, state reference or connection spec, depending on kind.
    @JvmField
    var outStream: Any? = null

    // Port path, input stream, buffer enqueuer, observer map or lock, depending on kind.
    @JvmField
    var stream: Any? = null

    // Main thread handler, TCP config, loudness holder, job or notify set, depending on kind.
    @JvmField
    var helper: Any? = null

    /**
     * For a serial port this is the baud rate passed to SerialPort. For the codec kind it tracks
     * the lifecycle: 0 after construction, 1 after initialize and 2 after release.
     */
    @JvmField
    var baudRate: Int = 0

    /**
     * For serial and TCP this is true once a port or socket is open. For the coroutine and codec
     * kinds it is set to true when the resource is released, and release checks it to stay
     * idempotent.
     */
    @JvmField
    var connected: Boolean = false

    /**
     * Creates the coroutine kind, using a fresh object in stream as the lock.
     */
    constructor(scope: CoroutineScope, cfg: ConnectionSpec?) : this(1) {
        target = scope
        outStream = cfg
        stream = Any()
        synchronized(stream!!) {
            // The init job is launched while holding the same lock that release takes, so release
            // cannot read helper before the job reference is stored.
            helper = Builders.launch(scope, null, InitCoroutine(this, null), 3)
        }
    }

    /**
     * Creates the observable kind. target is the lock for the observer map and set, and outStream
     * holds the current value, starting as parent.
     */
    constructor(parent: Any?) : this(2) {
        target = Any()
        baudRate = 0
        connected = false
        stream = HashMap<Observer, ObserverWrapper>()
        helper = CopyOnWriteArraySet<ObserverWrapper>()
        outStream = AtomicReference(parent)
    }

    /**
     * Wraps a codec in the asynchronous adapter. Callbacks arrive on the given thread once
     * initialize has run.
     */
    constructor(codec: MediaCodec, thread: HandlerThread?, enqueuer: BufferEnqueuer, loudness: LoudnessCodecs?) : this(3) {
        target = codec
        outStream = CodecCallback(thread)
        stream = enqueuer
        helper = loudness
        baudRate = 0
    }

    /**
     * Selects the device path and baud rate from the device model, then opens the port unless it
     * is already open. Afterwards connected is true on success and false on failure.
     */
    fun initSerial() {
        Log.d("IminPrintUtils_SerialControl", "  serialInit:======")
        val model = Build.MODEL
        val str = "  initPort sModel= "
        Log.i("IminPrintUtils_SerialControl", str + model)
        // DeviceInfo.init runs first so its model field can then be overwritten with the value
        // read from Build.MODEL.
        DeviceInfo.init()
        DeviceInfo.model = model

        try {
            // Three models get a fixed value written to one sysfs node, and one model gets a value
            // written to a different node. A write failure is ignored and the port is still
            // opened.
            if (TextUtils.equals("M2-203", DeviceInfo.model)
                || TextUtils.equals("M2", DeviceInfo.model)
                || TextUtils.equals("M2-Pro", DeviceInfo.model)
            ) {
                val writer = BufferedWriter(FileWriter("/sys/devices/platform/ns_power/ns_power"))
                writer.write("0x100")
                writer.close()
            } else if (TextUtils.equals("M2-202", DeviceInfo.model)) {
                val writer =
                    BufferedWriter(FileWriter("/sys/devices/platform/soc/soc:ns_power/ns_power"))
                writer.write("100")
                writer.close()
            }
        } catch (e: IOException) {
            e.message
        }
        //Verifica o modelo do equipamento para informar a porta COM
        if (TextUtils.equals("M2-Pro", model)) {
            // The path is written only while disconnected. When a port is open, stream holds its
            // InputStream, and replacing it with a String would break read and disconnect.
            if (!connected) {
                stream = "/dev/ttyS0";
            }
        } else {
            if (!connected) {
                stream = "/dev/ttyMT1";
            }
        }
        //pega o baudrate em string transformado em inteiro
        val baudrate = Integer.parseInt("115200")
        // The baud rate is also left alone while connected, so it keeps the value the open port
        // was created with.
        if (!connected) {
            baudRate = baudrate;
        }

        // Failures are only printed. connected, logged below, is the only sign that the port
        // opened. An already connected port is not opened again.
        try {
            if (!connected) openPort();
        } catch (e: SecurityException) {
            e.message
            e.printStackTrace();
        } catch (e: IOException) {
            e.message
            e.printStackTrace();
        } catch (ex: Exception) {
            ex.printStackTrace()
            ex.message
        }
        Log.d("IminPrintUtils_SerialControl", "  initPort:" + connected)
    }

    /**
     * Releases the buffer without rendering it.
     */
    override fun releaseOutputBuffer(index: Int) {
        (target as MediaCodec).releaseOutputBuffer(index, false)
    }

    /**
     * Takes the next output index from the callback's ring queue. It returns -1 when the queue is
     * empty, a flush is pending or the adapter is shut down, and errors that either the enqueuer
     * or the callback recorded are thrown first.
     */
    override fun dequeueOutputBufferIndex(info: MediaCodec.BufferInfo): Int {
        (stream as BufferEnqueuer).maybeThrowException()
        val callback = outStream as CodecCallback
        synchronized(callback.lock) {
            callback.maybeThrowException()
            if (callback.pendingFlushCount <= 0L && !callback.shutDown) {
                val queue = callback.availableOutputBuffers
                val head = queue.head
                // When head equals tail the queue is empty.
                if (head == queue.tail) {
                    return -1
                }
                val index = (queue.elements as IntArray)[head]
                // The head wraps through the mask. For example, with a mask of 15, a head of 15
                // advances to 0.
                queue.head = queue.mask and (head + 1)
                // A non-negative index is a real buffer, and its BufferInfo is taken from a queue
                // kept in step with the indexes. A negative index is a status code that carries no
                // BufferInfo.
                if (index >= 0) {
                    // The output format must be known before a buffer is handed out.
                    callback.currentFormat!!
                    val returnedInfo =
                        callback.bufferInfos.remove() as MediaCodec.BufferInfo
                    info.set(
                        returnedInfo.offset,
                        returnedInfo.size,
                        returnedInfo.presentationTimeUs,
                        returnedInfo.flags
                    )
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // The queued format becomes the current format, which getOutputFormat then
                    // returns.
                    val outFormat = callback.formats.remove() as MediaFormat
                    callback.currentFormat = outFormat
                }
                return index
            }
        }
        return -1
    }

    /**
     * Closes the port or socket along with both streams, and does nothing when not connected.
     */
    fun disconnectSerial() {
        if (!connected) {
            return
        }
        // connected is cleared before closing, so a repeat call returns early even if a close
        // throws. An IOException from one close still lets the closes after it run, and is then
        // rethrown as SerialException.
        connected = false
        try {
            try {
                (outStream as OutputStream).close()
            } finally {
                try {
                    (stream as InputStream).close()
                } finally {
                    // The serial kind stores a SerialPort here and the TCP kind stores a
                    // SocketHolder.
                    val device = target
                    if (device is SerialPort) device.close() else ((device as SocketHolder).socket as Socket).close()
                }
            }
        } catch (ioException: IOException) {
            throwConnectionError("Could not disconnect from device: ", ioException)
        }
    }

    /**
     * For the coroutine kind this cancels the init job and launches a release coroutine, once
     * only. For the codec kind it shuts down the callback if the codec was started, then stops and
     * releases the codec.
     */
    override fun release() {
        when (kind) {
            1 -> {
                // ENTRA NO LOCK
                synchronized(stream!!) {
                    // For this kind, connected means that release has already happened.
                    if (connected) {
                        // já estava fechado: no-op
                        return
                    }
                    connected = true
                    val job: Job? = helper as LaunchedJob?
                    job?.cancel(null)
                    helper = null
                }

                // This is launched outside the lock, so the release coroutine does not run while
                // the lock is held.
                Builders.launch(target as CoroutineScope, null, ReleaseCoroutine(this, null), 3)
                return
            }
            else -> {
                try {
                    // A baudRate of 1 means initialize completed. A codec that was never started
                    // has no running callback thread to stop.
                    if (baudRate == 1) {
                        (stream as BufferEnqueuer).shutdown()
                        val callback = outStream as CodecCallback
                        synchronized(callback.lock) {
                            // Once this flag is set, both dequeue methods always return -1.
                            callback.shutDown = true
                            callback.callbackThread.quit()
                            callback.flushQueues()
                        }
                    }
                    // Setting 2 means that a second call skips the shutdown block.
                    baudRate = 2
                } finally {
                    // This runs even if the shutdown throws. connected becomes true only after
                    // MediaCodec.release, so the codec is released at most once.
                    if (!connected) {
                        val sdkInt = Build.VERSION.SDK_INT
                        try {
                            // The explicit stop is done only on API levels 30 to 32.
                            if (sdkInt >= 30 && sdkInt < 33) {
                                (target as MediaCodec).stop()
                            }
                        } finally {
                            if (sdkInt >= 35) {
                                val loudnessHolder = helper as LoudnessCodecs?
                                if (loudnessHolder != null) {
                                    loudnessHolder.unregister(target as MediaCodec)
                                }
                            }
                            (target as MediaCodec).release()
                            connected = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Takes the next input index from the callback's ring queue under its lock. It returns -1 when
     * the queue is empty, a flush is pending or the adapter is shut down.
     */
    override fun dequeueInputBufferIndex(): Int {
        (stream as BufferEnqueuer).maybeThrowException()
        val callback = outStream as CodecCallback
        synchronized(callback.lock) {
            callback.maybeThrowException()
            val pendingFlushes = callback.pendingFlushCount
            if (pendingFlushes <= 0L && !callback.shutDown) {
                val queue = callback.availableInputBuffers
                var index = -1
                val head = queue.head
                if (head != queue.tail) {
                    index = (queue.elements as IntArray)[head]
                    // The mask keeps head inside the backing array.
                    queue.head = (head + 1) and queue.mask
                }
                return index
            }
        }
        return -1
    }

    /**
     * Any IOException is rethrown as SerialException, so this never returns a value after an I/O
     * failure.
     */
    fun availableBytes(): Int {
        try {
            return (stream as InputStream).available()
        } catch (e: IOException) {
            throwConnectionError("Error reading from connection: ", e)
        }
    }

    override fun getOutputFormat(): MediaFormat {
        val callback = outStream as CodecCallback
        synchronized(callback.lock) {
            // This throws until a format-changed index has been dequeued through dequeueOutputBufferIndex().
            return callback.currentFormat ?: throw IllegalStateException()
        }
    }

    /**
     * Delegates straight to the codec. Unlike dequeue, it does not check the callback for a
     * recorded error.
     */
    override fun getOutputBuffer(index: Int): ByteBuffer? {
        return (target as MediaCodec).getOutputBuffer(index)
    }

    override fun setOutputSurface(surface: Surface) {
        (target as MediaCodec).setOutputSurface(surface)
    }

    /** Polls until data is available or [timeout] milliseconds have passed. */
    fun waitForData(timeout: Int) {
        // For example, a timeout of 200 allows about four 50 ms sleeps. A timeout of zero or less
        // checks availableBytes once and returns.
        val deadline = System.currentTimeMillis() + timeout
        while (availableBytes() == 0 && System.currentTimeMillis() < deadline) {
            if (ThrottleHelper.instance == null) {
                ThrottleHelper.instance = ThrottleHelper(5)
            }
            try {
                Thread.sleep(50L)
            } catch (e: InterruptedException) {
            }
        }
    }

    /** Writes [length] bytes of [data] in chunks of at most 1024 bytes. */
    fun write(length: Int, data: ByteArray) {
        // outStream holds an OutputStream only while a port or socket is open.
        if (outStream == null || !connected) {
            throw SerialException("The connection is not open")
        }
        var offset = 0
        var remaining = length
        while (remaining > 0) {
            // For example, a length of 2500 is written as 1024, 1024 and 452 bytes, each flushed
            // and followed by a 10 ms pause. A length of zero or less writes nothing, and data
            // must hold at least length bytes.
            val chunk = if (remaining <= 1024) remaining else 1024
            try {
                (outStream as OutputStream).write(data, offset, chunk)
                (outStream as OutputStream).flush()
                if (ThrottleHelper.instance == null) {
                    ThrottleHelper.instance = ThrottleHelper(5)
                }
                try {
                    Thread.sleep(10L)
                } catch (e: InterruptedException) {
                }
            } catch (e: IOException) {
                throwConnectionError("Error writing to connection: ", e)
            }
            offset += chunk
            remaining -= chunk
        }
    }

    override fun subscribeToVendorParameters(list: ArrayList<String>) {
        (target as MediaCodec).subscribeToVendorParameters(list)
    }

    override fun unsubscribeFromVendorParameters(list: ArrayList<String>) {
        (target as MediaCodec).unsubscribeFromVendorParameters(list)
    }

    /**
     * Registers the observer with the executor, replacing any earlier registration for the same
     * observer.
     */
    fun addObserver(executor: Executor, observer: Observer) {
        val wrapper = synchronized(target!!) {
            val previous = (stream as HashMap<Observer, ObserverWrapper>).remove(observer)
            // The old wrapper is deactivated before it is dropped from both collections, so an
            // update it already has queued can see that it is inactive.
            if (previous != null) {
                previous.active.set(false)
                (helper as CopyOnWriteArraySet<ObserverWrapper>).remove(previous)
            }
            // The new wrapper shares the current-value reference, so it reads the latest value.
            val created = ObserverWrapper(outStream as AtomicReference<*>, executor, observer)
            (stream as HashMap<Observer, ObserverWrapper>).put(observer, created)
            (helper as CopyOnWriteArraySet<ObserverWrapper>).add(created)
            created
        }
        // The first update runs after the lock is released, so no observer code runs while holding
        // it.
        wrapper.update(0)
    }

    override fun setParameters(bundle: Bundle) {
        (stream as BufferEnqueuer).setParameters(bundle)
    }

    override fun queueSecureInputBuffer(index: Int, info: CryptoInfo, presentationTimeUs: Long, flags: Int) {
        (stream as BufferEnqueuer).queueSecureInputBuffer(index, info, presentationTimeUs, flags)
    }

    /**
     * Flushes the enqueuer and the codec, blocks dequeuing until the posted completion task runs,
     * then restarts the codec, which MediaCodec needs after a flush in asynchronous mode. The
     * callback handler must already exist, so initialize has to have run.
     */
    override fun flush() {
        (stream as BufferEnqueuer).flush()
        (target as MediaCodec).flush()
        val callback = outStream as CodecCallback
        synchronized(callback.lock) {
            // While this counter is above zero, both dequeue methods return -1, so no buffer index is
            // handed out until the posted task runs.
            callback.pendingFlushCount += 1L
            val handler = callback.handler
            handler.post(FlushCompletion(callback, 15))
        }
        (target as MediaCodec).start()
    }

    override fun queueInputBuffer(index: Int, size: Int, presentationTimeUs: Long, flags: Int) {
        (stream as BufferEnqueuer).queueInputBuffer(index, size, presentationTimeUs, flags)
    }

    /**
     * Returns a future for the current value. When that value is an ErrorWrapper, it returns
     * ImmediateFuture(null, 1) instead.
     */
    fun fetchData(): ListenableFuture {
        val value = (outStream as AtomicReference<*>).get()
        if (value is ErrorWrapper) {
            return ImmediateFuture(null, 1)
        }
        return Futures.immediateFuture(value)
    }

    /**
     * Opens the device at the path held in stream with baudRate, then swaps stream and outStream
     * to the port's streams.
     */
    @Throws(IOException::class)
    fun openPort() {
        val port = SerialPort(File(stream as String), baudRate)
        target = port
        outStream = port.outputStream
        stream = port.inputStream
        // connected is set only after SerialPort construction succeeds. stream must hold the device
        // path as a String on entry, and holds the port's input stream after.
        connected = true
    }

    override fun detachOutputSurface() {
        (target as MediaCodec).detachOutputSurface()
    }

    /**
     * Runs the task wrapped together with this adapter, synchronously on the caller's thread while
     * holding the callback lock, and throws any error the callback has recorded before it runs.
     */
    override fun runCodecTask(task: CodecTask) {
        val callback = outStream as CodecCallback
        val wrapped = CodecTask(this, task, 1)
        synchronized(callback.lock) {
            callback.maybeThrowException()
            wrapped.run()
        }
    }

    /**
     * The listener is wrapped so the forwarder can pass this adapter along with each rendered
     * frame.
     */
    override fun setOnFrameRenderedListener(listener: OnFrameRenderedListener, handler: Handler?) {
        (target as MediaCodec).setOnFrameRenderedListener(FrameRenderedForwarder(this, listener, 0), handler)
    }

    override fun releaseOutputBuffer(index: Int, renderTimestampNs: Long) {
        (target as MediaCodec).releaseOutputBuffer(index, renderTimestampNs)
    }

    /**
     * The TCP kind prints its host and port as TCP:host:port. Every other kind uses the default
     * Object string.
     */
    override fun toString(): String {
        when (kind) {
            4 -> {
                val config = helper as TcpConfig
                return "TCP:" + (config.host as String?) + ":" + config.port.toString()
            }
            else -> return super.toString()
        }
    }

    /**
     * Opens the TCP socket from the stored config, and does nothing if already connected.
     */
    fun connect() {
        if (connected) {
            return
        }
        try {
            // Both streams come from the new holder's socket, so read, write and disconnect can
            // then work the same way as for a serial port.
            val holder = (helper as TcpConfig).connect()
            target = holder
            outStream = (holder.socket as Socket).getOutputStream()
            stream = ((target as SocketHolder).socket as Socket).getInputStream()
            connected = true
        } catch (e: Exception) {
            // Any exception, not only an IOException, leaves the connection closed and is rethrown
            // as SerialException.
            connected = false
            throwConnectionError("Could not connect to device: ", e)
        }
    }

    override fun setVideoScalingMode(mode: Int) {
        (target as MediaCodec).setVideoScalingMode(mode)
    }

    /**
     * Replaces any earlier listener under the callback lock, and always returns true.
     */
    override fun registerOnBufferAvailableListener(listener: CodecListener): Boolean {
        val callback = outStream as CodecCallback
        synchronized(callback.lock) {
            callback.onBufferAvailableListener = listener
            return true
        }
    }

    /** Returns the bytes currently available, or null when there are none. */
    fun read(): ByteArray? {
        // A failure in availableBytes is thrown as SerialException before any read is attempted.
        val available = availableBytes()
        if (available > 0) {
            val buffer = ByteArray(available)
            try {
                val count = (stream as InputStream).read(buffer)
                // read may return fewer bytes than available reported, so the array is trimmed to
                // the count actually read.
                return buffer.copyOf(count)
            } catch (e: IOException) {
                throwConnectionError("Error reading from connection: ", e)
            }
        }
        return null
    }

    override fun getInputBuffer(index: Int): ByteBuffer? {
        return (target as MediaCodec).getInputBuffer(index)
    }

    /**
     * Holds the shared serial singleton and the helpers used by every kind.
     */
    companion object {
        @JvmField
        var instance: SerialConnection? = null

        /**
         * Starts an adapter of the codec kind. The callback thread is started and set as the
         * codec's callback before configure, because asynchronous MediaCodec needs the callback in
         * place before configure. The enqueuer is then started before codec.start.
         */
        @JvmStatic
        fun initialize(
            adapter: SerialConnection,
            format: MediaFormat?,
            surface: Surface?,
            crypto: MediaCrypto?,
            flags: Int
        ) {
            val callback = adapter.outStream as CodecCallback
            val codec = adapter.target as MediaCodec
            val thread = callback.callbackThread
            // A handler that is already set means initialize has run before, so a second call
            // fails here.
            Preconditions.checkState(callback.handler == null)
            thread.start()
            val handler = Handler(thread.looper)
            codec.setCallback(callback, handler)
            callback.handler = handler
            Trace.beginSection("configureCodec")
            codec.configure(format, surface, crypto, flags)
            Trace.endSection()
            (adapter.stream as BufferEnqueuer).start()
            Trace.beginSection("startCodec")
            codec.start()
            Trace.endSection()
            // On API 35 and above the codec is recorded in the loudness set when there is no
            // controller or the controller accepted it. The check fails if the codec was already
            // recorded.
            if (Build.VERSION.SDK_INT >= 35) {
                val loudnessHolder = adapter.helper as LoudnessCodecs?
                if (loudnessHolder != null) {
                    val controller = loudnessHolder.controller as LoudnessCodecController?
                    if (controller == null || controller.addMediaCodec(codec)) {
                        Preconditions.checkState((loudnessHolder.codecs as HashSet<MediaCodec>).add(codec))
                    }
                }
            }
            // Marks the adapter as started, so release knows to shut down the callback.
            adapter.baudRate = 1
        }

        /**
         * For example, (1, "Prefix:") gives "Prefix:Audio", (2, "Prefix:") gives "Prefix:Video",
         * and (7, "Prefix:") gives "Prefix:Unknown(7)".
         */
        @JvmStatic
        fun createThreadLabel(trackType: Int, prefix: String): String {
            val builder = StringBuilder(prefix)
            if (trackType == 1) {
                builder.append("Audio")
            } else if (trackType == 2) {
                builder.append("Video")
            } else {
                builder.append("Unknown(")
                builder.append(trackType)
                builder.append(")")
            }
            return builder.toString()
        }

        /**
         * Always throws a SerialException with the original as its cause. A null message gives an
         * empty prefix, and an exception without a message contributes its simple class name.
         */
        @JvmStatic
        fun throwConnectionError(message: String?, exception: Exception): Nothing {
            val prefix = message ?: ""
            val detail: String = exception.message ?: exception.javaClass.simpleName
            throw SerialException(StringUtil.concat(prefix, detail), exception);
        }

        /**
         * Lazily creates the shared serial connection under the class lock. It is not opened, and
         * it starts with the default device path and a baud rate of 115200.
         */
        @JvmStatic
        fun getInstance(): SerialConnection? {
            synchronized(SerialConnection::class.java) {
                if (instance == null) {
                    val connection = SerialConnection(0)
                    connection.stream = "/dev/ttyMT1"
                    connection.baudRate = Integer.parseInt("115200")
                    connection.connected = false
                    // The handler is bound to the main looper and keeps a reference to this
                    // connection.
                    connection.helper = MainThreadHandler(
                        connection, Looper.getMainLooper(), 2
                    )
                    connection.stream = "/dev/ttyMT1";
                    connection.baudRate = Integer.parseInt("115200");
                    instance = connection
                }
            }
            return instance
        }
    }
}
