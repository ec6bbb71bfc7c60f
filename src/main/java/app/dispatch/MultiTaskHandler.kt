/*
 * Implements many unrelated callback interfaces in one class: each instance keeps one target
 * object and an int kind, and every method casts target to the type it needs before acting on it.
 * Because of this, a method works only on an instance built with a matching target, and a mismatch
 * fails with ClassCastException. The secondary constructors fix the pairing of target and kind,
 * and b, onError and y branch on kind. The larger paths are WebSocket start and close bookkeeping
 * under the transport lock, a retrying compare-and-set on a state flow, and a camera-list update
 * that rolls back on failure.
 */
package app.dispatch

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import app.cluster.ClusterMarkerItem
import camera.CameraIdentifier
import camera.CameraListListener
import camera.CameraPresenceProvider
import camera.Observer
import camera.RefreshTask
import collections.Iterables
import com.google.android.gms.location.LocationAvailability
import datastore.DataState
import datastore.FinalState
import datastore.ReadErrorState
import datastore.StoreState
import datastore.UnexpectedState
import datastore.UninitializedState
import display.MarkerClusterDisplay
import escpos.EscCommands
import escpos.PrinterCommands
import escpos.PrinterOutput
import eventstore.CriticalSection
import eventstore.CursorFunction
import eventstore.Metadata
import eventstore.SQLiteEventStore
import eventstore.TransportContextReader
import eventstore.Uploader
import flow.MutableStateFlow
import flow.NullSymbol
import flow.StateFlows
import futures.Completer
import futures.FutureCallback
import gms.ApiClient
import gms.BaseProxy
import gms.CallbackBinder
import gms.ListenerNotifier
import gms.OnSuccessListener
import gms.Parcels
import gms.RemoteCall
import gms.ServiceClient
import gms.ServiceProxy
import gms.ServiceRequest
import gms.Task
import gms.TaskCompletionSource
import gms.TaskHolder
import hubclient.CloseStep
import hubclient.WebSocketTransport
import java.io.IOException
import java.nio.charset.Charset
import java.util.ArrayDeque
import java.util.Objects
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.locks.ReentrantLock
import location.ErrorCodes
import location.LocationClient
import location.LocationServices
import map.InfoWindowClickListener
import media.MediaSource
import media.SampleStream
import menu.Menu
import menu.MenuHolder
import model.MapMarker
import okhttp3.WebSocket
import requests.Request
import requests.RequestOwner
import rx.SingleObserver
import support.CameraIdentifiers
import support.MainThread
import support.StringBuilders
import threads.NumberedThreadFactory
import transport.TransportContext

/**
 * Shared callback implementation; [kind] selects the behaviour and [target] holds the object it acts on.
 */
