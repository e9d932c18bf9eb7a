/*
 * Declares a ViewModel subclass that adds no fields or methods of its own.
 */
package com.welnolix.perfectme.dialog.aicard

import androidx.lifecycle.ViewModel

class AiCardDialogVM : ViewModel()
