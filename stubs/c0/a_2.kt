// Stand-in for the obfuscated mutex type c0.a_2 held by compat.OuterContinuation: a plain lock.
package c0

class a_2 : java.util.concurrent.locks.ReentrantLock()
