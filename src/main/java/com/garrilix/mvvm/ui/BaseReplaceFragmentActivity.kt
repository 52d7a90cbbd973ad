/*
 * Launches a single fragment in its own activity. intent stores the fragment's class name and its
 * argument bundle as extras. onCreate instantiates that class through the fragment factory, gives
 * it the bundle and places it in the content view. start builds such an intent from an existing
 * fragment's class and arguments, so the new activity makes a fresh instance.
 */
package com.garrilix.mvvm.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Hosts one fragment, named with its arguments in the intent.
 */
class BaseReplaceFragmentActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            val fragment = supportFragmentManager.fragmentFactory
                .instantiate(classLoader, intent.getStringExtra(EXTRA_FRAGMENT)!!)
            fragment.arguments = intent.getBundleExtra(EXTRA_ARGUMENTS)
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }

    companion object {
        private const val EXTRA_FRAGMENT = "fragment"
        private const val EXTRA_ARGUMENTS = "arguments"

        @JvmStatic
        fun intent(context: Context, fragment: Class<out Fragment>, arguments: Bundle?): Intent =
            Intent(context, BaseReplaceFragmentActivity::class.java)
                .putExtra(EXTRA_FRAGMENT, fragment.name)
                .putExtra(EXTRA_ARGUMENTS, arguments)

        /** With a launcher the result comes back to it. */
        @JvmStatic
        fun start(fragment: Fragment, activity: Activity?, launcher: ActivityResultLauncher<Intent>?) {
            // With no activity, nothing is launched.
            activity ?: return
            val intent = intent(activity, fragment.javaClass, fragment.arguments)
            if (launcher != null) launcher.launch(intent) else activity.startActivity(intent)
        }
    }
}
