package com.garrilix.common.event

/** Posted when a dialog or an ad that was asked for a result closes. */
class DialogResultEvent(val resultCode: Int)
