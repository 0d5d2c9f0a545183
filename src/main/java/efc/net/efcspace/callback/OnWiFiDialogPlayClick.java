/*
 * A single no-argument callback for choosing to play without Wi-Fi.
 */
package efc.net.efcspace.callback;

public interface OnWiFiDialogPlayClick {
    void onClickPlayWithoutWifi() ;
}
