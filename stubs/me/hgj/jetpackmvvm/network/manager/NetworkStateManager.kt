// Stub of JetpackMvvm, which no registry serves: the network state that the app's connectivity
// receiver posts, observed by fragments.
package me.hgj.jetpackmvvm.network.manager

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class NetState(val isSuccess: Boolean = true)

class NetStateLiveData : MutableLiveData<NetState>() {
    /**
     * New observers get the last state, unlike the library's event LiveData.
     */
    fun observeInFragment(fragment: Fragment, observer: Observer<NetState>) {
        observe(fragment, observer)
    }
}

class NetworkStateManager private constructor() {
    val mNetworkStateCallback = NetStateLiveData()

    companion object {
        val instance: NetworkStateManager by lazy { NetworkStateManager() }
    }
}
