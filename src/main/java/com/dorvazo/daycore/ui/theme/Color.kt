/*
 * Defines the app's fixed dark palette as opaque ARGB constants, which Theme.kt maps onto Material
 * colour roles.
 */
package com.dorvazo.daycore.ui.theme

import androidx.compose.ui.graphics.Color

// ── Base Tones ───────────────────────────────────────────────────────────────

val DaycoreBackground = Color(0xFF0F0F1A)
/**
 * Surface tones are the layer colours; only DaycoreSurface is mapped into the scheme.
 */
val DaycoreSurface = Color(0xFF1A1A29)
val DaycoreSurfaceLight = Color(0xFF242438)

// ── Accent / Brand ───────────────────────────────────────────────────────────

val DaycoreAccent = Color(0xFF7359D8)
val DaycoreAccentLight = Color(0xFF9980FF)

// ── Text Hierarchy ───────────────────────────────────────────────────────────

val DaycoreTextPrimary = Color.White
/**
 * Secondary and muted text have no scheme role, so they are only reachable by direct reference.
 */
val DaycoreTextSecondary = Color(0xFF999999)
val DaycoreTextMuted = Color(0xFF595959)

// ── Dividers ─────────────────────────────────────────────────────────────────

val DaycoreDivider = Color(0xFF262626)
