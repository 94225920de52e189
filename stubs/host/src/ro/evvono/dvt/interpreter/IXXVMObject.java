// Stand-in for the host IDE's class ro.evvono.dvt.interpreter.IXXVMObject.
package ro.evvono.dvt.interpreter;

public interface IXXVMObject {
}
