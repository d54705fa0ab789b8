/*
 * Glide local URI fetcher that opens a content URI read-only through the ContentResolver and hands
 * out its ParcelFileDescriptor; close releases that same descriptor.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.bumptech.glide.load.data.LocalUriFetcher;

import java.io.FileNotFoundException;
import java.io.IOException;

public class ContentUriSource extends LocalUriFetcher {

  public ContentUriSource(Context context, Uri contentUri) {
    super(context, contentUri);
  }

  @Override
  protected Object loadResource(Uri contentUri, ContentResolver resolver) throws FileNotFoundException {
    // Returns a ParcelFileDescriptor, which close casts back, so these two methods must stay
    // in step.
    return openDescriptor(contentUri, resolver);
  }

  @Override
  protected void close(Object source) throws IOException {
    closeDescriptor((ParcelFileDescriptor) source);
  }

  protected ParcelFileDescriptor openDescriptor(Uri contentUri, ContentResolver resolver) throws FileNotFoundException {
    // Throws FileNotFoundException when the provider cannot open the URI for reading; only the
    // ParcelFileDescriptor taken from the asset descriptor is returned and later closed.
    AssetFileDescriptor afd = resolver.openAssetFileDescriptor(contentUri, "r");
    return afd.getParcelFileDescriptor();
  }

  protected void closeDescriptor(ParcelFileDescriptor source) throws IOException {
    source.close();
  }

}
