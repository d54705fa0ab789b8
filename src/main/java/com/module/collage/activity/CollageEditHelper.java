/*
 * Static helpers shared by the collage and template editors; they keep no state, so everything
 * comes in as parameters. reapplyFilters builds a filter chain and runs it over each source bitmap
 * off the calling thread, then posts the results to the collage controller on the main thread.
 * saveCollageBitmap encodes a bitmap with EXIF width, height, time and software tags and writes it
 * to a caller stream or a new media file. Only a new file is registered and turned into a
 * MediaBean, which showShareDialog then takes to the share dialog and share screen. confirmExit
 * asks before finishing and returns the photo list as the activity result.
 */
package com.module.collage.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import camera.photo.beauty.editor.R;

import com.library.exif.ExifTag;
import com.library.exif.ExifWriter;
import com.library.gpuimage.GPUImage;
import com.library.gpuimage.GPUImageFilter;
import com.library.gpuimage.GPUImageFilterGroupOptimize;
import com.library.utils.StorageUtils;
import com.library.utils.ThreadUtils;
import com.module.edit.bean.MediaBean;
import com.module.share.controller.IntentFrom;
import com.module.share.controller.ShareActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import unnamed.AdjustFilter;
import unnamed.CameraDeviceHelper;
import unnamed.CollageController;
import unnamed.ConfirmDialog;
import unnamed.ShareDialog;

/**
 * What the template editor and the free collage share: their photos under the filters, the exit
 * question, the saved picture and the share screen after it.
 */
public class CollageEditHelper {

