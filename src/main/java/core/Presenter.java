/*
 * Empty interface: it declares no methods, so any class may implement it.
 */
package core;

public interface Presenter {
}
