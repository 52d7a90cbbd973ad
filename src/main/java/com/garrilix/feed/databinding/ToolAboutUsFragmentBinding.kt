/*
 * Binding for tool_about_us_fragment. Setting vm schedules executeBindings, which shows the view
 * model's version name and slogan and registers both LiveData so later changes rebind. The three
 * rows forward their clicks to click. inflate goes through DataBindingUtil, which asks
 * DataBinderMapperImpl for this layout and so constructs this class.
 */
package com.garrilix.feed.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingComponent
import androidx.databinding.DataBindingUtil
import androidx.databinding.HandWrittenBinding
import com.garrilix.feed.R
import com.garrilix.feed.ui.fragment.ToolAboutUsFragment
import com.garrilix.feed.viewmodel.ToolAboutUsViewModel
import com.hjq.bar.TitleBar

/** Binding of tool_about_us_fragment, written by hand. */
class ToolAboutUsFragmentBinding(component: DataBindingComponent?, root: View) :
    HandWrittenBinding(component, root, 2) {

    class IncludeTitle(root: View) {
        val titleBar: TitleBar = root.findViewById(R.id.title_bar)
    }

    val includeTitle = IncludeTitle(root.findViewById(R.id.include_title))
    private val tvVersion: TextView = root.findViewById(R.id.tv_version)
    private val tvSlogan: TextView = root.findViewById(R.id.tv_slogan)

    var vm: ToolAboutUsViewModel? = null
        set(value) {
            field = value
            invalidateAll()
        }

    var click: ToolAboutUsFragment.ProxyClick? = null

    init {
        // The handlers read click when tapped, so the rows do nothing until click is set.
        root.findViewById<View>(R.id.row_privacy).setOnClickListener { click?.showWithdrawPrivacyDialog() }
        root.findViewById<View>(R.id.row_user_agreement).setOnClickListener { click?.openUserAgreement() }
        root.findViewById<View>(R.id.row_third_party_sdk).setOnClickListener { click?.openThirdPartySdkList() }
    }

    override fun executeBindings() {
        // Slots 0 and 1 fit the localFieldCount of 2; a null vm drops both registrations and
        // leaves both texts empty.
        updateLiveDataRegistration(0, vm?.versionName)
        updateLiveDataRegistration(1, vm?.slogan)
        tvVersion.text = vm?.versionName?.value
        tvSlogan.text = vm?.slogan?.value
    }

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ToolAboutUsFragmentBinding =
            DataBindingUtil.inflate(inflater, R.layout.tool_about_us_fragment, parent, attachToParent)
    }
}