    /**
     * The global filter, the adjustments and each photo's own filter (itemFilters) over the
     * unfiltered bitmaps, on the serial worker; the cells get the results.
     */
    public static void reapplyFilters(final GPUImage gpuImage, final List<Bitmap> bitmaps, final List<MediaBean> mediaBeans,
                                      final Map<MediaBean, GPUImageFilter> itemFilters, final GPUImageFilter currentFilter,
                                      final AdjustFilter adjustFilter, final View loadingView,
                                      final CollageController collageController) {
        // This view call happens on the calling thread before any work is queued, so the caller
        // must already be on the main thread.
        loadingView.setVisibility(View.VISIBLE);
        // The group and the result list are created inside each run, so separate calls never share
        // a list; only the filter objects passed in are shared between calls.
        ThreadUtils.executeSerial(new Runnable() {
            @Override
            public void run() {
                // The filters common to all photos go in first, in a fixed order: the global
                // filter, then the adjustments. A null filter is simply left out.
                GPUImageFilterGroupOptimize group = new GPUImageFilterGroupOptimize();
                if (currentFilter != null) {
                    group.addFilter(currentFilter);
                }
                if (adjustFilter != null) {
                    group.addFilter(adjustFilter);
                }
                int i = 0;
                final List<Bitmap> filtered = new ArrayList<>();
                // One group is reused for every photo. Each photo's own filter is added after the
                // global and adjust filters and then removed again, so it never carries over to
                // the next photo. For example, [global, adjust] becomes [global, adjust, item] for
                // one photo and goes back to [global, adjust] for the next.
                for (Bitmap bmp : bitmaps) {
                    // The index i ties each bitmap to its bean, so bitmaps and mediaBeans must
                    // have the same length and order.
                    GPUImageFilter filter = itemFilters.get(mediaBeans.get(i));
                    if (filter != null) {
                        group.addFilter(filter);
                    }

                    // With no filters at all, the untouched source bitmap is reused instead of
                    // being run through GPUImage.
                    if (group.getFilters().size() > 0) {
                        // Worked case: with currentFilter and adjustFilter both null, a photo that
                        // has its own filter gets a group of size 1 and is filtered. The next
                        // photo, with no filter of its own, sees size 0 and keeps its source
                        // bitmap.
                        filtered.add(gpuImage.getBitmapWithFilterApplied(bmp, group));
                    } else {
                        filtered.add(bitmaps.get(i));
                    }

                    if (filter != null) {
                        group.removeFilter(filter);
                    }

                    i++;
                }

                // The filtered list is complete before this post and the worker does not touch it
                // afterwards, so the main thread can take it as it is.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, and the spinner shown at the start is
                        // hidden here. The source bitmaps stay unfiltered, so the next call starts
                        // again from the originals.
                        collageController.setFilterBitmaps(filtered);
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /** The share dialog for the saved picture; the share screen once it goes. */
    public static void showShareDialog(final Activity activity, final MediaBean mediaBean, final IntentFrom from) {
        // saveCollageBitmap returns null when saving fails; in that case no dialog is shown and no
        // share screen opens.
        if (mediaBean == null) {
            return;
        }

        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.setup();
        shareDialog.show();
        // The listener is set right after show on the same thread, so it is in place before any
        // user dismissal can be handled.
        shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The share screen opens only after the dialog is dismissed, passing along the
                // entry source read from the intent.
                ShareActivity.Companion.startWithFinish(
                        activity,
                        mediaBean,
                        1,
                        from, true);
            }
        });

    }

    /** Asks before leaving; yes hands the photo list back to the caller and finishes. */
    public static void confirmExit(final Activity activity, final ArrayList<MediaBean> mediaBeans) {
        // The No button has a null action, so it only closes the dialog and leaves the activity
        // open.
        ConfirmDialog confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setTitle(R.string.dialog_title);
        confirmDialog.setMessage(R.string.camera_done_dialog_content);
        confirmDialog.setNegativeButton(R.string.dialog_btn_no, null);
        // The Yes action is a Kotlin Function1 whose argument is the clicked view; invoke casts it
        // and forwards it to onConfirm.
        confirmDialog.setPositiveButton(R.string.dialog_btn_yes, new Function1() {
            @Override
            public Object invoke(Object o) {
                return onConfirm((View) o);
            }

            public kotlin.Unit onConfirm(android.view.View view) {
                Intent intent = new Intent();
                // The current photo list is returned to the caller when the user confirms leaving.
                intent.putParcelableArrayListExtra("select_path_list", mediaBeans);
                // The result is set before finish so the starting activity receives RESULT_OK
                // together with the list.
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
                return null;
            }
        });
        confirmDialog.show();
    }

    /** The picture as a JPEG with EXIF, registered in the media store; null (and a toast) when it fails. */
    public static MediaBean saveCollageBitmap(final Activity activity, Bitmap sharpBmp, OutputStream strm) {
        // saved becomes true only after the bytes have been written, flushed and closed without an
        // exception.
        boolean saved = false;
        OutputStream out = strm;
        // A new media file is created only when no stream is given. With a caller stream, outFile
        // stays null, so that path never registers a file or returns a bean.
        final File outFile = strm == null ? StorageUtils.createMediaFile(1) : null;
        // With no caller stream, the image is written to a new output file. If neither a stream
        // nor a file is available, nothing is written and saved stays false.
        if (out == null && outFile != null) {
            try {
                // If the file cannot be opened, out stays null and the method falls through to the
                // fail toast.
                out = new FileOutputStream(outFile);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
        if (out != null) {
            ByteArrayOutputStream baos = null;
            try {
                // The whole encoded image is built in memory first and then copied to the output
                // in a single write.
                baos = new ByteArrayOutputStream();
                final ExifWriter exifWriter = new ExifWriter();
                ExifTag widthTag = exifWriter.createTag(ExifWriter.TAG_IMAGE_WIDTH, sharpBmp.getWidth());
                ExifTag heightTag = exifWriter.createTag(ExifWriter.TAG_IMAGE_LENGTH, sharpBmp.getHeight());
                // EXIF dates use the "yyyy:MM:dd HH:mm:ss" pattern. Locale.US keeps the digits
                // ASCII whatever the device locale is.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US);
                String dateTimeString = formatter.format(new Date(System.currentTimeMillis()));
                ExifTag dateTimeTag = exifWriter.createTag(ExifWriter.TAG_DATETIME, dateTimeString);
                ExifTag softwareTag = exifWriter.createTag(ExifWriter.TAG_SOFTWARE, activity.getApplicationInfo().name);
                exifWriter.addTag(widthTag);
                exifWriter.addTag(heightTag);
                exifWriter.addTag(dateTimeTag);
                exifWriter.addTag(softwareTag);

                // ExifWriter encodes sharpBmp together with the four tags added above into baos.
                exifWriter.write(sharpBmp, baos);

                byte[] outData = baos.toByteArray();
                out.write(outData);
                out.flush();
                // out is closed here even when it is the caller's stream, so the caller cannot
                // write to it after this method returns.
                out.close();
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A bean is returned only when the bytes were written and there is a file to register with
        // the media store. Otherwise a toast reports the outcome and null is returned.
        if (saved && outFile != null) {
            // The media store gets the file path, the image/jpeg type and the bitmap size. The
            // current time is read separately here and again for the bean, so the two times can
            // differ slightly.
            final Uri uri = CameraDeviceHelper.insertImage(activity, outFile, "image/jpeg", System.currentTimeMillis(), null, 0, sharpBmp.getWidth(), sharpBmp.getHeight());
            MediaBean mediaBean = new MediaBean();
            mediaBean.uri = uri;
            mediaBean.path = outFile.getAbsolutePath();
            mediaBean.date = System.currentTimeMillis();
            mediaBean.width = sharpBmp.getWidth();
            mediaBean.height = sharpBmp.getHeight();
            mediaBean.type = 3;
            return mediaBean;
        } else {
            // success can be true here only when a caller-supplied stream was written and no
            // output file was available.
            final boolean success = saved;
            // The toast is posted to the main thread, so this method can be called from a worker
            // thread.
            ThreadUtils.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (success) {
                        Toast.makeText(activity, "success", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, "fail", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return null;
        }
    }
}
