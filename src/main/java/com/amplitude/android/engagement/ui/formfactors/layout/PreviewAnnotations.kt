package com.amplitude.android.engagement.ui.formfactors.layout

import androidx.compose.ui.tooling.preview.Preview

// The preview annotations the layouts' previews carry, one per form factor.
@Preview(name = "Popover", showBackground = true)
annotation class PopoverPreview

@Preview(name = "Modal", showBackground = true)
annotation class ModalPreview
