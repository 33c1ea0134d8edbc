/*
 * Lets Coil load an AudioArtwork request by opening the track with MediaMetadataRetriever and
 * taking its embedded picture bytes. The bytes go into an okio Buffer and are returned as an image
 * source for Coil to decode. The Factory is what the application registers, and Coil uses it to
 * create one fetcher per request.
 */
package com.dorvazo.daycore.util

import android.media.MediaMetadataRetriever
import coil.ImageLoader
import coil.decode.DataSource
import coil.decode.ImageSource
import coil.fetch.FetchResult
import coil.fetch.Fetcher
import coil.fetch.SourceResult
import coil.request.Options
import okio.Buffer

/** Hands the track's embedded picture to Coil; a file without one fails, showing the fallback. */
class AudioArtworkFetcher(private val data: AudioArtwork, private val options: Options) : Fetcher {
    override suspend fun fetch(): FetchResult {
        // use closes the retriever even if setDataSource throws for a URI that cannot be opened.
        val picture = MediaMetadataRetriever().use {
            it.setDataSource(options.context, data.trackUri)
            it.embeddedPicture
        }
        checkNotNull(picture) { "No embedded picture in ${data.trackUri}" }
        // A null MIME type leaves Coil to detect the image format from the bytes themselves.
        return SourceResult(
            source = ImageSource(Buffer().write(picture), options.context),
            mimeType = null,
            dataSource = DataSource.DISK
        )
    }

    class Factory : Fetcher.Factory<AudioArtwork> {
        override fun create(data: AudioArtwork, options: Options, imageLoader: ImageLoader): Fetcher =
            AudioArtworkFetcher(data, options)
    }
}
