// Stand-in for material-dialogs 0.9.x (com.afollestad.materialdialogs.DialogAction): the button a callback is for.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE,
    NEGATIVE
}
