/*
 * Exposes the pro card count as LiveData that starts at 0 and follows AiProCardManager.countFlow
 * for the ViewModel's lifetime.
 */
package com.welnolix.perfectme.ai.aifunc.vm

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.welnolix.perfectme.ai.card.AiProCardManager
import com.welnolix.perfectme.mvvm.data.NonNullLiveData
import kotlinx.coroutines.launch

class ProCardVM : ViewModel() {
  private val countSource = NonNullLiveData(0)
  val count: LiveData<Int> = countSource

  init {
    // Mirror the card count flow into the LiveData
    viewModelScope.launch {
      AiProCardManager.countFlow.collect {
        countSource.value = it
      }
    }

    // Asks for the cards once per ViewModel instance, after the collector has been launched.
    AiProCardManager.fetchCards(null)
  }
}
