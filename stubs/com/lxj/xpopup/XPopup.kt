// Stub of the XPopup library, which no registry serves: builds a popup and sets how it closes.
package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.core.BasePopupView

class XPopup {
    class Builder(context: Context?) {
        private var touchOutside = true
        private var backPressed = true

        fun dismissOnTouchOutside(dismiss: Boolean) = apply { touchOutside = dismiss }

        fun dismissOnBackPressed(dismiss: Boolean) = apply { backPressed = dismiss }

        /**
         * Only two close settings reach the view; the library passes more.
         */
        fun asCustom(view: BasePopupView): BasePopupView {
            view.dismissOnTouchOutside = touchOutside
            view.dismissOnBackPressed = backPressed
            return view
        }
    }
}
