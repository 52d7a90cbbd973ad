/*
 * Holds the about page's version name and slogan as observable values; nothing in this class sets
 * them.
 */
package com.garrilix.feed.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ToolAboutUsViewModel : ViewModel() {
    val versionName = MutableLiveData<String>()
    val slogan = MutableLiveData<String>()
}
