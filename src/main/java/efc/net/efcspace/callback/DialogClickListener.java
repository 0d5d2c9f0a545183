package efc.net.efcspace.callback;

/**
 * Callback for a two-button dialog, one method per button.
 */
public interface DialogClickListener {
    void clickLeft() ;
    void clickRight() ;
}
