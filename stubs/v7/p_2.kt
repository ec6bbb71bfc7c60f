// Stand-in for the obfuscated two-argument function type v7.p_2 that compat's coroutines implement.
package v7

interface p_2 {
  fun invoke(first: Any?, second: Any?): Any?
}
