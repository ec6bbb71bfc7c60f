// Stand-in for the obfuscated feature list i4.b0_2 that compat.AccessibilityCompat hands to RouteDiscoveryPreference.
package i4

class b0_2(features: Collection<String>) : ArrayList<String>(features)
