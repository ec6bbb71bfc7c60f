// Stand-in for the library base class of app.bytes' origin holders (outside code): no members are used.
package base;

public abstract class OriginBase {
}
