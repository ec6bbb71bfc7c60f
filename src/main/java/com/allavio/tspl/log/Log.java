package com.allavio.tspl.log;

/**
 * The SDK's log, under the tag "prt" (Constants.TAG): com.allavio.esc.log.Log.
 */
public class Log extends com.allavio.esc.log.Log {
}
