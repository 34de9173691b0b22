/*
 * Receives the DrawerItem the user tapped in SharePopup, just before the popup closes.
 */
package ej.easyfone.easynote.popup;

import ej.easyfone.easynote.model.DrawerItem;

public interface ShareSelectListener {
    void onShareSelected(DrawerItem drawerItem);
}