public class MultiTaskHandler(@JvmField public var target: Any?, @JvmField public val kind: Int) :
	RemoteCall, ListenerNotifier, FutureCallback, PrinterCommands, Observer, SampleStream, SingleObserver, OnSuccessListener, CriticalSection, CursorFunction, InfoWindowClickListener {

	/**
	 * The flag is not used; the instance starts with a null target and kind 8, for which b returns
	 * at once.
	 */
	public constructor(kind: Int, flag: Boolean) : this(null, kind)

	/**
	 * The client is not used; the request becomes the target that accept writes into the outgoing
	 * parcel.
	 */
	public constructor(client: ApiClient?, request: ServiceRequest?) : this(request, 11)

	/**
	 * The target comes from initialTarget. For example, kind 14 gets an empty ArrayDeque for the
	 * scope checks, and kind 9 gets a state flow starting at UninitializedState for updateState
	 * and currentState.
	 */
	public constructor(kind: Int) : this(initialTarget(kind), kind)

	/**
	 * The source is only checked for null and not kept. The holder becomes the target, so b falls
	 * into its else branch and completes the holder's task.
	 */
	public constructor(source: Task?, task: TaskHolder?) : this(task, 23) {
		Objects.requireNonNull(source)
	}

	/**
	 * The flag is wrapped in a new AtomicBoolean that becomes the target, with kind 10.
	 */
	public constructor(initial: Boolean) : this(AtomicBoolean(initial), 10)

	/**
	 * The menu is wrapped in a MenuHolder that becomes the target, with kind 13.
	 */
	public constructor(menu: Menu?) : this(MenuHolder(menu), 13)

	/**
	 * Forwards to the target whatever the kind, so the target must be a CompletableObserver.
	 */
	public override fun onSubscribe(upstream: rx.Disposable?) {
		(target as rx.CompletableObserver).onSubscribe(upstream)
	}

	/**
	 * Builds a parcel from the service proxy, writes a CallbackBinder wrapping the completion
	 * source, then writes the optional target request, and sends it with transaction code 2. The
	 * binder goes in before the request, and that write order fixes the parcel layout.
	 */
	public override fun accept(client: Any?, completionSource: Any?) {
		val gmsClient = client as ServiceClient
		val taskSource = completionSource as TaskCompletionSource
		val callback = CallbackBinder(0, taskSource)
		val service: BaseProxy = gmsClient.getService() as ServiceProxy
		val request = target as ServiceRequest
		val parcel: Parcel = service.obtainData()
		Parcels.CLASS_LOADER
		parcel.writeStrongBinder(callback)
		Parcels.writeOptionalParcelable(parcel, request)
		service.transact(2, parcel)
	}

	/**
	 * Drains the cursor into the target map: column 0 is the key, and columns 1 and 2 form a
	 * Metadata added to that key's set, which is created on first use. For example, rows (5,a,x),
	 * (5,b,y) and (7,a,x) give 5→{a/x, b/y} and 7→{a/x}. Existing entries are added to, not
	 * replaced, and the return value is always null.
	 */
	public override fun apply(value: Any?): Any? {
		val contexts = target as HashMap<Long, MutableSet<Metadata>>
		val cursor = value as Cursor
		SQLiteEventStore.PROTOBUF_ENCODING
		while (cursor.moveToNext()) {
			val id = cursor.getLong(0)
			var set = contexts[id]
			if (set == null) {
				set = HashSet()
				contexts[id] = set
			}
			set.add(Metadata(cursor.getString(1), cursor.getString(2)))
		}
		return null
	}

	/**
	 * Kind 8 ignores the result. Kind 15 hands the result to the Completer. Kind 20 completes the
	 * observer. Every other kind completes the task of the TaskHolder's completion source.
	 */
	public override fun b(result: Any?) {
		when (kind) {
			8 -> return
			15 -> {
				val future = target as Completer
				// If setting the value throws, that throwable becomes the future's failure, so it
				// does not reach the caller.
				try {
					future.set(result)
				} catch (error: Throwable) {
					future.setException(error)
				}
				return
			}
			20 -> {
				(target as rx.CompletableObserver).onComplete()
				return
			}
			else -> {
				((target as TaskHolder).source as TaskCompletionSource).task.complete()
				return
			}
		}
	}

	/**
	 * The loader's own error is raised first; only if that returns is the stored pendingError
	 * thrown.
	 */
	public override fun maybeThrowError() {
		val source = target as MediaSource
		source.loader.maybeThrowError()
		val error = source.pendingError
		if (error != null) {
			throw error
		}
	}

	/**
	 * The error may be null; it is only used as the cause of the RuntimeException that fails
	 * started.
	 */
	public fun failStartIfPending(error: Exception?) {
		val transport = target as WebSocketTransport
		val lock = transport.lock as ReentrantLock
		lock.lock()
		try {
			// started fails only if it has not completed yet, so a start that already succeeded keeps
			// its result.
			if (!(transport.started as rx.CompletableSubject).hasComplete()) {
				(transport.started as rx.CompletableSubject)
					.onError(RuntimeException("There was an error starting the WebSocket transport.", error))
			}
		} finally {
			lock.unlock()
		}
	}

	public fun currentState(): StoreState {
		return (target as MutableStateFlow).value as StoreState
	}

	/**
	 * Nothing is done for a retained request.
	 */
	public fun releaseRequest(request: Request) {
		if (!request.retained) {
			val owner = target as RequestOwner
			// The list is changed only while holding its own monitor; retained requests are left
			// in it.
			synchronized(owner.requests as ArrayList<Any?>) {
				(owner.requests as ArrayList<Any?>).remove(request)
			}
		}
	}

	/**
	 * The started flag is read under the lock, and the lock is released before logging and calling
	 * the close handler, so the handler runs without holding it.
	 */
	public fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
		val transport = target as WebSocketTransport
		val lock = transport.lock as ReentrantLock
		lock.lock()
		val startCompleted = try {
			(transport.started as rx.CompletableSubject).hasComplete()
		} finally {
			lock.unlock()
		}
		(transport.logger as log.Logger).info("WebSocket closing with status code '{}' and reason '{}'.", code, reason)
		// The close handler is told only if start had completed. Code 1000, the WebSocket
		// protocol's normal-closure status, gives it a null reason; any other code passes the
		// reason string.
		if (startCompleted) {
			val closeHandler = (transport.closeStep as CloseStep).transport.closeHandler as hubclient.CloseHandler?
			if (closeHandler != null) {
				if (code != 1000) {
					closeHandler.onClosed(reason)
				} else {
					closeHandler.onClosed(null)
				}
			}
		}
		try {
			lock.lock()
			(transport.closed as rx.CompletableSubject).onComplete()
		} finally {
			lock.unlock()
		}
		// Completing closed first and then failing a pending start means neither waiter blocks once the
		// socket closes.
		failStartIfPending(null)
		// After the bookkeeping, the socket itself is closed with status 1000 and an empty reason.
		webSocket.close(1000, "")
	}

	/**
	 * Logs first, then under the lock fails closed with the wrapped error and reads whether start
	 * had completed.
	 */
	public fun onFailure(error: Exception) {
		val transport = target as WebSocketTransport
		val lock = transport.lock as ReentrantLock
		(transport.logger as log.Logger).error("WebSocket closed from an error.", error)
		val startCompleted = try {
			lock.lock()
			// closed gets this error only if it has not completed yet, so a finished result is never
			// replaced.
			if (!(transport.closed as rx.CompletableSubject).hasComplete()) {
				(transport.closed as rx.CompletableSubject).onError(RuntimeException(error))
			}
			(transport.started as rx.CompletableSubject).hasComplete()
		} finally {
			lock.unlock()
		}
		// As in onClosing, the handler runs outside the lock and only after a completed start, and
		// it receives the exception message, which may be null.
		if (startCompleted) {
			val state = transport.closeStep as CloseStep
			val message = error.message
			val closeHandler = state.transport.closeHandler as hubclient.CloseHandler?
			if (closeHandler != null) {
				closeHandler.onClosed(message)
			}
		}
		// A still-pending start fails with this error as its cause.
		failStartIfPending(error)
	}

	/**
	 * Puts the id, both option bundles and the optional item list into one Bundle and sends it as
	 * message type 3. Any list that is not already an ArrayList is copied into one, because
	 * putParcelableArrayList accepts only that type.
	 */
	@Throws(RemoteException::class)
	public fun sendLoadChildren(mediaId: String?, items: List<*>?, options: Bundle?, notifyOptions: Bundle?) {
		val data = Bundle()
		data.putString("data_media_item_id", mediaId)
		data.putBundle("data_options", options)
		data.putBundle("data_notify_children_changed_options", notifyOptions)
		if (items != null) {
			data.putParcelableArrayList("data_media_item_list",
				if (items is ArrayList<*>) items as ArrayList<Parcelable> else ArrayList(items as List<Parcelable>))
		}
		sendRequest(3, data)
	}

	@Throws(RemoteException::class)
	public fun sendRequest(what: Int, data: Bundle?) {
		val message = Message.obtain()
		message.what = what
		message.arg1 = 2
		message.setData(data)
		(target as Messenger).send(message)
	}

	public override fun notifyListener(value: Any?) {
		val holder = value as LocationClient
		val availability = target as LocationAvailability
		// Holding the client's monitor, an error listener is called only when the status is at
		// least 1000, location services are off and a listener is set.
		synchronized(holder) {
			if (availability.locationStatus >= 1000 && !LocationServices.isEnabled(holder.context)) {
				val listener = holder.callbacks.errorListener
				if (listener != null) {
					listener.onError(ErrorCodes.locationServicesDisabled)
				}
			}
		}
	}

	/**
	 * Lock-free update: re-read the state and retry until flow.compareAndSet swaps it, so a concurrent writer
	 * is never overwritten with a stale decision.
	 */
	public fun updateState(newState: StoreState) {
		val flow = target as MutableStateFlow
		var current: Any?
		var updated: Any?
		do {
			current = flow.value
			// For ReadErrorState or UninitializedState, newState always wins. For DataState, it
			// wins only with a higher version: with current 3, new 4 replaces it, while new 3
			// keeps the current value, and the swap then writes the same value back. A FinalState
			// is kept, an UnexpectedState throws IllegalStateException, and any other type throws
			// CodedException.
			updated = current as StoreState?
			if (updated !is ReadErrorState && updated != UninitializedState.INSTANCE) {
				if (updated !is DataState) {
					if (updated !is FinalState) {
						if (updated is UnexpectedState) {
							throw IllegalStateException("This is a bug in DataStore. Please file a bug at: https://issuetracker.google.com/issues/new?component=907884&template=1466542")
						}
						throw support.CodedException(11, 0.toByte())
					}
				} else if (newState.version > updated.version) {
					updated = newState
				}
			} else {
				updated = newState
			}
			// The flow stores null as a marker symbol
			val nullSymbol = NullSymbol.NULL
			if (current == null) {
				current = nullSymbol
			}
			if (updated == null) {
				updated = nullSymbol
			}
		} while (!flow.compareAndSet(current, updated))
	}

	@Throws(IOException::class)
	public fun checkCompleted() {
		// Throws when scopes are still open; the message gives the stack size and the scope at the
		// head.
		val scopes = target as ArrayDeque<*>
		if (!scopes.isEmpty()) {
			val message = "data item not completed, stackSize: " + scopes.size + " scope: " + currentScope()
			throw IOException(message)
		}
	}

	@Throws(IOException::class)
	public fun checkScope(expected: Long) {
		var actual = currentScope()
		if (actual != expected) {
			if (actual != -1L) {
				if (actual != -2L) {
					return
				}
				actual = -2L
			}
			val message = StringBuilders.of("expected non-string scope or scope ", expected, " but found ").append(actual).toString()
			throw IOException(message)
		}
	}

	/**
	 * The command string is encoded with the platform default charset, and its byte length is
	 * written before the bytes; reset and cut do the same with their commands.
	 */
	public override fun initialize() {
		val sink = target as PrinterOutput
		val bytes = EscCommands.INIT.toByteArray(Charset.defaultCharset())
		sink.write(bytes.size, bytes)
	}

	/**
	 * Kind 12 logs the error and may schedule a camera refresh on the main thread instead of
	 * propagating it. Every other kind forwards the error to the target observer.
	 */
	public override fun onError(error: Throwable) {
		when (kind) {
			12 -> {
				val provider = target as CameraPresenceProvider
				// The refresh runs only while provider.monitoring is set, and only when a handler exists.
				if (provider.monitoring.get()) {
					support.TaggedLog.e("CameraPresencePrvdr",
						"Error from source camera presence observable. Triggering refresh.", error)
					val handler = provider.refresher
					if (handler != null) {
						MainThread.post(RefreshTask(handler, 17))
					}
				}
				return
			}
			else -> {
				(target as rx.CompletableObserver).onError(error)
				return
			}
		}
	}

	public override fun onInfoWindowClick(marker: MapMarker) {
		// The cluster item is found by looking up the clicked marker in the renderer's marker
		// cache.
		val renderer = target as MarkerClusterDisplay
		if (renderer.itemInfoWindowListener != null) {
			renderer.itemInfoWindowListener!!.onClusterItemInfoWindowClick(renderer.markerCache.itemsByMarker.get(marker) as ClusterMarkerItem)
		}
	}

	/**
	 * Does nothing unless monitoring is on and factory, repository and validator are all set. The
	 * incoming identifiers are reduced to their ids, and null becomes an empty list.
	 */
	public override fun onNewData(value: Any?) {
		val identifiers = value as List<*>?
		val provider = target as CameraPresenceProvider
		if (provider.monitoring.get()) {
			val factory = provider.factory
			if (factory != null) {
				val repository = provider.repository
				if (repository != null) {
					val validator = provider.validator
					if (validator != null) {
						val cameraIds: List<*>
						if (identifiers != null) {
							val ids = ArrayList<Any?>(Iterables.collectionSizeOrDefault(identifiers))
							cameraIds = ids
							for (identifier in identifiers) {
								ids.add((identifier as CameraIdentifier).id)
							}
						} else {
							cameraIds = emptyList<Any?>()
						}
						// Pre-check before changing anything: the cameras the factory would keep,
						// or none if it is closed, are compared with the current ones. If some
						// would be removed and the validator rejects that removal, the update
						// stops. An exception here is only logged, and the full update still runs.
						try {
							val current = provider.cameras
							val available: Iterable<*>
							if (factory.closed.get()) {
								available = emptyList<Any?>()
							} else {
								available = factory.getAvailableCameraIds(cameraIds).toList()
							}
							val availableCameras = ArrayList<Any?>(Iterables.collectionSizeOrDefault(available))
							for (id in available) {
								availableCameras.add(CameraIdentifiers.create(id as String, null, null))
							}
							val removed = (current as Iterable<*>).toSet() - availableCameras.toSet()
							if (!removed.isEmpty() && validator.rejectsRemoval(repository.cameras, removed)) {
								support.TaggedLog.w("CameraPresencePrvdr", "Camera removal update invalid. Aborting.")
								return
							}
						} catch (error: Exception) {
							support.TaggedLog.w("CameraPresencePrvdr",
								"Failed to interrogate camera factory. Falling back to full update.", error)
						}
						// If the factory update throws, the method returns without touching the
						// provider's cameras or listeners.
						try {
							factory.update(cameraIds)
						} catch (error: Exception) {
							support.TaggedLog.w("CameraPresencePrvdr",
								"CameraFactory failed to update. The camera list may be stale until the next update.",
								error)
							return
						}
						val factoryIds = factory.cameraIds
						val updatedCameras = ArrayList<Any?>(Iterables.collectionSizeOrDefault(factoryIds))
						for (id in factoryIds) {
							updatedCameras.add(CameraIdentifiers.create(id as String, null, null))
						}
						// The rest runs only when the list differs; otherwise the listeners, the
						// repository and provider.cameras stay untouched.
						if (updatedCameras != provider.cameras) {
							val previousCameras = (provider.cameras as Iterable<*>).toList()
							if (updatedCameras != previousCameras) {
								// Pending retries are cancelled under provider.lock because another
								// thread may also read or clear provider.pendingRetry.
								synchronized(provider.lock) {
									if (provider.pendingRetry != null) {
										support.TaggedLog.d("CameraPresencePrvdr",
											"Camera list updated. Cancelling any pending retries.")
										provider.pendingRetry!!.cancel(false)
										provider.pendingRetry = null
									}
								}
								// Set differences drive the per-camera callbacks. For example,
								// previous [A, B] and updated [B, C] give added {C} and removed
								// {A}.
								val previousSet = previousCameras.toSet()
								val updatedSet = updatedCameras.toSet()
								val added = updatedSet - previousSet
								val removed = previousSet - updatedSet
								val updatedListeners = ArrayList<Any?>()
								val updatedIds = ArrayList<Any?>(Iterables.collectionSizeOrDefault(updatedCameras))
								for (camera in updatedCameras) {
									updatedIds.add((camera as CameraIdentifier).id)
								}
								// The order is removal callbacks, then the repository, then each
								// listener, with every updated party recorded, then
								// provider.cameras, then addition callbacks and onCamerasChanged.
								try {
									for (camera in removed) {
										provider.onCameraRemoved((camera as CameraIdentifier).id)
									}
									val cameraRepository = provider.repository
									if (cameraRepository != null) {
										support.TaggedLog.d("CameraPresencePrvdr", "Updating CameraRepository...")
										cameraRepository.update(updatedIds)
										updatedListeners.add(cameraRepository)
										support.TaggedLog.d("CameraPresencePrvdr", "CameraRepository updated successfully.")
									}
									if (!provider.listeners.isEmpty()) {
										support.TaggedLog.d("CameraPresencePrvdr",
											"Updating " + provider.listeners.size + " dependent listeners...")
										for (listener in provider.listeners) {
											listener.onCamerasUpdated(updatedIds)
											updatedListeners.add(listener)
										}
									}
									// provider.cameras changes only after every listener accepted the
									// new ids, so it still holds the old list after a failure.
									provider.cameras = updatedCameras
									for (camera in added) {
										provider.onCameraAdded((camera as CameraIdentifier).id)
									}
									provider.onCamerasChanged(added, removed)
								} catch (error: Exception) {
									support.TaggedLog.e("CameraPresencePrvdr",
										"A core module failed to update. Rolling back changes.", error)
									val previousIds = ArrayList<Any?>(Iterables.collectionSizeOrDefault(previousCameras))
									for (camera in previousCameras) {
										previousIds.add((camera as CameraIdentifier).id)
									}
									// Roll back the listeners in reverse order of their update
									val iterator = updatedListeners.asReversed().iterator()
									while (true) {
										if (!iterator.hasNext()) {
											break
										}
										val listener = iterator.next() as CameraListListener
										try {
											listener.onCamerasUpdated(previousIds)
										} catch (rollbackError: Exception) {
											support.TaggedLog.e("CameraPresencePrvdr", "Failed to rollback listener: " + listener, rollbackError)
										}
									}
									// The per-camera callbacks are inverted: in the example, A is
									// re-added and C is removed.
									for (camera in removed) {
										provider.onCameraAdded((camera as CameraIdentifier).id)
									}
									for (camera in added) {
										provider.onCameraRemoved((camera as CameraIdentifier).id)
									}
									return
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * An empty stack reports 0; otherwise the head of the deque is the current scope.
	 */
	public fun currentScope(): Long {
		val scopes = target as ArrayDeque<*>
		if (scopes.isEmpty()) {
			return 0L
		}
		return scopes.peek() as Long
	}

	public override fun reset() {
		val sink = target as PrinterOutput
		val bytes = EscCommands.RESET.toByteArray(Charset.defaultCharset())
		sink.write(bytes.size, bytes)
	}

	public override fun cut() {
		val sink = target as PrinterOutput
		val bytes = EscCommands.CUT.toByteArray(Charset.defaultCharset())
		sink.write(bytes.size, bytes)
	}

	/**
	 * Inside one transaction, the query reads each transport context that has at least one event,
	 * and the transaction ends before any scheduling. If the query throws, the transaction ends
	 * without being marked successful, the exception propagates and nothing is scheduled.
	 */
	public override fun execute(): Any? {
		val uploader = target as Uploader
		val database: SQLiteDatabase = (uploader.eventStore as SQLiteEventStore).db
		database.beginTransaction()
		val contexts = try {
			val result = SQLiteEventStore.tryWithCursor(database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
				arrayOf<String>()), TransportContextReader.INSTANCE) as List<*>
			database.setTransactionSuccessful()
			result
		} finally {
			database.endTransaction()
		}
		// Each context found is scheduled with the arguments 1 and false.
		for (context in contexts) {
			uploader.workScheduler.schedule(context as TransportContext, 1, false)
		}
		return null
	}

	/**
	 * Kind 8 closes the target and ignores the error; every other kind fails the target Completer
	 * with it.
	 */
	public override fun y(error: Throwable) {
		when (kind) {
			8 -> {
				(target as AutoCloseable).close()
				return
			}
			else -> {
				(target as Completer).setException(error)
				return
			}
		}
	}

	public companion object {
		@JvmField
		public var instance: MultiTaskHandler? = null

		/**
		 * Kinds 1, 4, 9 and 14 get fixed starting targets. Any other kind gets a new cached thread
		 * pool built with NumberedThreadFactory(3), so each such construction creates its own
		 * pool.
		 */
		private fun initialTarget(kind: Int): Any {
			return when (kind) {
				1 -> emptySet<Any?>()
				4 -> Any()
				9 -> StateFlows.mutableStateFlow(UninitializedState.INSTANCE)
				14 -> ArrayDeque<Any?>(16)
				else -> Executors.newCachedThreadPool(NumberedThreadFactory(3))
			}
		}
	}
}
