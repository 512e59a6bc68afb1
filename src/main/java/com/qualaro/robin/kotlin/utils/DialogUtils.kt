package com.qualaro.robin.kotlin.utils

import android.app.Activity
import android.app.AlertDialog

object DialogUtils {

    /** Shows the message with one button; the button closes the dialog and runs onClick. */
    fun showAlertDialog(activity: Activity, message: String, button: String, onClick: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(button) { _, _ -> onClick() }
            .show()
    }
}
