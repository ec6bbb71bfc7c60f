// Stand-in for the obfuscated location error codes that app.dispatch.MultiTaskHandler reports.
package location;

public enum ErrorCodes {
    locationServicesDisabled
}
