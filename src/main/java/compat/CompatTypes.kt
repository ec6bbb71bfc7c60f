package compat

import coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Polls a channel for up to timeoutMs; suspends through the continuation. */
interface ChannelPoller {
  fun poll(timeoutMs: Long, continuation: Continuation<Any?>): Any?
}

/** Runs a handler after a delay, retrying by attempt. */
interface DelayedRunner {
  fun run(tag: String?, attempt: Int, delayMs: Long, config: RunConfig?, handler: RunHandler?, continuation: Continuation<Any?>): Any?
}

/** The suspending steps of a sync pass; each returns its result or the suspension marker. */
interface SyncProcessor {
  fun processEntries(entry: SyncEntry?, continuation: Continuation<Any?>): Any?

  fun processItems(item: SyncItem?, continuation: Continuation<Any?>): Any?

  fun processList(key: String?, items: List<*>?, scope: CoroutineScope?, extra: Any?, continuation: Continuation<Any?>): Any?

  fun processNamed(item: NamedItem?, continuation: Continuation<Any?>): Any?

  fun processRequest(request: SyncRequest?, continuation: Continuation<Any?>): Any?

  fun processState(state: SyncState?, continuation: Continuation<Any?>): Any?
}

/** Loads the state for a key. */
interface StateLoader {
  fun load(key: Any?, continuation: Continuation<Any?>): Any?
}

/** A store read by key. */
interface KeyedStore {
  fun load(key: String): Any?
}

/** Takes a new state value. */
interface StateController {
  fun update(value: Any?): Any?
}

class SyncEntry

class SyncItem

class NamedItem

class SyncRequest

class SyncState

class RunConfig

class RunHandler

/** A listener of a camera capture session's state. */
interface SessionListener

/** A capture callback of a session. */
interface CaptureCallback

class SessionConfig

class OutputConfig

class CaptureConfig

/** The framework's session state callback under compat's name. */
abstract class CaptureSessionStateCallback : android.hardware.camera2.CameraCaptureSession.StateCallback()
