/*
 * Gives Coil a cache key per track, derived only from the Uri and ignoring options.
 */
package com.dorvazo.daycore.util

import coil.key.Keyer
import coil.request.Options

class AudioArtworkKeyer : Keyer<AudioArtwork> {
    override fun key(data: AudioArtwork, options: Options): String = "audio-art:${data.trackUri}"
}
