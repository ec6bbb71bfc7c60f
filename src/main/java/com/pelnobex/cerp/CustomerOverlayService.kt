/*
 * Shows a floating window over other apps with the caller's phone number, then fills in the
 * customer's name fetched over a hub connection. show starts the service in the foreground with
 * the number as an extra. onStartCommand posts the required notification, then draws the overlay
 * only when RootDeviceGuard allows it and overlay permission is granted. showOverlay inflates the
 * view and hands the number to fetchCustomerInfo, which creates a HubClient, registers a
 * CustomerInfo handler and sends the number once connected. The view and the hub are kept in
 * fields so onDestroy can remove the window and stop the connection.
 */
package com.pelnobex.cerp

import compat.ChannelSetup
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import java.lang.reflect.Type
import hub.ConnectionState
import hub.HandlerEntry
import hubclient.AccessTokenHandler
import hubclient.ClientSession
import hubclient.Connection
import hubclient.HubClient
import hubclient.HubConfig
import hubclient.Negotiation
import hubclient.SingleArgumentHandler
import hubclient.StartFailure
import hubclient.SubjectOutcome
import hubclient.UserAgent
import rx.Action
import rx.CompletablePeek
import rx.CompletableSubject
import rx.CompletableThen
import rx.ConsumerSingleObserver
import rx.Functions
import rx.SingleFrom
import rx.SingleThen

class CustomerOverlayService : Service() {

    /**
     * Set in onCreate, before any onStartCommand uses it.
     */
    private lateinit var windowManager: WindowManager
    /**
     * Non-null while a window is attached; it stops a second overlay from being added and tells
     * onDestroy what to remove.
     */
    private var overlayView: View? = null
    /**
     * The most recent client created by fetchCustomerInfo, kept so onDestroy can stop it.
     */
    private var hub: HubClient? = null

    companion object {
        fun show(context: Context, phone: String?) {
            val intent = Intent(context, CustomerOverlayService::class.java).apply {
                putExtra("phone", phone)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationHelper.startForegroundCompat(context, intent)
            } else {
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        windowManager = getSystemService(WINDOW_SERVICE) as WindowManager
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // This is null when the extra is missing; the overlay then shows an empty number.
        val phone = intent?.getStringExtra("phone")
        // startForeground runs before the root guard and the overlay permission check, so the
        // foreground start made in show() is honoured even when nothing is drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ChannelSetup.prepare()
            val channel = NotificationHelper.createCallOverlayChannel()
            val nm = getSystemService(NotificationManager::class.java)
            nm.createNotificationChannel(channel)
            val notification = NotificationHelper.createOverlayNotificationBuilder(this)
                .setContentTitle("Call overlay active")
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .build()
            startForeground(1, notification)
        }
        if (RootDeviceGuard.isBlocked(this)) {
            stopSelf(startId)
            return START_NOT_STICKY
        }
        // Without overlay permission nothing is drawn, but the service stays in the foreground
        // until it is stopped, for example by CallReceiver on off-hook or idle.
        if (!Settings.canDrawOverlays(this)) return START_NOT_STICKY
        showOverlay(phone)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?) = null

    private fun showOverlay(phone: String?) {
        // A repeated ringing broadcast reaches here with the view already attached and is ignored,
        // so only one overlay and one hub fetch exist at a time.
        if (overlayView != null) return
        // This is a wrap-content window pinned to top centre. FLAG_NOT_FOCUSABLE leaves key input
        // with the app underneath. The type is TYPE_APPLICATION_OVERLAY from API 26 and TYPE_PHONE
        // below it.
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.TOP
        }

        overlayView = LayoutInflater.from(this)
            .inflate(ResourceIds.layout.overlay_customer, null)
        val tvName = overlayView!!.findViewById<TextView>(ResourceIds.id.tvName)
        val tvPhone = overlayView!!.findViewById<TextView>(ResourceIds.id.tvPhone)

        tvPhone.text = phone ?: ""
        // The name arrives on the hub's thread; the view is changed on the main thread.
        fetchCustomerInfo(phone) { name -> tvName.post { tvName.text = name } }

        // Attaching the view is what makes it visible; onDestroy undoes this through overlayView.
        windowManager.addView(overlayView, params)
    }

