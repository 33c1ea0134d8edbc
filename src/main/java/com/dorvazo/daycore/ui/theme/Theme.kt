/*
 * Wraps composable content in MaterialTheme with one fixed dark colour scheme built from the
 * palette constants, so there is no light variant or dynamic colour.
 */
package com.dorvazo.daycore.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Roles not listed keep darkColorScheme's defaults.
 */
private val DaycoreColorScheme = darkColorScheme(
    primary = DaycoreAccent,
    onPrimary = DaycoreTextPrimary,
    secondary = DaycoreAccentLight,
    background = DaycoreBackground,
    onBackground = DaycoreTextPrimary,
    surface = DaycoreSurface,
    onSurface = DaycoreTextPrimary,
    outline = DaycoreDivider,
)

@Composable
fun DaycoreTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = DaycoreColorScheme,
        content = content
    )
}
