package com.lordavex.icon_badge

import android.content.Context
import android.util.AttributeSet
import android.view.View

/**
 * Badge placeholder over the notification icon (id cartBadge). The unread state is shown by the
 * icon image itself, so this view draws nothing of its own.
 */
class IconBadgeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        View(context, attrs)