    /**
     * Registers a one-String "CustomerInfo" handler and starts the hub unless a start is already
     * under way. The phone number is sent once that start completes, and the handler stops the hub
     * after the first name; onDestroy stops it when no name came.
     */
    private fun fetchCustomerInfo(phone: String?, callback: (String) -> Unit) {
        val config = HubConfig()
        val hub = HubClient(config)
        this.hub = hub
        // Delivers the received name and then stops the hub connection
        val onCustomerInfo = { name: String ->
            callback(name)
            hub.stop(null)
        }
        // The handler is declared with a single String parameter type, matching onCustomerInfo.
        val handler = SingleArgumentHandler(onCustomerInfo)
        val types = arrayOf<Type>(String::class.java)

        // Registers the handler for the hub's "CustomerInfo" message
        val handlers = hub.handlers
        val handlersLock = handlers.lock
        val handlerMap = handlers.map
        try {
            handlersLock.lock()
            val invocationHandler = HandlerEntry(handler, types)
            // While the lock is held, the handler list for this name is replaced by a fresh copy
            // that holds the new entry, rather than being changed in place.
            if (!handlerMap.containsKey("CustomerInfo")) {
                handlerMap["CustomerInfo"] = ArrayList<Any?>()
            }
            val list = handlerMap["CustomerInfo"] as List<*>
            val updated = ArrayList<Any?>(list)
            updated.add(invocationHandler)
            handlerMap.remove("CustomerInfo")
            handlerMap["CustomerInfo"] = updated
        } finally {
            handlersLock.unlock()
        }
        val logger = hub.logger
        logger.debug("CustomerInfo", "Registering handler for client method: '{}'.")

        // Starts the connection, or reuses the start already in progress
        var startTask = CompletableSubject()
        val state = hub.state
        val stateLock = state.lock
        stateLock.lock()
        try {
            val current = state.state as ConnectionState
            val disconnected = ConnectionState.DISCONNECTED
            // Any state other than DISCONNECTED means a start was already made, so this call waits
            // on that session's task instead of starting again.
            if (current != disconnected) {
                logger.debug(current, "The connection is in the '{}' state. Waiting for in-progress start to complete or completing this start immediately.")
                startTask = state.findSession(false).startTask
            } else {
                // Moving to CONNECTING while holding the state lock keeps a concurrent caller from
                // beginning a second start.
                state.changeState(disconnected, ConnectionState.CONNECTING)
                val tokenReady = CompletableSubject()
                val headers = HashMap<String, String>()
                headers["User-Agent"] = UserAgent.value()
                val session = ClientSession(hub, hub)
                val sessionLock = state.lock
                sessionLock.lock()
                try {
                    state.session = session
                } finally {
                    sessionLock.unlock()
                }
                // Stored on the session so later callers that find the hub already
                // starting can wait on this same task.
                session.startTask = startTask
                val tokenProvider = hub.accessTokenProvider
                // Both outcomes of the token step are tied to tokenReady, which gates the
                // negotiation below.
                val onToken = AccessTokenHandler(headers, tokenReady)
                val onTokenError = SubjectOutcome(tokenReady)
                tokenProvider.subscribe(ConsumerSingleObserver(onToken, onTokenError))
                val negotiate = Negotiation(hub, headers)
                // Negotiation runs only once subscribed and after tokenReady completes. The
                // connection step follows it, and its success or failure settles startTask.
                val deferredNegotiate = SingleFrom(negotiate, SingleFrom.DEFER)
                val negotiateAfterToken = SingleThen(deferredNegotiate, tokenReady, SingleThen.DELAY_UNTIL)
                val connect = Connection(hub, headers, session)
                CompletableThen(negotiateAfterToken, connect, CompletableThen.FLAT_MAP)
                    .subscribe(SubjectOutcome(startTask), StartFailure(hub, session, startTask))
            }
        } finally {
            stateLock.unlock()
        }

        // Once connected, sends the phone number to the hub
        val sendPhone = Action {
            val args = arrayOf<Any?>(phone)
            val connection = hub.state
            connection.lock()
            try {
                // Sending is refused unless the state is CONNECTED at that moment; the thrown
                // error reaches the empty error callback below and is dropped.
                if (connection.state as ConnectionState != ConnectionState.CONNECTED) {
                    throw RuntimeException("The 'send' method cannot be called if the connection is not active.")
                }
                hub.send(args)
            } finally {
                connection.unlock()
            }
        }
        // sendPhone runs when startTask completes. If the start fails, the number is never sent
        // and the overlay shows only the number.
        CompletablePeek(startTask, Functions.EMPTY_CONSUMER, sendPhone).subscribe({ }, { })
    }

    override fun onDestroy() {
        // The window is removed only if one was added, and the hub is stopped whether or not a
        // name arrived. The handler also calls hub.stop after a name, so stop can run twice.
        overlayView?.let { windowManager.removeView(it) }
        overlayView = null
        hub?.stop(null)
        super.onDestroy()
    }
}
