/*
 * Wraps a track Uri as the data type for artwork image requests.
 */
package com.dorvazo.daycore.util

import android.net.Uri

data class AudioArtwork(val trackUri: Uri)
