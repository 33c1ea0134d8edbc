/*
 * Supplies the app-wide Coil image loader, registering the artwork keyer and fetcher so that any
 * image request whose model is an AudioArtwork reads the track file's embedded picture.
 */
package com.dorvazo.daycore

import android.app.Application
import coil.ImageLoader
import coil.ImageLoaderFactory
import com.dorvazo.daycore.util.AudioArtworkFetcher
import com.dorvazo.daycore.util.AudioArtworkKeyer

/** Gives Coil the keyer and fetcher for [com.dorvazo.daycore.util.AudioArtwork]. */
class DaycoreApplication : Application(), ImageLoaderFactory {
    override fun newImageLoader(): ImageLoader = ImageLoader.Builder(this)
        .components {
            add(AudioArtworkKeyer())
            add(AudioArtworkFetcher.Factory())
        }
        .build()
}
