package efc.net.efcspace.callback;

/**
 * A single callback with no arguments, for when there are no items.
 */
public interface NoneItemListener {
     void noneItemToDo() ;
}
